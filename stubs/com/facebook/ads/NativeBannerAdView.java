// Stand-in for the Audience Network SDK, which is not served here: renders a loaded ad (none ever loads).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {

    public enum Type {
        HEIGHT_100
    }

    /**
     * Returns a blank View, not the SDK's rendered ad.
     */
    public static View render(Context context, NativeBannerAd ad, Type type, NativeAdViewAttributes attributes) {
        return new View(context);
    }
}
