// Stand-in for the AdMob SDK, which is not served here: the banner size the app asks for.
package com.google.android.gms.ads;

public class AdSize {

    /**
     * No width or height here, unlike the SDK's 320x50 BANNER.
     */
    public static final AdSize BANNER = new AdSize();
}
