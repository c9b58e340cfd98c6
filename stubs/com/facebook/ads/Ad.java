// Stand-in for the Audience Network SDK, which is not served here: what every ad is.
package com.facebook.ads;

/**
 * Declares no methods here, unlike the SDK's Ad, which has loadAd and destroy.
 */
public interface Ad {
}
