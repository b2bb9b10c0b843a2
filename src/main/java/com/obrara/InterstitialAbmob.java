/*
 * Keeps one interstitial ad loaded and ready. The constructor sets the ad unit and starts the
 * first load, and the listener reloads after each close or failed load, so showAd only has to
 * check whether an ad is loaded. loadRequestBanner builds a separate, fresh request for banner
 * views.
 */
package com.obrara;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAbmob {
     AdRequest adRequest;
    AdRequest adRequestBanner;
    InterstitialAd mInterstitialAd;

    public InterstitialAbmob(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // This one request object is reused for every reload of the interstitial.
        adRequest = new AdRequest.Builder().build();
        requestNewInterstitial();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                requestNewInterstitial();
            }
        });
    }

    public AdRequest loadRequestBanner()
    {
         adRequestBanner = new AdRequest.Builder().build();
         return  adRequestBanner;
    }

    /**
     * Called from the constructor and again from both listener callbacks.
     */
    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(adRequest);
    }

    public void showAd()
    {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


}
