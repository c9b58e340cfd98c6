// Stand-in for the Audience Network SDK, which is not served here: a native banner that never loads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeBannerAd implements Ad {

    private NativeAdListener mListener;

    /**
     * Both arguments are ignored here; the SDK needs them to load.
     */
    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        mListener = listener;
    }

    /** No ad to give: onError comes on the main looper. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(NativeBannerAd.this, new AdError());
                }
            }
        });
    }

    public void destroy() {
        mListener = null;
    }
}
