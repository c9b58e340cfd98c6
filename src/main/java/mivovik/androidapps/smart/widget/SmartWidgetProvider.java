/*
 * Draws a home-screen widget that shows on/off icons for call, SMS, app and time announcements,
 * and makes its buttons send broadcasts when tapped. Three entry points do the same work:
 * onUpdate, onEnabled, and an ACTION_APPWIDGET_UPDATE broadcast seen in onReceive. Each builds a
 * fresh RemoteViews from widget_layout, paints the icons from saved settings with updateUi, and
 * attaches click intents with registerView. pushWidgetUpdate then hands the views to every
 * instance of this provider. The static getEnabledState combines the stored flags with permission
 * and notification-listener checks into a six-slot array.
 */
package mivovik.androidapps.smart.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import mivovik.androidapps.calltalking.sp.PermissionsHelper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.proapp.teryime.smartannoucer.R;
import mivovik.proapp.teryime.smartannoucer.SmartAnnouncerApplication;

public class SmartWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The appWidgetIds argument is not used: pushWidgetUpdate targets the provider's
        // ComponentName, so every placed instance receives these same views.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        // Update widget UI
        updateUi(remoteViews, context);
        // Update pending intents
        registerView(remoteViews, context);
        // Push the update to the widget
        pushWidgetUpdate(context, remoteViews);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Repeats onUpdate's build, paint and push sequence when the first instance of the widget
        // is added.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        // Update widget UI
        updateUi(remoteViews, context);
        // Update pending intents
        registerView(remoteViews, context);
        // Push the update to the widget
        pushWidgetUpdate(context, remoteViews);
    }

    /**
     * Maps a command code to a broadcast action: 10 launches the app, 11 is caller, 12 is SMS, 13
     * is time and 14 is all apps. Any other value falls through to UPDATE_WIDGET, so 12 yields
     * SMS_SET and 99 yields UPDATE_WIDGET.
     */
    public static PendingIntent buildButtonPendingIntent(Context context, int command) {

        Intent intent = new Intent();

        // Below Android O the intent carries only an action, so delivery depends on a receiver
        // registered for that action. From O on, it names WidgetIntentReceiver explicitly, because
        // implicit broadcasts no longer reach manifest-declared receivers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, target the receiver explicitly
            intent = new Intent(context, WidgetIntentReceiver.class);
        }

        if (command == 10) {
            intent.setAction("mivovik.androidapps.action.LAUNCHAPP_SET");
        } else if (command == 11) {
            intent.setAction("mivovik.androidapps.action.CALLER_SET");
        } else if (command == 12) {
            intent.setAction("mivovik.androidapps.action.SMS_SET");
        } else if (command == 13) {
            intent.setAction("mivovik.androidapps.action.TIME_SET");
        } else if (command == 14) {
            intent.setAction("mivovik.androidapps.action.ALLAPPS_SET");
        } else {
            intent.setAction("mivovik.androidapps.action.UPDATE_WIDGET");
        }
        // Every intent uses request code 0, but PendingIntents are matched by action as well, so
        // each of the six actions gets its own PendingIntent. FLAG_UPDATE_CURRENT reuses an
        // existing one with the same action instead of creating a duplicate.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // The app can send this broadcast without widget ids and still get a refresh. The base
            // class forwards the action to onUpdate only when the intent carries the appWidgetIds
            // extra.
            if (intent.getAction() != null && intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                updateUiWidgetFromApp(context);
            }
        }
        // Every intent, including the update handled above, still goes to the base class so its
        // enabled, deleted and update callbacks are dispatched.
        super.onReceive(context, intent);
    }

    /**
     * Each feature has two tappable views, a label and an icon, bound to the same command. The
     * master switch icon image5 shares command 10 with wgt_launch_app.
     */
    private void registerView(RemoteViews remoteViews, Context context) {
        remoteViews.setOnClickPendingIntent(R.id.wgt_launch_app, buildButtonPendingIntent(context, 10));
        remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image5, buildButtonPendingIntent(context, 10));

        remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref, buildButtonPendingIntent(context, 11));
        remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image1, buildButtonPendingIntent(context, 11));

        remoteViews.setOnClickPendingIntent(R.id.wgt_sms_pref, buildButtonPendingIntent(context, 12));
        remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image2, buildButtonPendingIntent(context, 12));

        remoteViews.setOnClickPendingIntent(R.id.wgt_time_pref, buildButtonPendingIntent(context, 13));
        remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image3, buildButtonPendingIntent(context, 13));

        remoteViews.setOnClickPendingIntent(R.id.wgt_all_app, buildButtonPendingIntent(context, 14));
        remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image4, buildButtonPendingIntent(context, 14));
    }

    /**
     * Public refresh path used by the broadcast handler. The order of registerView and updateUi
     * does not matter because they set different properties on the same RemoteViews. The push uses
     * the application context.
     */
    public void updateUiWidgetFromApp(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        registerView(remoteViews, context);
        updateUi(remoteViews, context);
        pushWidgetUpdate(context.getApplicationContext(), remoteViews);
    }

    private void updateUi(RemoteViews views, Context context) {

        // Reads global_enable straight from the default SharedPreferences, while getEnabledState
        // reads it through the SharedPreference wrapper. Both default to true when the key is
        // absent.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            // With the master switch off, all four features are drawn disabled whatever their own
            // flags say, and image5 shows the off switch.
            if (!sp.getBoolean("global_enable", true)) {
                views.setImageViewResource(R.id.wgt_caller_pref_image5, R.drawable.ic_switch_off_wid);
                views.setImageViewResource(R.id.wgt_caller_pref_image3, R.drawable.widget_timeannounce_disabled);
                views.setImageViewResource(R.id.wgt_time_state, R.drawable.off_state);
                views.setImageViewResource(R.id.wgt_caller_pref_image4, R.drawable.widget_appannounce_dis);
                views.setImageViewResource(R.id.wgt_app_state, R.drawable.off_state);
                views.setImageViewResource(R.id.wgt_caller_pref_image1, R.drawable.widget_callannounce_dis);
                views.setImageViewResource(R.id.wgt_caller_state, R.drawable.off_state);
                views.setImageViewResource(R.id.wgt_caller_pref_image2, R.drawable.widget_smsannounce_disabled);
                views.setImageViewResource(R.id.wgt_sms_state, R.drawable.off_state);
            } else {
                views.setImageViewResource(R.id.wgt_caller_pref_image5, R.drawable.ic_switch_on_wid);
                // Only slots 0 to 3 appear on the widget. Slot 3 is time and drives image3, slot 2
                // is app and drives image4, slot 0 is call and drives image1, slot 1 is SMS and
                // drives image2.
                boolean[] state = getEnabledState(context);
                if (!state[3]) {
                    views.setImageViewResource(R.id.wgt_caller_pref_image3, R.drawable.widget_timeannounce_disabled);
                    views.setImageViewResource(R.id.wgt_time_state, R.drawable.off_state);
                } else {
                    views.setImageViewResource(R.id.wgt_caller_pref_image3, R.drawable.widget_timeannounce);
                    views.setImageViewResource(R.id.wgt_time_state, R.drawable.on_state);
                }

                if (!state[2]) {
                    views.setImageViewResource(R.id.wgt_caller_pref_image4, R.drawable.widget_appannounce_dis);
                    views.setImageViewResource(R.id.wgt_app_state, R.drawable.off_state);
                } else {
                    views.setImageViewResource(R.id.wgt_caller_pref_image4, R.drawable.widget_appannounce);
                    views.setImageViewResource(R.id.wgt_app_state, R.drawable.on_state);
                }

                if (!state[0]) {
                    views.setImageViewResource(R.id.wgt_caller_pref_image1, R.drawable.widget_callannounce_dis);
                    views.setImageViewResource(R.id.wgt_caller_state, R.drawable.off_state);
                } else {
                    views.setImageViewResource(R.id.wgt_caller_pref_image1, R.drawable.widget_callannounce);
                    views.setImageViewResource(R.id.wgt_caller_state, R.drawable.on_state);
                }

                if (!state[1]) {
                    views.setImageViewResource(R.id.wgt_caller_pref_image2, R.drawable.widget_smsannounce_disabled);
                    views.setImageViewResource(R.id.wgt_sms_state, R.drawable.off_state);
                } else {
                    views.setImageViewResource(R.id.wgt_caller_pref_image2, R.drawable.widget_smsannounce);
                    views.setImageViewResource(R.id.wgt_sms_state, R.drawable.on_state);
                }
            }
        }

    }

    public static boolean[] getEnabledState(Context context) {
        SharedPreference sharedPreference = SharedPreference.GetInstance(context);
        // All six slots start false, so each early return yields an all-off array. The slots are
        // call, SMS, app, time, battery and data.
        boolean[] enabledState = new boolean[]{false //Call
                , false, false, false, false, false};
        if (sharedPreference != null) {
            if (!sharedPreference.getSettingsBooleanDefault("global_enable", true)) {
                return enabledState;
            } else {
                // When explicit permissions are required and getPermissionCheck reports true for
                // "Call", the call slot is forced false. Otherwise it takes the stored
                // enable_tts_settings value, which defaults to true.
                if (PermissionsHelper.areExplicitPermissionsRequired()) {
                    boolean permissionCheck = PermissionsHelper.getPermissionCheck("Call", context);
                    if (permissionCheck) {
                        enabledState[0] = false;
                    } else {
                        enabledState[0] = sharedPreference.getSettingsBooleanDefault("enable_tts_settings", true);
                    }
                } else {
                    enabledState[0] = sharedPreference.getSettingsBooleanDefault("enable_tts_settings", true);
                }
                // One notification-listener check gates both the SMS and app slots: when listener
                // access is off, both stay false whatever is stored. The check uses the
                // application instance's context rather than the passed one.
                boolean settingsOn = Utils.isNotificationListenerSettingsOn(SmartAnnouncerApplication.getInstance().getApplicationContext());
                if (settingsOn) {
                    enabledState[1] = sharedPreference.getSettingsBooleanDefault("enable_tts_sms_settings", false);
                } else {
                    enabledState[1] = false;
                }
                if (settingsOn) {
                    enabledState[2] = sharedPreference.getSettingsBooleanDefault("enable_app_tts", false);
                } else {
                    enabledState[2] = false;
                }
                // Time, battery and data flags are read with no permission or listener gate. Only
                // data defaults to true.
                enabledState[3] = sharedPreference.getSettingsBooleanDefault("enable_time_tts", false);
                enabledState[4] = sharedPreference.getSettingsBooleanDefault("enable_bat_tts", false);
                enabledState[5] = sharedPreference.getSettingsBooleanDefault("enable_data_tts", true);
                return enabledState;
            }
        }
        return enabledState;
    }


    /**
     * updateAppWidget with a ComponentName replaces the whole view set on all instances, not a
     * partial update. Callers must therefore set both the images and the click intents every time,
     * as all three callers do.
     */
    public static void pushWidgetUpdate(Context context, RemoteViews remoteViews) {
        ComponentName myWidget = new ComponentName(context, SmartWidgetProvider.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.updateAppWidget(myWidget, remoteViews);
    }
}
