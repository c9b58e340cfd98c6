/*
 * Handles each time-announcement alarm: from KitKat on it first arms the next alarm, and then,
 * outside the silent slot, it starts TimeAnnouncementService. The next alarm is found as
 * DeviceBootReceiver finds the first one, by rounding up to the next multiple of the when_annouce
 * minutes. It uses the same request code, so it replaces any pending alarm.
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

import mivovik.androidapps.calltalking.service.TimeAnnouncementService;
import mivovik.androidapps.calltalking.sp.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeClockReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        long millis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String time = sdf.format(millis);

        boolean inSilentHours = Utils.CheckTimeinSlot(time, context, true);

        // From KitKat on alarms are one-shot, so the next one is set first, inside the slot too;
        // the time is announced only outside it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            setTimeAgainAbove_19(context);

        if(!inSilentHours ) {

            Intent timeintent = new Intent(context, TimeAnnouncementService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(timeintent);
            else
                context.startService(timeintent);
        }
    }

    /**
     * Reads when_annouce, falling back to 10 on a value that does not parse, and sets one exact
     * RTC_WAKEUP alarm for the next slot; the interval is never turned into milliseconds because
     * no repeat is set.
     */
    private void setTimeAgainAbove_19(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Intent alarmintent = new Intent(context, TimeClockReciever.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 36491, alarmintent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long alarmtime = 0;
        int whenAnnouce = 0;
        if(settings != null) {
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

        // A one-minute interval just moves to the start of the next minute, e.g. 10:37:24 becomes
        // 10:38:00.
        if(whenAnnouce == 1) {
            cal.add(Calendar.MINUTE, 1);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            if(cal.getTimeInMillis() < now){
                cal.add(Calendar.HOUR, 1);
                now = cal.getTimeInMillis();
            }
            alarmtime += cal.getTimeInMillis();
        }
        else{
            int minute = 0;
            if(whenAnnouce <= 60){
                // round up to the next multiple of the announce interval
                minute = Utils.getMinute(sdf.format(now));
                // Worked example at 10:58 with an interval of 5: 58/5 is 11, times 5 is 55, plus 5
                // is 60, so the hour is advanced and the minute set to 0, giving 11:00:00. At
                // 10:12 with 30 it gives 10:30:00.
                minute = minute / whenAnnouce;
                minute = minute * whenAnnouce;
                minute = minute + whenAnnouce;

                if(minute >= 60){
                    // Calendar.add also rolls over the day, so at 23:55 with an interval of 10 the
                    // alarm is 00:00 the next day.
                    cal.add(Calendar.HOUR, 1);
                    cal.set(Calendar.MINUTE, 0);
                }
                else {
                    cal.set(Calendar.MINUTE, minute);
                }
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                alarmtime += cal.getTimeInMillis();
            }
        }

        alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarmtime, pendingIntent);

    }
}
