// Stand-in for the Audience Network SDK, which is not served here: colours for a rendered ad.
package com.facebook.ads;

public class NativeAdViewAttributes {

    /**
     * These setters ignore the colour, which the SDK stores for rendering.
     */
    public NativeAdViewAttributes setBackgroundColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        return this;
    }
}
