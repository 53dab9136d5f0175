/*
 * Stand-in for Google Mobile Ads' AdRequest (see InterstitialAd here for why): an ad request with no targeting.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
