/*
 * On every connectivity broadcast, whatever its action, starts InternetConnectedService unless the
 * current HH:mm time falls in the silent slot that Utils.CheckTimeinSlot checks.
 */
package mivovik.androidapps.smart.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mivovik.androidapps.calltalking.service.InternetConnectedService;
import mivovik.androidapps.calltalking.sp.Utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ConnectivityChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        long millis = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        String time = sdf.format(millis);

        boolean inSilentHours = Utils.CheckTimeinSlot(time, context, true);

        if(!inSilentHours ) {
            Intent serviceIntent = new Intent(context, InternetConnectedService.class);
            // Uses plain startService on every version, where the other receivers here switch to
            // startForegroundService from O on.
            context.startService(serviceIntent);
        }
    }
}
