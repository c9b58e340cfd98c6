/*
 * Handles widget button broadcasts by flipping the announcer's stored switches and redrawing the
 * widget to match. onReceive turns each of five actions into a numeric button id: 10 is the global
 * switch, 11 caller, 12 SMS, 13 time and 14 apps. updateWidgetPictureAndButtonListener then builds
 * a fresh RemoteViews, reattaches the click intents and flips the matching boolean in default
 * SharedPreferences. If a prerequisite is missing it opens a settings or permission screen
 * instead, and in every case it pushes the views through SmartWidgetProvider. The time toggle also
 * schedules or cancels a repeating TimeClockReciever alarm through startAlarm and cancelAlarm, and
 * while "global_enable" is false the four feature toggles only show a toast.
 */
package mivovik.androidapps.smart.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import mivovik.androidapps.calltalking.sp.PermissionsHelper;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.receivers.TimeClockReciever;
import mivovik.proapp.teryime.smartannoucer.AppAnnouncerSettings;
import mivovik.proapp.teryime.smartannoucer.PremissionReqActivity;
import mivovik.proapp.teryime.smartannoucer.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WidgetIntentReceiver extends BroadcastReceiver {

    /**
     * Broadcast action names; onReceive compares the incoming action against the first five to
     * pick a button id.
     */
    public static final String WIDGET_SET_TIME_SET = "mivovik.androidapps.action.TIME_SET";
    public static final String WIDGET_SET_SMS_SET = "mivovik.androidapps.action.SMS_SET";
    public static final String WIDGET_SET_CALLER_SET = "mivovik.androidapps.action.CALLER_SET";
    public static final String WIDGET_SET_ALLAPPS_SET = "mivovik.androidapps.action.ALLAPPS_SET";
    public static final String WIDGET_SET_LAUNCHAPP_SET = "mivovik.androidapps.action.LAUNCHAPP_SET";
    public static final String WIDGET_UPDATE_ACTION = "mivovik.androidapps.action.UPDATE_WIDGET";

    /**
     * Any action that matches none of the five constants falls through every branch and does
     * nothing.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        int btnId;

        // The numeric ids assigned here must match the ids tested in
        // updateWidgetPictureAndButtonListener and the ids passed to buildButtonPendingIntent in
        // registerView.
        if (intent.getAction().equals(WIDGET_SET_LAUNCHAPP_SET)) {
            btnId = 10;
            updateWidgetPictureAndButtonListener(context, btnId);
        } else if (intent.getAction().equals(WIDGET_SET_ALLAPPS_SET)) {
            btnId = 14;
            updateWidgetPictureAndButtonListener(context, btnId);
        } else if (intent.getAction().equals(WIDGET_SET_CALLER_SET)) {
            btnId = 11;
            updateWidgetPictureAndButtonListener(context, btnId);
        } else if (intent.getAction().equals(WIDGET_SET_SMS_SET)) {
            btnId = 12;
            updateWidgetPictureAndButtonListener(context, btnId);
        } else if (intent.getAction().equals(WIDGET_SET_TIME_SET)) {
            btnId = 13;
            updateWidgetPictureAndButtonListener(context, btnId);
        }
    }

    /**
     * Applies one button press to preferences and widget images, then always pushes the views,
     * even when the press only showed a toast or opened an activity.
     */
    public void updateWidgetPictureAndButtonListener(Context context, int buttonId) {

        // The RemoteViews is created empty on every call, so only the images set in the chosen
        // branch change, and click handlers must be bound again before pushing.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        // Binds the click intents before any branch runs, so the pushed views always carry working
        // buttons even if no image changes.
        registerView(remoteViews, context);

        // Global switch: "global_enable" defaults to true, so the first press on a fresh install
        // turns announcing off.
        if (buttonId == 10) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedPref != null) {
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                boolean globalTTS = sharedPref.getBoolean("global_enable", true);
                // Turning off greys out all four feature icons but leaves their own preference
                // keys untouched, so each feature's choice survives and can be restored later.
                if (globalTTS) {
                    edit.putBoolean("global_enable", false);
                    edit.commit();
                    remoteViews.setImageViewResource(R.id.wgt_caller_pref_image5, R.drawable.ic_switch_off_wid);
                    remoteViews.setImageViewResource(R.id.wgt_caller_pref_image3, R.drawable.widget_timeannounce_disabled);
                    remoteViews.setImageViewResource(R.id.wgt_time_state, R.drawable.off_state);
                    remoteViews.setImageViewResource(R.id.wgt_caller_pref_image4, R.drawable.widget_appannounce_dis);
                    remoteViews.setImageViewResource(R.id.wgt_app_state, R.drawable.off_state);
                    remoteViews.setImageViewResource(R.id.wgt_caller_pref_image1, R.drawable.widget_callannounce_dis);
                    remoteViews.setImageViewResource(R.id.wgt_caller_state, R.drawable.off_state);
                    remoteViews.setImageViewResource(R.id.wgt_caller_pref_image2, R.drawable.widget_smsannounce_disabled);
                    remoteViews.setImageViewResource(R.id.wgt_sms_state, R.drawable.off_state);
                } else {
                    // Turning back on redraws each feature icon from
                    // SmartWidgetProvider.getEnabledState rather than assuming they are all on.
                    remoteViews.setImageViewResource(R.id.wgt_caller_pref_image5, R.drawable.ic_switch_on_wid);
                    edit.putBoolean("global_enable", true);
                    edit.commit();
                    // In the code below, index 0 drives the caller icons, 1 SMS, 2 apps and 3
                    // time.
                    boolean[] enabledState = SmartWidgetProvider.getEnabledState(context);
                    if (!enabledState[3]) {
                        remoteViews.setImageViewResource(R.id.wgt_caller_pref_image3, R.drawable.widget_timeannounce_disabled);
                        remoteViews.setImageViewResource(R.id.wgt_time_state, R.drawable.off_state);
                    } else {
                        remoteViews.setImageViewResource(R.id.wgt_caller_pref_image3, R.drawable.widget_timeannounce);
                        remoteViews.setImageViewResource(R.id.wgt_time_state, R.drawable.on_state);
                    }
                    if (!enabledState[2]) {
                        remoteViews.setImageViewResource(R.id.wgt_caller_pref_image4, R.drawable.widget_appannounce_dis);
                        remoteViews.setImageViewResource(R.id.wgt_app_state, R.drawable.off_state);
                    } else {
                        remoteViews.setImageViewResource(R.id.wgt_caller_pref_image4, R.drawable.widget_appannounce);
                        remoteViews.setImageViewResource(R.id.wgt_app_state, R.drawable.on_state);
                    }
                    if (!enabledState[0]) {
                        remoteViews.setImageViewResource(R.id.wgt_caller_pref_image1, R.drawable.widget_callannounce_dis);
                        remoteViews.setImageViewResource(R.id.wgt_caller_state, R.drawable.off_state);
                    } else {
                        remoteViews.setImageViewResource(R.id.wgt_caller_pref_image1, R.drawable.widget_callannounce);
                        remoteViews.setImageViewResource(R.id.wgt_caller_state, R.drawable.on_state);
                    }
                    if (!enabledState[1]) {
                        remoteViews.setImageViewResource(R.id.wgt_caller_pref_image2, R.drawable.widget_smsannounce_disabled);
                        remoteViews.setImageViewResource(R.id.wgt_sms_state, R.drawable.off_state);
                    } else {
                        remoteViews.setImageViewResource(R.id.wgt_caller_pref_image2, R.drawable.widget_smsannounce);
                        remoteViews.setImageViewResource(R.id.wgt_sms_state, R.drawable.on_state);
                    }
                }
            }
        } else if (buttonId == 14) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedPreferences != null) {
                boolean globalTTS = sharedPreferences.getBoolean("global_enable", true);
                boolean listenerAccess = Utils.isNotificationListenerSettingsOn(context);
                // BadTokenException from showing the toast is swallowed, so a failed toast never
                // stops the widget update below.
                if (!globalTTS) {
                    try {
                        Toast.makeText(context, R.string.enable_app_global, Toast.LENGTH_SHORT).show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                } else {
                    // Without listener access the user is sent to AppAnnouncerSettings instead of
                    // toggling. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is
                    // not an Activity.
                    if (!listenerAccess) {
                        Intent appAnnouncer = new Intent(context, AppAnnouncerSettings.class);
                        appAnnouncer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(appAnnouncer);
                    } else {
                        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        // "enable_app_tts" defaults to false, so the first press turns app
                        // announcing on.
                        boolean allApp = sharedPreferences.getBoolean("enable_app_tts", false);
                        if (allApp) {
                            remoteViews.setImageViewResource(R.id.wgt_caller_pref_image4, R.drawable.widget_appannounce_dis);
                            remoteViews.setImageViewResource(R.id.wgt_app_state, R.drawable.off_state);
                            settings.putBoolean("enable_app_tts", false);
                        } else {
                            remoteViews.setImageViewResource(R.id.wgt_caller_pref_image4, R.drawable.widget_appannounce);
                            remoteViews.setImageViewResource(R.id.wgt_app_state, R.drawable.on_state);
                            settings.putBoolean("enable_app_tts", true);
                        }
                        settings.commit();
                    }
                }
            }
        } else if (buttonId == 11) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedPreferences != null) {
                boolean globalTTS = sharedPreferences.getBoolean("global_enable", true);
                if (!globalTTS) {
                    try {
                        Toast.makeText(context, R.string.enable_app_global, Toast.LENGTH_SHORT).show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                } else {
                    // When runtime permissions apply and PermissionsHelper reports the call
                    // permission as still needed, the permission screen opens and the preference
                    // stays unchanged. The "ToLaunch" extra tells that activity which feature
                    // asked.
                    if (PermissionsHelper.areExplicitPermissionsRequired()) {
                        boolean needed = PermissionsHelper.getPermissionCheck("Call", context);
                        if (needed) {
                            Intent premissionReq = new Intent(context, PremissionReqActivity.class);
                            premissionReq.putExtra("ToLaunch", "CallAnc");
                            premissionReq.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(premissionReq);
                        } else {
                            SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
                            boolean callerTTS = sharedPreferences.getBoolean("enable_tts_settings", true);
                            if (callerTTS) {
                                remoteViews.setImageViewResource(R.id.wgt_caller_pref_image1, R.drawable.widget_callannounce_dis);
                                remoteViews.setImageViewResource(R.id.wgt_caller_state, R.drawable.off_state);
                                settings.putBoolean("enable_tts_settings", false);
                            } else {
                                remoteViews.setImageViewResource(R.id.wgt_caller_pref_image1, R.drawable.widget_callannounce);
                                remoteViews.setImageViewResource(R.id.wgt_caller_state, R.drawable.on_state);
                                settings.putBoolean("enable_tts_settings", true);
                            }
                            settings.commit();
                        }
                    } else {
                        // Same toggle as the granted-permission path above, used when explicit
                        // permissions are not required.
                        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        boolean callerTTS = sharedPreferences.getBoolean("enable_tts_settings", true);
                        if (callerTTS) {
                            remoteViews.setImageViewResource(R.id.wgt_caller_pref_image1, R.drawable.widget_callannounce_dis);
                            remoteViews.setImageViewResource(R.id.wgt_caller_state, R.drawable.off_state);
                            settings.putBoolean("enable_tts_settings", false);
                        } else {
                            remoteViews.setImageViewResource(R.id.wgt_caller_pref_image1, R.drawable.widget_callannounce);
                            remoteViews.setImageViewResource(R.id.wgt_caller_state, R.drawable.on_state);
                            settings.putBoolean("enable_tts_settings", true);
                        }
                        settings.commit();
                    }
                }
            }
        } else if (buttonId == 12) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedPreferences != null) {
                boolean globalTTS = sharedPreferences.getBoolean("global_enable", true);
                boolean listenerAccess = Utils.isNotificationListenerSettingsOn(context);
                if (!globalTTS) {
                    try {
                        Toast.makeText(context, R.string.enable_app_global, Toast.LENGTH_SHORT).show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                } else {
                    if (!listenerAccess) {
                        Intent appAnnouncer = new Intent(context, AppAnnouncerSettings.class);
                        appAnnouncer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(appAnnouncer);
                    } else {
                        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        // "enable_tts_sms_settings" defaults to false, so the first press enables
                        // SMS announcing.
                        boolean smsTTS = sharedPreferences.getBoolean("enable_tts_sms_settings", false);
                        if (smsTTS) {
                            remoteViews.setImageViewResource(R.id.wgt_caller_pref_image2, R.drawable.widget_smsannounce_disabled);
                            remoteViews.setImageViewResource(R.id.wgt_sms_state, R.drawable.off_state);
                            settings.putBoolean("enable_tts_sms_settings", false);
                        } else {
                            remoteViews.setImageViewResource(R.id.wgt_caller_pref_image2, R.drawable.widget_smsannounce);
                            remoteViews.setImageViewResource(R.id.wgt_sms_state, R.drawable.on_state);
                            settings.putBoolean("enable_tts_sms_settings", true);
                        }
                        settings.commit();
                    }
                }
            }
        } else if (buttonId == 13) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The same explicit TimeClockReciever intent and fixed request code are used for both
            // scheduling and cancelling. AlarmManager.cancel matches the alarm by an equal intent,
            // so both must stay the same.
            Intent alarmIntent = new Intent(context, TimeClockReciever.class);
            PendingIntent mAlarmSender = PendingIntent.getBroadcast(context, 36491, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (sharedPreferences != null) {
                boolean globalTTS = sharedPreferences.getBoolean("global_enable", true);
                if (!globalTTS) {
                    try {
                        Toast.makeText(context, R.string.enable_app_global, Toast.LENGTH_SHORT).show();
                    } catch (WindowManager.BadTokenException e) {
                    }
                } else {
                    SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    boolean timeTTS = sharedPreferences.getBoolean("enable_time_tts", false);
                    if (timeTTS) {
                        remoteViews.setImageViewResource(R.id.wgt_caller_pref_image3, R.drawable.widget_timeannounce_disabled);
                        remoteViews.setImageViewResource(R.id.wgt_time_state, R.drawable.off_state);
                        settings.putBoolean("enable_time_tts", false);
                        // The preference is committed before the alarm is changed, so the stored
                        // state and the alarm agree once this branch finishes.
                        settings.commit();
                        cancelAlarm(context, mAlarmSender);
                    } else {
                        remoteViews.setImageViewResource(R.id.wgt_caller_pref_image3, R.drawable.widget_timeannounce);
                        remoteViews.setImageViewResource(R.id.wgt_time_state, R.drawable.on_state);
                        settings.putBoolean("enable_time_tts", true);
                        settings.commit();
                        startAlarm(context, mAlarmSender);
                    }
                }
            }
        }
        // The application context is passed so the update does not depend on the receiver's
        // short-lived context.
        SmartWidgetProvider.pushWidgetUpdate(context.getApplicationContext(), remoteViews);
    }

    /**
     * Schedules a repeating RTC_WAKEUP alarm whose interval in minutes comes from the
     * "when_annouce" string preference. A missing value gives "10", and a non-numeric one falls
     * back to 10.
     */
    public void startAlarm(Context context, PendingIntent pendingIntent) {
        int minute = 0;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            String min = sharedPreferences.getString("when_annouce", "10");
            try {
                minute = Integer.parseInt(min);
            } catch (NumberFormatException n) {
                minute = 10;
            }
        }
        // Locale.US keeps the "HH:mm" digits in plain ASCII, which the minute parsing below relies
        // on.
        DateFormat df = new SimpleDateFormat("HH:mm", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // The current time is captured once, and both the minute computation and the comparison
        // below use it.
        long systemTime = Calendar.getInstance().getTimeInMillis();
        long startupTime = 0L;
        int time = minute;
        // A one-minute interval starts two minutes from now on a whole minute. For example, at
        // 10:07:30 the first alarm is 10:09:00, repeating every 60000 ms.
        if (minute == 1) {
            calendar.add(Calendar.MINUTE, 2);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long NextCheckTime = calendar.getTimeInMillis();
            // If the computed time is somehow earlier than the captured time, it is pushed one
            // hour later.
            if (NextCheckTime < systemTime) {
                calendar.add(Calendar.HOUR, 1);
                NextCheckTime = calendar.getTimeInMillis();
            }
            startupTime = startupTime + NextCheckTime;
            time = minute * 60 * 1000;
        } else if (minute <= 60) {
            // first trigger at the next multiple of the interval within the hour
            int currentMinute = Utils.getMinute(df.format(systemTime));
            // Integer division rounds the current minute down to a multiple of the interval. With
            // interval 15 at minute 37 this gives 30, and adding 15 gives a first alarm at :45:00.
            int alarmMinute = currentMinute / minute * minute;
            alarmMinute = alarmMinute + minute;
            // Reaching 60 wraps to the top of the next hour. With interval 15 at minute 50, 45 +
            // 15 = 60, so the alarm fires at :00 of the following hour.
            if (alarmMinute >= 60) {
                alarmMinute = 0;
                calendar.add(Calendar.HOUR, 1);
                calendar.set(Calendar.MINUTE, alarmMinute);
            } else {
                calendar.set(Calendar.MINUTE, alarmMinute);
            }
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long NextCheckTime = calendar.getTimeInMillis();
            startupTime = startupTime + NextCheckTime;
            // The repeat interval is converted to milliseconds, for example 15 * 60 * 1000 =
            // 900000.
            time = minute * 60 * 1000;
        }
        // setRepeating keeps firing at the fixed interval from the first trigger until cancelAlarm
        // is called with a matching PendingIntent.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startupTime, time, pendingIntent);
    }

    /**
     * Removes any alarm whose intent matches the given PendingIntent, which is the one built in
     * the time branch.
     */
    public void cancelAlarm(Context context, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Each feature has two clickable views, a label area and its image, and both send the same
     * button id. The global switch uses the launch view and image5.
     */
    private void registerView(RemoteViews remoteViews, Context context) {
        remoteViews.setOnClickPendingIntent(R.id.wgt_launch_app, SmartWidgetProvider.buildButtonPendingIntent(context, 10));
        remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image5, SmartWidgetProvider.buildButtonPendingIntent(context, 10));
        remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref, SmartWidgetProvider.buildButtonPendingIntent(context, 11));
        remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image1, SmartWidgetProvider.buildButtonPendingIntent(context, 11));
        remoteViews.setOnClickPendingIntent(R.id.wgt_sms_pref, SmartWidgetProvider.buildButtonPendingIntent(context, 12));
        remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image2, SmartWidgetProvider.buildButtonPendingIntent(context, 12));
        remoteViews.setOnClickPendingIntent(R.id.wgt_time_pref, SmartWidgetProvider.buildButtonPendingIntent(context, 13));
        remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image3, SmartWidgetProvider.buildButtonPendingIntent(context, 13));
        remoteViews.setOnClickPendingIntent(R.id.wgt_all_app, SmartWidgetProvider.buildButtonPendingIntent(context, 14));
        remoteViews.setOnClickPendingIntent(R.id.wgt_caller_pref_image4, SmartWidgetProvider.buildButtonPendingIntent(context, 14));
    }
}
