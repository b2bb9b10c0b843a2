// Stand-in for Google Mobile Ads' AdRequest, which is not rebuilt here: a request for no ad.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
