// Stand-in for the Google Mobile Ads SDK's AdRequest: an empty request with no targeting.
package com.google.android.gms.ads;

/**
 * Unlike the SDK's builder, this one takes no options.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
