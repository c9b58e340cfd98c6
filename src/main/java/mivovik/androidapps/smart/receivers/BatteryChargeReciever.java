/*
 * Turns a battery-low or power broadcast into a start of BatteryService, putting a code for the
 * action in the bat_act extra, but only below Android O and outside the silent slot that
 * Utils.CheckTimeinSlot checks against the current HH:mm time.
 */
package mivovik.androidapps.smart.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import mivovik.androidapps.calltalking.service.BatteryService;
import mivovik.androidapps.calltalking.sp.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BatteryChargeReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return;

        long millis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        String time = sdf.format(millis);

        boolean inSilentHours = Utils.CheckTimeinSlot(time, context, true);

        if(!inSilentHours ) {

            if (intent == null)
                return;

            Intent batintent = new Intent(context, BatteryService.class);

            // Any action other than these three is passed on as bat_act, so the service still
            // starts for it.
            if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction()))
                batintent.putExtra("bat_act", "low_bat");
            else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()))
                batintent.putExtra("bat_act", "pow_con");
            else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction()))
                batintent.putExtra("bat_act", "pow_discon");
            else
                batintent.putExtra("bat_act", "bat_act");

            context.startService(batintent);

        }
    }
}
