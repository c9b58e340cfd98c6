// Stand-in for the AdMob SDK, which is not served here: extras that no network reads.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public class AdMobExtras {

    /**
     * The Bundle is dropped here; the SDK keeps it.
     */
    public AdMobExtras(Bundle extras) {
    }
}
