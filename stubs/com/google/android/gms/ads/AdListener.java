// Stand-in for the Google Mobile Ads SDK's AdListener: callbacks that do nothing unless overridden.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's failure and open callbacks.
 */
public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
