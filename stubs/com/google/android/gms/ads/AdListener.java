/*
 * Stand-in for Google Mobile Ads' AdListener (an ad service, not served here): callers override
 * the events they need; the rest do nothing.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
