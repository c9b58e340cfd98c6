/*
 * Speaks one battery announcement (low battery, charger connected or charger disconnected) from a
 * foreground service. onStartCommand checks the preferences and builds the text in toanounce from
 * the intent's BATTERY_ACT extra and the current battery level. It then creates a TextToSpeech
 * engine with this service as its listener. onInit picks the language and posts SPEAK to mHandler.
 * sayHello then applies the ringer-mode, headphone and face-down rules, sets volume, pitch and
 * rate, and starts a repeat loop through mHandlerSpeak, playMsg and the utterance listener.
 * stopSelfSer ends the service, and onDestroy restores the saved music volume and releases the
 * engine and the sensor listener.
 */
package mivovik.androidapps.calltalking.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.proapp.teryime.smartannoucer.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class BatteryService extends Service implements TextToSpeech.OnInitListener {

    /**
     * BATTERY_ACT is the intent extra key. Its value picks the text in onStartCommand:
     * LOW_BATTERY, POW_DISCON or POW_CON. Any other value, or no extra at all, leaves toanounce as
     * a previous start left it.
     */
    public static final String BATTERY_ACT="bat_act";
    public static final String POW_CON="pow_con";
    public static final String POW_DISCON="pow_discon";
    public static final String LOW_BATTERY="low_bat";
    public static final String OK_BATTERY="ok_bat";
    /**
     * Set to the application context on every onStartCommand, before onInit reads it to load
     * preferences.
     */
    public static Context mContext=null;

    /**
     * Built in the constructor. It receives one SPEAK message per onInit, which runs sayHello.
     */
    Handler mHandler = null;
    protected int mRepeatDelayData;
    private String mSpeechRateData;
    private String mSpeechPitchData;
    private float mSpeechPitchInt;
    private float mSpeechRateInt;
    public final String CHANGE_VOLUME_DATA = "volume_settings";
    private String mVolumeData;
    HashMap<String, String> params = new HashMap<String, String>();
    private int mRepeatNo;
    private AudioManager mAudioManager;
    /**
     * A value of -1 means no volume has been saved yet. sayHello saves the music volume only while
     * this is negative, and onDestroy writes it back when mResetVol is set.
     */
    private int mOriginalVolume = -1;
    public final String PITCH_RATE = "speech_pitch_key";
    public final String SPEECH_RATE = "speech_rate_key";
    private static final int ID_SERVICE = 11115;
    private SensorManager mSensorManager;
    private boolean mAccelerometerPresent;
    private Sensor mAccelerometerSensor;
    private boolean mTurntoMute;
    private boolean mResetVol;
    private int mRepeatCount;
    private SharedPreference mSharePref;
    long sms_recievedtime;

    protected static final int SPEAK_MSG = 0;

    private SharedPreferences prefs;
    private boolean playheadphone;
    private String toanounce;
    protected static final int SPEAK = 100;
    /**
     * Static, so one engine is shared across service instances. onStartCommand shuts down any
     * earlier engine before replacing it.
     */
    private static TextToSpeech mTexttoSpeak;

    public final String TURN_TO_MUTE = "turn_over_to_mute";
    /**
     * Milliseconds that onInit waits before it posts SPEAK.
     */
    private int mIntialDelay=50;

    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager, String chanName){
        // The id is fixed, so repeated calls reuse one channel. chanName is the text the caller
        // passes, here the app name.
        String chanId="smart_ann_channelid_all";
        NotificationChannel chan = new NotificationChannel(chanId,
                chanName, NotificationManager.IMPORTANCE_LOW);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(chan);
        return chanId;
    }
    private void startForegroundService(String NOTIFICATION,String message){

        NotificationManager notificationManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Below API 26 no channel is created, and the empty id is passed to the compat builder
        // unused.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId=createNotificationChannel(notificationManager,message);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,channelId);
        Notification mNotification = builder.setOngoing(true)
                .setSmallIcon(R.drawable.battery_ann)
                .setContentTitle(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // This runs before the null-intent check, so every start posts the ongoing notification
        // first, including a start that ends at once.
        startForeground(ID_SERVICE, mNotification);
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        mContext = getApplicationContext();
        startForegroundService(mContext.getResources().getString(R.string.bat_ann),mContext.getResources().getString(R.string.app_name));
        // Without an intent there is no BATTERY_ACT value to announce, so the notification is
        // removed and the service stops.
        if (intent == null) {
            stopForeground(true);
            stopSelf();
            return Service.START_NOT_STICKY;
        }
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            mSharePref=SharedPreference.GetInstance(getApplicationContext());
            // If call or SMS announcing is on, battery announcements play only when
            // speak_in_call_bat is set. global_enable turned off stops everything. When mSharePref
            // is null, these checks are skipped.
            if (mSharePref!=null){
                boolean announce_call = mSharePref.getSettingsBoolean("annoucer_call");
                boolean announce_sms = mSharePref.getSettingsBoolean("annoucer_sms");
                boolean speak_in_call=sp.getBoolean("speak_in_call_bat" , false);
                boolean global_enable = sp.getBoolean("global_enable" , true);
                if (!global_enable){
                    stopSelfSer();
                    return Service.START_NOT_STICKY;
                }
                if((announce_call||announce_sms)&&(!speak_in_call)){
                    stopSelfSer();
                    return Service.START_NOT_STICKY;
                }
            }
            if (sp == null) {
                stopSelfSer();
                return Service.START_NOT_STICKY;
            } else if (sp != null && !sp.getBoolean("enable_bat_tts", false)) {
                stopSelfSer();
                return Service.START_NOT_STICKY;
            }

            // per_bat, which defaults to true, decides whether the charge percentage is added for
            // the connect and disconnect cases.
            boolean perc=sp.getBoolean("per_bat",true);
            String con_step=intent.getStringExtra(BATTERY_ACT);
            if (LOW_BATTERY.equals(con_step)){
                // A low-battery announcement is only the stored bat_low text, with no percentage.
                toanounce=mSharePref.getSettingsStringDefault("bat_low","");
            }else if(POW_DISCON.equals(con_step)){
                try {
                    if(perc){
                        // Registering a null receiver returns the sticky ACTION_BATTERY_CHANGED
                        // intent without subscribing to anything. Its level and scale give the
                        // percentage: level 45 and scale 100 give 0.45, cast to 45.
                        Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                        float batteryPct = level / (float) scale;
                        int percentage= (int) (batteryPct*100);
                        String batt_per=percentage+"";String toanounce2="";
                        // bat_step is a user format string that receives the percentage as a
                        // string, for example "45". When it is empty, the resource format is used
                        // instead.
                        String bat_step = mSharePref.getSettingsStringDefault("bat_step", "");
                        if (bat_step!=null&&!bat_step.equals("")){
                            toanounce2=String.format(bat_step,batt_per);
                        }else {
                            toanounce2=String.format(getApplicationContext().getResources().getString(R.string.bat_step_toanounce),batt_per);
                        }
                        // The disconnect text and the percentage sentence are joined with ". ".
                        // The connect cases below join them with a space.
                        toanounce=mSharePref.getSettingsStringDefault("chg_dis","") + ". "+toanounce2;
                    }else {
                        toanounce=mSharePref.getSettingsStringDefault("chg_dis","");
                    }
                }catch (Exception e){
                    toanounce=mSharePref.getSettingsStringDefault("chg_dis","");
                }
            }else if(POW_CON.equals(con_step)){
                // The reset to null lets the check after the plug branches tell when none of the
                // AC, USB or wireless values matched.
                toanounce=null;
                try {
                    Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    float batteryPct = level / (float) scale;
                    int percentage= (int) (batteryPct*100);
                    String batt_per=percentage+"";String toanounce2="";
                    String bat_step = mSharePref.getSettingsStringDefault("bat_step", "");
                    if (bat_step!=null&&!bat_step.equals("")){
                        toanounce2=String.format(bat_step,batt_per);
                    }else {
                        toanounce2=String.format(getApplicationContext().getResources().getString(R.string.bat_step_toanounce),batt_per);
                    }
                    // The plug source picks the stored text: AC, USB or wireless. For example,
                    // plugged equal to BATTERY_PLUGGED_USB gives the chg_con_usb text followed by
                    // " 45% ..." when per_bat is on.
                    if (plugged == BatteryManager.BATTERY_PLUGGED_AC){
                        toanounce=mSharePref.getSettingsStringDefault("chg_con_ac","") ;
                        if(perc)toanounce=toanounce+" "+toanounce2;
                    }else if (plugged == BatteryManager.BATTERY_PLUGGED_USB){
                        toanounce=mSharePref.getSettingsStringDefault("chg_con_usb","") ;
                        if(perc)toanounce=toanounce+" "+toanounce2;
                    }else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS){
                        toanounce= mSharePref.getSettingsStringDefault("chg_con_wr","") ;
                        if(perc)toanounce=toanounce+" "+toanounce2;
                    }
                    // Reached when plugged matched no known source, for example -1 when the extra
                    // is absent. The generic chg_con_chrg text is used instead.
                    if (toanounce==null){
                        toanounce=mSharePref.getSettingsStringDefault("chg_con_chrg","") ;
                        if(perc)toanounce=toanounce+" "+toanounce2;
                    }
                }catch (Exception e){
                    // If reading the battery status fails, the generic text is used without a
                    // percentage.
                    toanounce=mSharePref.getSettingsStringDefault("chg_con_chrg","") ;
                }
            }

            // Speaking happens later, in onInit, which this service receives as the TextToSpeech
            // listener. An engine from an earlier start is let go first.
            if (mTexttoSpeak != null) {
                mTexttoSpeak.shutdown();
            }
            mTexttoSpeak = new TextToSpeech(mContext, this);
        }catch (Exception e){
            e.printStackTrace();
        }
        return Service.START_NOT_STICKY;

    }


    /**
     * Both handlers take the looper of the thread that constructs the service, the main thread.
     * Their messages therefore run one after another, never at the same time.
     */
    public BatteryService() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case SPEAK:
                        sayHello();
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroy() {
        try {
            // The volume is restored only when sayHello managed to change it.
            if (mResetVol ){
                if (mAudioManager!=null) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume, 0);
                }
            }

        }catch (Exception e){

        }

        if (mTexttoSpeak != null) {
            // Speaking an empty string with QUEUE_FLUSH drops any queued repeats before the engine
            // is stopped and released.
            mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
            mTexttoSpeak.stop();
            mTexttoSpeak.shutdown();
        }

        // Unlike stopSelfSer, this release does not depend on mTurntoMute.
        if (mAccelerometerPresent && mSensorManager != null) {
            mSensorManager.unregisterListener(accelerometerListener);
        }

        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        // Any status other than SUCCESS leaves no engine to speak with.
        if (status == TextToSpeech.SUCCESS) {
            try {
                if (mTexttoSpeak == null)
                    return;
                int res=-1;
                Locale lc=null;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                if (sp != null) {
                    // Utils.checkLocal turns the select_locale preference into a Locale for this
                    // engine. If sp is null, lc stays null.
                    String locale = sp.getString("select_locale", Utils.DEFAULT_LANG);
                    lc=Utils.checkLocal(getApplicationContext(),locale,mTexttoSpeak);
                }
                try {
                    res = mTexttoSpeak.isLanguageAvailable(lc);
                }
                catch (Exception e){
                    res=-1;
                }
                // Negative results from isLanguageAvailable, including the -1 set when the call
                // throws (for example on a null locale), fall back to US English.
                if (res < 0) {
                    mTexttoSpeak.setLanguage(Locale.US);
                } else {
                    try {
                        if (lc==null)
                            mTexttoSpeak.setLanguage(Locale.US);
                        else
                            mTexttoSpeak.setLanguage(lc);
                    }
                    catch (Exception e){
                        mTexttoSpeak.setLanguage(Locale.US);
                    }
                }
                // The music stream is the one whose volume sayHello changes and onDestroy
                // restores. playMsg replaces the utterance id on every repeat.
                params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                        AudioManager.STREAM_MUSIC + "");
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                        "" + "smartAnnouncer".hashCode());
                // sayHello runs after mIntialDelay milliseconds on the main looper.
                mHandler.sendEmptyMessageDelayed(SPEAK, mIntialDelay);
            } catch (Exception e) {
                e.printStackTrace();
                stopSelfSer();
            }

        } else {
            // Without a speech engine nothing can be announced.
            stopSelfSer();
        }
    }

    @SuppressLint("NewApi")
    private void sayHello() {
        try {
            // The first accelerometer in the list is used for the face-down check.
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensors.size() > 0) {
                mAccelerometerPresent = true;
                mAccelerometerSensor = sensors.get(0);
            }

            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);


            mResetVol=false;
            boolean silent = false;
            boolean general = false;
            boolean vibrate = false;
            // Exactly one flag is set for the three known ringer modes. Any other mode leaves all
            // three false.
            switch (mAudioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    silent = true;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    vibrate = true;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    general = true;
                    break;
            }

            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (prefs != null) {

                // When profile modes are on, speech plays only if the current ringer mode allows
                // it. For example, vibrate mode with play_vibrate set to false leaves playit
                // false, and the service stops.
                if (prefs.getBoolean("use_profile_modes_bat", false)) {

                    boolean playSilentP = prefs.getBoolean("play_silent", true);
                    boolean playGeneralP = prefs.getBoolean("play_Normal", true);
                    boolean playVibrateP = prefs.getBoolean("play_vibrate", true);
                    boolean playit = false;
                    if (silent && playSilentP)
                        playit = true;
                    if (!playit)
                        if (vibrate && playVibrateP)
                            playit = true;
                    if (!playit)
                        if (general && playGeneralP)
                            playit = true;
                    if (!playit) {
                        stopSelfSer();
                        return;
                    }

                }

                // mTurntoMute defaults to true. If prefs is null, both flags keep the values they
                // had before.
                mTurntoMute = prefs.getBoolean(TURN_TO_MUTE, true);
                playheadphone = prefs.getBoolean("only_on_headphones", false);

            }
            boolean isWiredHeadsetOn = mAudioManager.isWiredHeadsetOn();
            // Only a wired headset satisfies only_on_headphones here.
            if (playheadphone && !isWiredHeadsetOn) {
                stopSelfSer();
                return;
            }


            // The registration uses the same conditions that stopSelfSer checks before it
            // unregisters.
            if (mAccelerometerPresent && mTurntoMute) {

                mSensorManager.registerListener(accelerometerListener,
                        mAccelerometerSensor,
                        SensorManager.SENSOR_DELAY_NORMAL);
            }

            mSharePref = SharedPreference.GetInstance(getApplicationContext());

            if (mSharePref == null) {
                stopSelfSer();
                return;
            }

            // Rate and pitch are stored in tenths: "10" becomes 1.0f and "15" becomes 1.5f. The
            // volume value is used as an absolute index on the music stream.
            mSpeechRateData = mSharePref.getSettingsStringDefault(SPEECH_RATE,
                    "10");
            mVolumeData = mSharePref.getSettingsStringDefault(CHANGE_VOLUME_DATA,
                    "10");
            mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE,
                    "10");


            String mRepeatNoData = mSharePref.getSettingsStringDefault("repeat_bat",
                    "1");
            int mChangedVolume = 0;
            try {
                mSpeechPitchInt = Float.valueOf(mSpeechPitchData.trim());
                mSpeechPitchInt = mSpeechPitchInt / 10f;
                mSpeechRateInt = Float.valueOf(mSpeechRateData.trim());
                mSpeechRateInt = mSpeechRateInt / 10f;
                mRepeatNo = Integer.parseInt(mRepeatNoData.trim());
                mChangedVolume=Integer.parseInt(mVolumeData);
            } catch (NumberFormatException e) {
                mSpeechPitchInt = 1.0f;
                mSpeechRateInt = 1.0f;
                mChangedVolume= 10;
                mRepeatNo = 1;

            }
            try {
                // Only the first announcement saves the volume; a later one would read its own level.
                if (mOriginalVolume < 0) {
                    mOriginalVolume = mAudioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                // If setting the volume throws, mResetVol stays false and onDestroy leaves the
                // volume alone.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        mChangedVolume, 0);
                mResetVol = true;
            } catch (Exception e) {
                mResetVol = false;
            }

            // The pitch and rate apply to every later speak call on this engine.
            mTexttoSpeak.setPitch(mSpeechPitchInt);
            mTexttoSpeak.setSpeechRate(mSpeechRateInt);
            mRepeatCount = 0;
            // sayHello is itself running on the same looper, so this message is handled only after
            // sayHello returns. By then the completion listener below is already attached.
            mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);
            // Below API 15 the older completion listener is used. It stops once the count equals
            // mRepeatNo.
            if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
                mTexttoSpeak.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

                    @Override
                    public void onUtteranceCompleted(String utteranceId) {
                        if (mRepeatCount==mRepeatNo) {
                            stopSelfSer();
                        } else {
                            mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG,
                                    500);
                        }

                    }
                });
            }else {
                mTexttoSpeak.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onDone(String utteranceId) {
                        // With mRepeatNo set to 2, the first onDone sees a count of 1 and queues
                        // another SPEAK_MSG after 500 ms. The second onDone sees 2 and stops the
                        // service.
                        if(mRepeatCount<mRepeatNo){
                            mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG,500);
                        }else {
                            mHandlerSpeak.removeMessages(SPEAK_MSG);
                            stopSelfSer();
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {
                        // A failed utterance moves on to the next repeat or the stop as a
                        // finished one does.
                        onDone(utteranceId);
                    }

                    @Override
                    public void onStart(String utteranceId) {

                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
            stopSelfSer();
        }
    }


    Handler mHandlerSpeak = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SPEAK_MSG:
                    // A repeat setting of 0 or less sends the first message straight to
                    // stopPlayMsg, so nothing is spoken.
                    if (mRepeatCount < mRepeatNo) {
                        playMsg();
                    } else {
                        stopPlayMsg();

                    }
                    break;
            }
            return true;
        }
    });


    /**
     * mHandler is set in the constructor, so the check passes for any constructed service. Pending
     * repeats are dropped and the count is reset before the service stops.
     */
    protected void stopPlayMsg() {
        if (mHandler != null) {
            mHandlerSpeak.removeMessages(SPEAK_MSG);
            mRepeatCount = 0;
            stopSelfSer();
        }

    }

    private void playMsg() {
        try {
            // The count rises before speak, so it always equals the number of utterances started.
            // The listeners compare it with mRepeatNo.
            mRepeatCount++;

            if (params != null) {
                // Each repeat gets its own utterance id, for example SmartAnnouncer1 and then
                // SmartAnnouncer2. With this HashMap form of speak, progress callbacks arrive only
                // when an utterance id is set.
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                        "SmartAnnouncer" + mRepeatCount);
            }
            // QUEUE_ADD places the text after anything already queued instead of cutting it off.
            mTexttoSpeak.speak(toanounce, TextToSpeech.QUEUE_ADD, params);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    // Turning the device face down silences the announcement.
    private SensorEventListener accelerometerListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // The z reading is near +9.8 when the device lies face up and near -9.8 when it lies
            // face down. A reading of -9.6 truncates to -9, which meets the -8 threshold.
            int z = (int) event.values[2];
            if (z <= -8) {
                if (mTexttoSpeak != null) {
                    mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
                    mTexttoSpeak.stop();
                    mTexttoSpeak.shutdown();
                    // The service stops only when an engine exists. With a null engine, a
                    // face-down reading does nothing.
                    stopSelfSer();
                }


            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };


    /**
     * Every exit path in this service goes through here. stopSelf leads to onDestroy, which
     * restores the volume and releases the engine.
     */
    private void stopSelfSer() {
        try {
            if (mAccelerometerPresent && mTurntoMute && mSensorManager != null) {
                mSensorManager.unregisterListener(accelerometerListener);
            }
        } catch (Exception e) {

        }

        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service works only through start intents.
        return null;
    }

}
