// Stand-in for the AdMob SDK, which is not served here: the ad events an app may override.
package com.google.android.gms.ads;

/**
 * Fewer callbacks than the SDK class, which also has onAdOpened.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
