// Stand-in for the Audience Network SDK, which is not served here: the error of a load that got no ad.
package com.facebook.ads;

/**
 * Empty here, unlike the SDK class, which carries a code and message.
 */
public class AdError {
}
