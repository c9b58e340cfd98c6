/*
 * Reports whether a named group of runtime permissions still lacks a grant, and whether this
 * Android version asks for permissions at run time.
 */
package mivovik.androidapps.calltalking.sp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.content.ContextCompat;

public class PermissionsHelper {
    public static String[] mCallReqPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS
    };

    public static String[] mAllReqPermissions = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Returns true as soon as one permission in the group is not granted, meaning a request is
     * still needed. A tag other than "Call" or "All" selects no group and returns false. The match
     * is case-sensitive, and tag must not be null.
     */
    public static boolean getPermissionCheck(String tag, Context context) {
        String[] lPermissions = null;
        if (tag.equals("Call"))
            lPermissions = mCallReqPermissions;
         else if (tag.equals("All"))
            lPermissions = mAllReqPermissions;
        if (lPermissions != null) {
            for (int i = 0; i < lPermissions.length; i++) {
                if (ContextCompat.checkSelfPermission(context,
                        lPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True from Android M (API 23), the level where dangerous permissions became runtime grants.
     */
    public static boolean areExplicitPermissionsRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
