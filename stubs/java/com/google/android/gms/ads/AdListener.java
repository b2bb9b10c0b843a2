// Stand-in for Google Mobile Ads' AdListener, which is not rebuilt here: the stand-in ads call it never.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
