/*
 * Reads and writes the app's feature preferences through the shared SharedPreference instance. It
 * gives the label and colour for the global on/off switch and decides whether every announcement
 * feature is off. It also builds a six-slot array of per-feature states: battery, time, app
 * notifications, SMS, calls and data usage. The "global_enable" key is written by getOptionColor
 * and read by the other two methods, so a call to getOptionColor changes what they return.
 */
package mivovik.androidapps.smart.helper;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import mivovik.androidapps.calltalking.sp.PermissionsHelper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.proapp.teryime.smartannoucer.R;
import mivovik.proapp.teryime.smartannoucer.SmartAnnouncerApplication;

public class GlobalFeatureOnOff {

    Context mContext = null;
    /**
     * Obtained once in the constructor; the methods below return their all-off or false result
     * when it is null.
     */
    SharedPreference mDefaultPrefManager;

    public GlobalFeatureOnOff(Context contex) {
        mContext = contex;
        mDefaultPrefManager = SharedPreference.GetInstance(mContext);
    }

    public String getOptionText(boolean val) {
        if (val) {
            return mContext.getResources().getString(R.string.call_annoucer_enabled);
        } else {
            return mContext.getResources().getString(R.string.call_annoucer_disabled);
        }
    }

    /**
     * This also persists val as "global_enable" before returning its colour: true gives RED and
     * false gives GREEN.
     */
    public int getOptionColor(boolean val) {
        //save the global enable/disable status
        mDefaultPrefManager.saveSettingsBoolean("global_enable", val);
        int color = val ? Color.RED : Color.GREEN;
        return color;

    }
    public  boolean UpdateTheWidgets(){
			/* true only when every feature is disabled */
        if (mDefaultPrefManager != null) {
            // Each key has its own default. A missing "global_enable", "enable_tts_settings",
            // "enable_tts_sms_settings" or "enable_data_tts" counts as on, and a missing app or
            // battery key counts as off. So with no saved preferences the method returns false at
            // this first check.
            boolean globalEnable = mDefaultPrefManager.getSettingsBooleanDefault("global_enable", true);
            if (globalEnable) {
                return false;
            }
            boolean appAnnounce = mDefaultPrefManager.getSettingsBooleanDefault("enable_app_tts", false);
            if (appAnnounce) {
                return false;
            }

            boolean callAnnounce = mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_settings", true);
            if (callAnnounce) {
                return false;
            }

            boolean sms_settings = mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_sms_settings", true);
            if (sms_settings) {
                return false;
            }

            // Battery counts as on when either the level or the step announcement is enabled.
            boolean battery_settings = mDefaultPrefManager.getSettingsBooleanDefault("enable_bat_tts", false) || mDefaultPrefManager.getSettingsBooleanDefault("enable_batstep_tts", false);
            if (battery_settings) {
                return false;
            }

            boolean data_usage_settings = mDefaultPrefManager.getSettingsBooleanDefault("enable_data_tts", true);
            if (data_usage_settings) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }
    public boolean[] getEnabledState() {
        // Slot order is battery, time, app announce, SMS, call and data usage. All slots stay
        // false when the global switch is off or there is no preference manager.
        boolean[] ret = new boolean[]{false, false, false, false, false, false};

        if (mDefaultPrefManager != null) {
            boolean globalEnable = mDefaultPrefManager.getSettingsBooleanDefault("global_enable", true);
            if (!globalEnable) {
                return ret;
            }
        } else {
            return ret;
        }
        boolean bat = mDefaultPrefManager.getSettingsBooleanDefault("enable_bat_tts", false)
                || mDefaultPrefManager.getSettingsBooleanDefault("enable_batstep_tts", false);
        boolean time = mDefaultPrefManager.getSettingsBooleanDefault("enable_time_tts", false);

        ret[0] = bat;
        ret[1] = time;
        //check for notification lstener is on or not

        if (Utils.isNotificationListenerSettingsOn(SmartAnnouncerApplication.getInstance().getApplicationContext())) {
            boolean appAnnounce = mDefaultPrefManager.getSettingsBooleanDefault("enable_app_tts", false);
            boolean textService = mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_sms_settings", false);

            ret[2] = appAnnounce;
            ret[3] = textService;
        } else {
            ret[2] = false;
            ret[3] = false;
        }
        if (PermissionsHelper.areExplicitPermissionsRequired()) {
			/* Need to check the permission here */
            boolean isCheckPermission = PermissionsHelper.getPermissionCheck("Call", mContext);
            // When explicit permissions are required, a true result from
            // getPermissionCheck("Call") sets slot 4 to false whatever the preference holds.
            if (isCheckPermission) {
                ret[4] = false;
            } else {
                boolean callAnnounce = mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_settings", true);
                ret[4] = callAnnounce;
            }
        } else {
            boolean callAnnounce = mDefaultPrefManager.getSettingsBooleanDefault("enable_tts_settings", true);
            ret[4] = callAnnounce;
        }
        // The data usage slot follows its preference only below API 24 (N); from N on it is always
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

            boolean data_usage_settings = mDefaultPrefManager.getSettingsBooleanDefault("enable_data_tts", true);
            ret[5] = data_usage_settings;
        } else {
            ret[5] = false;
        }
        return ret;
    }

}
