package com.pelbezo.remindme.ads;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.pelbezo.remindme.Utils;

/**
 * Loads and shows the banner and interstitial ads.
 */
public class Analytics {
    /**
     * All state here is static and shared. setActivity must run before initInterstitial and
     * updateBanner, and setAdView must run before updateBanner, or these calls fail on null.
     */
    private static Activity activity = null;
    private static InterstitialAd interstitialAd = null;
    private static AdView adView = null;

    public static void setActivity(Activity activity) {
        Analytics.activity = activity;
    }

    public static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Only the first call builds the ad, sets its unit and listener, and starts loading. Later
     * calls do nothing.
     */
    public static void initInterstitial() {
        if (interstitialAd==null) {
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    Utils.setLoginRequest(false);
                    // The next ad is requested as soon as one is closed, so isInterstitialReady
                    // can become true again.
                    interstitialAd.loadAd(Analytics.buildAdRequest());
                }
            });
            loadInterstitial();
        }
    }

    public static void loadInterstitial() {
        interstitialAd.loadAd(Analytics.buildAdRequest());
    }

    public static boolean isInterstitialReady() {
        // This is never true while Utils.hasPcInfo() holds, whatever the load state.
        // initInterstitial must have run first.
        return !Utils.hasPcInfo() && interstitialAd.isLoaded();
    }

    public static void showInterstitial() {
        if (isInterstitialReady()) {
            interstitialAd.show();
        }
    }

    public static void setAdView(AdView adView) {
        Analytics.adView = adView;
    }

    /**
     * hideVisibility is used whenever no banner is loaded, for example View.INVISIBLE to keep its
     * space or View.GONE to drop it.
     */
    public static void updateBanner(int hideVisibility) {
        if(!Utils.hasPcInfo() && Utils.isNetworkAvailable(activity)) {
            adView.setVisibility(View.VISIBLE);
            adView.loadAd(Analytics.buildAdRequest());
        } else {
            adView.setVisibility(hideVisibility);
        }
    }
}
