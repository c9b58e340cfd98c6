/*
 * Follows phone-state broadcasts and drives the call announcer services from the move between the
 * previous and current call state. A ring starts the notification and SMS announcer services with
 * a shut extra and, outside the silent slot, passes the broadcast extras to
 * CallAnnoucerIncomingSer. Answering sends that service a waiting extra. A call ending, whether
 * answered or still ringing, sends it a shut extra and clears the annoucer_call and annoucer_sms
 * flags. The last seen state is kept in a static field, so it outlives each receiver instance.
 */
package mivovik.androidapps.smart.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import mivovik.androidapps.calltalking.service.CallAnnoucerIncomingSer;
import mivovik.androidapps.calltalking.service.CallAnnoucerNotificationSer;
import mivovik.androidapps.calltalking.service.CallAnnoucerSMSSer;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;

import java.text.SimpleDateFormat;

public class IncomingCallReceiver extends BroadcastReceiver {

    /**
     * Starts empty, so the first broadcast after the process starts can only trigger the ringing
     * branch; the transition checks below need a recorded earlier state.
     */
    private static String mLastState = "";
    private static final String OUTGOING_CALL_ACTION = "android.intent.action.NEW_OUTGOING_CALL";

    private SharedPreference mSharePref;

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent == null)
            return;

        mSharePref = SharedPreference.GetInstance(context);

        Bundle extras = intent.getExtras();
        if(extras == null)
            return;

        String incomingNumber;
        String state = extras.getString(TelephonyManager.EXTRA_STATE);
        if(state == null)
            return;

        incomingNumber = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

        // Below P a repeat of the last state is dropped. From P on repeats pass through, so the
        // ringing branch can run more than once for one call.
        if(state.equals(mLastState) && Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            return;

        if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

            Intent notintent = new Intent(context, CallAnnoucerNotificationSer.class);
            notintent.putExtra("android.calling.shut", "shut");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(notintent);
            else
                context.startService(notintent);


            Intent smsintent = new Intent(context, CallAnnoucerSMSSer.class);
            smsintent.putExtra("android.calling.shut", "shut");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(smsintent);
            else
                context.startService(smsintent);

            long millis = System.currentTimeMillis();

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String time = sdf.format(millis);

            // Passes false as the last argument, where the other receivers pass true.
            boolean inSilentHours = Utils.CheckTimeinSlot(time, context, false);
            if(!inSilentHours) {
                Intent serviceIntent = new Intent(context, CallAnnoucerIncomingSer.class);
                serviceIntent.putExtras(extras);

                // From O on the service is always started; below O it starts only when the
                // broadcast carries a number.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    context.startForegroundService(serviceIntent);
                else if (incomingNumber != null)
                    context.startService(serviceIntent);
            }

        }

        // OFFHOOK to IDLE is the end of an answered call.
        if(mLastState != null && mLastState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) && state.equals(TelephonyManager.EXTRA_STATE_IDLE)){

            Intent serviceIntent = new Intent(context, CallAnnoucerIncomingSer.class);
            serviceIntent.putExtra("android.mivovik.shut", "shut");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(serviceIntent);
            else
                context.startService(serviceIntent);

            if(mSharePref != null){
                mSharePref.saveSettingsBoolean("annoucer_call", false);
                mSharePref.saveistboolean("annoucer_sms", false);
            }
        }

        // RINGING to OFFHOOK: the call was answered.
        if(mLastState != null && mLastState.equals(TelephonyManager.EXTRA_STATE_RINGING) && state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)){

            Intent serviceIntent = new Intent(context, CallAnnoucerIncomingSer.class);
            serviceIntent.putExtra("android.mivovik.shut", "waiting");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(serviceIntent);
            else
                context.startService(serviceIntent);
        }

        // RINGING to IDLE: the call ended without being answered.
        if(mLastState != null && mLastState.equals(TelephonyManager.EXTRA_STATE_RINGING) && state.equals(TelephonyManager.EXTRA_STATE_IDLE)){
            Intent serviceIntent = new Intent(context, CallAnnoucerIncomingSer.class);
            serviceIntent.putExtra("android.mivovik.shut", "shut");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(serviceIntent);
            else
                context.startService(serviceIntent);

            if(mSharePref != null){
                mSharePref.saveSettingsBoolean("annoucer_call", false);
                mSharePref.saveistboolean("annoucer_sms", false);
            }
        }

        // Stored only after all the transition checks, because they compare against the previous
        // value.
        mLastState = state;

    }
}
