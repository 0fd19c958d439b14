// Stand-in for the ads SDK's AdListener (com.google.android.gms.ads, not served here): the
// callbacks the app overrides. No ad network is reached, so only onAdFailedToLoad is ever heard.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
