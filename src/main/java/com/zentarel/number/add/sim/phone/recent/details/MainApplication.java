/*
 * Process-wide application object that exposes itself through a static getter and holds one
 * interstitial ad. LoadAds must run before an ad can show. requestNewInterstitial then shows it
 * only if ads are not removed and the ad has finished loading.
 */
package com.zentarel.number.add.sim.phone.recent.details;

import android.app.Application;

import com.zentarel.number.add.sim.phone.recent.details.share.Share;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static MainApplication instance;
    public InterstitialAd mInterstitialAd;
    public AdRequest ins_adRequest;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void LoadAds() {
        ins_adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.loadAd(ins_adRequest);
    }

    public boolean isLoaded() {
        // Returns false before LoadAds has created the ad, and also while it is still loading.
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    /**
     * Shows the interstitial when one is loaded and ads are not removed. False means the caller
     * goes on at once.
     */
    public boolean requestNewInterstitial() {
        if (Share.isNeedToAdShow(this) && isLoaded()) {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }
}
