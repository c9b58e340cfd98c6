/*
 * After boot, restarts the battery-step service when its settings ask for it and, if time
 * announcements are enabled, arms the first time alarm for TimeClockReciever. That alarm falls on
 * the next minute boundary that is a multiple of the when_annouce interval in minutes. Below
 * KitKat a repeating alarm at that interval does all later firings; from KitKat on one exact alarm
 * is set, and TimeClockReciever arms the next one each time it fires.
 */
package mivovik.androidapps.smart.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import mivovik.androidapps.calltalking.service.BatteryStepChargeService;
import mivovik.androidapps.calltalking.sp.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction() == null || !intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
            return;

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if(settings != null) {
            boolean batEnable = settings.getBoolean("enable_batstep_tts", false);
            boolean batFreq = settings.getBoolean("enable_bat_tts", false);

            // enable_bat_tts alone starts the service only from O on, the versions where
            // BatteryChargeReciever returns at once.
            if (batEnable || (batFreq && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                Intent serviceIntent = new Intent(context, BatteryStepChargeService.class);
                serviceIntent.putExtra("android.step.shut", "hello");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.startForegroundService(serviceIntent);
                else
                    context.startService(serviceIntent);
            }


            boolean enable = settings.getBoolean("enable_time_tts", false);
            // With no preferences object this return is skipped and the alarm is still scheduled.
            if (!enable)
                return;
        }

        Intent alarmIntent = new Intent(context, TimeClockReciever.class);
        // Request code 36491 with FLAG_CANCEL_CURRENT matches TimeClockReciever's, so each
        // scheduling replaces the one pending time alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 36491, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long alertTime = 0;
        int whenAnnouce = 0;
        if(settings != null) {
            // The interval is stored as a string; a value that does not parse falls back to 10
            // minutes.
            String value = settings.getString("when_annouce", "10");
            try {
                whenAnnouce = Integer.parseInt(value);
            } catch (NumberFormatException nfe) {
                whenAnnouce = 10;
            }
        }

        DateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        Calendar cal = Calendar.getInstance();
        long now = Calendar.getInstance().getTimeInMillis();

        // A one-minute interval skips the rounding and starts two minutes ahead at second zero.
        if (whenAnnouce == 1) {
            cal.add(Calendar.MINUTE, 1 + 1);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            if (cal.getTimeInMillis() < now) {
                cal.add(Calendar.HOUR, 1);
                now = cal.getTimeInMillis();
            }
            alertTime += cal.getTimeInMillis();
            whenAnnouce = whenAnnouce * 60 * 1000;
        } else {
            int minute = 0;
            if (whenAnnouce <= 60) {
                // round up to the next multiple of the announce interval
                minute = Utils.getMinute(sdf.format(now));
                // Worked example at 10:37 with an interval of 15: 37/15 is 2, times 15 is 30, plus
                // 15 is 45, so the alarm is 10:45:00. At 10:50 the sum reaches 60, so the hour is
                // advanced and the minute set to 0, giving 11:00:00.
                minute = minute / whenAnnouce;
                minute = minute * whenAnnouce;
                minute = minute + whenAnnouce;
                if (minute >= 60) {
                    cal.add(Calendar.HOUR, 1);
                    cal.set(Calendar.MINUTE, 0);
                } else {
                    cal.set(Calendar.MINUTE, minute);
                }
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                alertTime += cal.getTimeInMillis();
                // Turns minutes into the repeat interval in milliseconds, e.g. 10 becomes 600000;
                // only the pre-KitKat setRepeating call uses it.
                whenAnnouce = whenAnnouce * 60 * 1000;
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (alarmMgr != null) {
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, alertTime, whenAnnouce, pendingIntent);
            }
        } else {
            if (alarmMgr != null)
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alertTime, pendingIntent);
        }
    }
}
