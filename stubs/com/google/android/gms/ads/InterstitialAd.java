// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no network, no ad content. Loading
// makes it loaded at once and calls onAdLoaded; showing a loaded one unloads it and calls
// onAdClosed, as if the user closed it straight away.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Never reads adUnitId, and calls onAdLoaded inside loadAd itself, where the SDK calls it later
 * after a network load.
 */
public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }
    }
}
