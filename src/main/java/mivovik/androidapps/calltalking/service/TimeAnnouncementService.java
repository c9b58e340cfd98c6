/*
 * Speaks the current time aloud as a foreground service started by an intent. onStartCommand
 * checks an optional shut extra and the stored settings, then creates a TextToSpeech engine. Its
 * onInit picks a language and posts SPEAK to mHandler, which runs sayHello. sayHello applies the
 * ringer-mode, headphone and profile rules, sets volume, pitch and rate, builds the phrase in
 * toanounce, and posts SPEAK_MSG to mHandlerSpeak. mHandlerSpeak queues the phrase through playMsg
 * until mRepeatCount reaches mRepeatNo, and each finished utterance either posts the next message
 * 500 ms later or stops the service. onDestroy restores the saved music volume and releases the
 * engine and the accelerometer listener.
 */
package mivovik.androidapps.calltalking.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import mivovik.androidapps.calltalking.sp.Helper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.proapp.teryime.smartannoucer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The service is also the engine's init listener, so the engine created in onStartCommand reports
 * back to this instance through onInit.
 */
public class TimeAnnouncementService extends Service implements TextToSpeech.OnInitListener {
    /**
     * Set to the application context at the start of onStartCommand, and read again by onInit to
     * load the default preferences.
     */
    public static Context mContext;
    /**
     * Id of the ongoing notification that startForeground shows while the service runs.
     */
    private static final int ID_SERVICE = 1112;
    /**
     * SPEAK is only handled by mHandler, and SPEAK_MSG only by mHandlerSpeak, so each value only
     * has to be unique within its own handler.
     */
    protected static final int SPEAK = 100;
    protected static final int SPEAK_MSG = 0;
    /**
     * The first three keys are read through SharedPreference in sayHello; TURN_TO_MUTE is read
     * from the default preferences.
     */
    public final String CHANGE_VOLUME_DATA = "volume_settings";
    public final String PITCH_RATE = "speech_pitch_key";
    public final String SPEECH_RATE = "speech_rate_key";
    public final String TURN_TO_MUTE = "turn_over_to_mute";
    /**
     * Static, so it is shared by every instance; onStartCommand shuts down any earlier engine
     * before replacing it.
     */
    private static TextToSpeech mTexttoSpeak;
    private SharedPreference mSharePref;
    private String mSpeechRateData;
    private String mVolumeData;
    private String mSpeechPitchData;
    /**
     * -1 means no volume has been saved yet; sayHello fills it just before its first volume
     * change.
     */
    private int mOriginalVolume = -1;
    /**
     * Set to true only after setStreamVolume succeeds, so onDestroy restores the volume only when
     * this service actually changed it.
     */
    private boolean mResetVol;
    private Locale newLocal;
    private float mSpeechPitchInt;
    private float mSpeechRateInt;
    /**
     * Milliseconds between a successful onInit and the call to sayHello.
     */
    private int mIntialDelay = 50;
    private static Calendar cal;
    /**
     * mRepeatNo is how many times the phrase is spoken; mRepeatCount is raised by playMsg just
     * before each speak call.
     */
    private int mRepeatNo;
    private int mRepeatCount;
    private AudioManager mAudioManager;
    private SensorManager mSensorManager;
    private boolean mAccelerometerPresent;
    private Sensor mAccelerometerSensor;
    private boolean mTurntoMute;
    private boolean playheadphone;
    private String toanounce;
    protected int mRepeatDelayData;
    /**
     * Reused for every speak call: onInit sets the audio stream and a first utterance id, and
     * playMsg replaces the id on each repeat.
     */
    HashMap<String, String> params = new HashMap<String, String>();
    private SharedPreferences sp;
    private boolean mFormat24hour = false;
    Handler mHandlerSpeak;
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager, String channelName){
        String channelID = "smart_time_channelid_all";
        NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelID;
    }
    private void startForegroundService(String appname, String servicename){
        // Below Android O no channel is created, so the builder gets an empty channel id, which
        // those versions do not use.
        String channel = "";
        String contentText = servicename;
        int importance = NotificationCompat.PRIORITY_DEFAULT;
        NotificationCompat.Builder builder;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = createNotificationChannel(notificationManager,servicename);
        }
        builder = new NotificationCompat.Builder(this, channel)
                .setOngoing(true)
                .setSmallIcon(R.drawable.ic_time_format)
                .setContentTitle(contentText)
                .setPriority(importance)
                .setCategory(Notification.CATEGORY_SERVICE);
        // Called before any early return in onStartCommand, so every start enters the foreground
        // before the service stops itself.
        startForeground(ID_SERVICE, builder.build());
    }
    // Starts the announcement once the speech engine is initialised.
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int next = msg.what;
            switch (next) {
                case SPEAK:
                    sayHello();
                    break;
            }
            return true;
        }
    });
    public TimeAnnouncementService() {
        super();
        // Both handlers are built without a Looper, so they run on the thread that constructs the
        // service. On SPEAK_MSG, another repeat is played while mRepeatCount < mRepeatNo;
        // otherwise the service stops. With mRepeatNo 2, the first message raises the count to 1.
        // The delayed message after that utterance raises it to 2. Then onDone sees 2 >= 2 and
        // stops.
        mHandlerSpeak = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int next = msg.what;
                switch (next) {
                    case SPEAK_MSG:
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
    }

    @Override
    public int onStartCommand(Intent intent, int flags,int startId) {
        try {
            mContext = getApplicationContext();
            startForegroundService(mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.time_ann));
            // A null intent carries no request, so the service leaves the foreground and stops.
            if(intent == null){
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            }
            cal = Calendar
                    .getInstance();
            Helper.getInstance();
            // A "shut" extra cancels an announcement in progress: queued speech is flushed, the
            // engine is released, and the service stops without speaking.
            String extra = intent.getStringExtra("android.calling.shut");
            if (extra != null && extra.equals("shut")) {
                if (mTexttoSpeak != null) {
                    // An empty utterance with QUEUE_FLUSH drops anything still queued before stop
                    // and shutdown.
                    mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);
                    mTexttoSpeak.stop();
                    mTexttoSpeak.shutdown();
                }
                if (mAccelerometerPresent && mSensorManager != null) {
                    mSensorManager.unregisterListener(accelerometerListener);
                }
                stopSelfSer();
                return START_NOT_STICKY;
            }
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
            mSharePref=SharedPreference.GetInstance(getApplicationContext());
            if(mSharePref != null) {
                // The call and SMS flags come from SharedPreference. If either is set while
                // speak_in_call is false, nothing is announced; global_enable defaults to true, so
                // only an explicit false turns the service off.
                boolean callVal = mSharePref.getSettingsBoolean("annoucer_call");
                boolean smsVal = mSharePref.getSettingsBoolean("annoucer_sms");
                boolean readcal  = settings.getBoolean("speak_in_call", false);
                boolean globalVal =  settings.getBoolean("global_enable",true);
                if(!globalVal){
                    stopSelfSer();
                    return START_NOT_STICKY;
                }
                if(( callVal || smsVal) && (!readcal)){
                    stopSelfSer();
                    return START_NOT_STICKY;
                }
            }
            if(settings == null){
                stopSelfSer();
                return START_NOT_STICKY;
            }
            // Speaking continues in onInit, which this engine calls back once it is ready; nothing
            // is spoken from here. An engine from an earlier start is let go first.
            if (mTexttoSpeak != null) {
                mTexttoSpeak.shutdown();
            }
            mTexttoSpeak = new TextToSpeech(mContext, this);
        } catch (Exception e) {

        }
        return START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        try {
            // Puts back the music volume saved in mOriginalVolume; a failure here only clears the
            // flag.
            if (mResetVol == true && mAudioManager != null) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume, 0);
            }
        } catch (Exception e) {
            mResetVol = false;
        }
        if (mTexttoSpeak != null) {
            // Flushes the queue before stopping, so a pending repeat is not spoken during
            // teardown.
            mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
            mTexttoSpeak.stop();
            mTexttoSpeak.shutdown();
        }
        if (mAccelerometerPresent && mSensorManager!= null) {
            mSensorManager.unregisterListener(accelerometerListener);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
           // Guards against a callback that arrives after the shared engine reference was cleared.
           if(mTexttoSpeak == null) return;
           try {
                newLocal = null;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                if(sp != null) {
                    // The locale chosen in settings, or Utils.DEFAULT_LANG, is passed to
                    // Utils.checkLocal; its result may be null.
                    String localeValue = sp.getString("select_locale", Utils.DEFAULT_LANG);
                    newLocal =  Utils.checkLocal(getApplicationContext(), localeValue,mTexttoSpeak);
                }
                int result = -1;
                try {
                    // Any exception, for example from a null locale, counts as -1. Only results of
                    // LANG_AVAILABLE or higher select newLocal; missing-data and unsupported codes
                    // are negative and fall back to Locale.US.
                    result = mTexttoSpeak.isLanguageAvailable(newLocal);
                } catch (Exception e) {
                    result = -1;
                }
                if (result >= TextToSpeech.LANG_AVAILABLE) {
                    try {
                        if (newLocal == null) {
                            mTexttoSpeak.setLanguage(Locale.US);
                        } else {
                            mTexttoSpeak.setLanguage(newLocal);
                        }
                    } catch (Exception e) {
                        mTexttoSpeak.setLanguage(Locale.US);
                    }
                } else {
                    mTexttoSpeak.setLanguage(Locale.US);
                }
                // Routes speech to the music stream, which is the stream whose volume sayHello
                // changes and onDestroy restores.
                params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC + "");
                // An utterance id must be present in the params for the completion callbacks that
                // drive the repeats to fire.
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ""+"smartAnnouncer".hashCode());

                // sayHello runs on mHandler's thread after mIntialDelay ms, not inside this engine
                // callback.
                mHandler.sendEmptyMessageDelayed(SPEAK, mIntialDelay);

            } catch (Exception e) {
                stopSelfSer();
            }
        } else {
            // Without a speech engine nothing can be announced.
            stopSelfSer();
        }
    }

    /**
     * Unregisters the sensor only under the same conditions sayHello used to register it;
     * stopForeground(true) also removes the notification.
     */
    private void stopSelfSer() {
        try {
            if (mAccelerometerPresent == true && mTurntoMute == true && mSensorManager != null) {
                mSensorManager.unregisterListener(accelerometerListener);
            }
        } catch(Exception e){}
        stopForeground(true);
        stopSelf();
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private void sayHello() {
        try {
            //Phone sensor
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // The first accelerometer reported is used; with none, mAccelerometerPresent keeps its
            // earlier value.
            List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if(sensors.size() > 0) {
                mAccelerometerPresent = true;
                mAccelerometerSensor = sensors.get(0);
            }
            mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            mResetVol = false;
            boolean isSilentMode = false,isVibrateMode = false,isNormalMode = false;
            // A ringer mode other than these three leaves all three flags false, so no profile
            // rule matches.
            switch (mAudioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    isSilentMode = true;
                    isVibrateMode = false;
                    isNormalMode = false;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    isVibrateMode = true;
                    isSilentMode = false;
                    isNormalMode = false;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    isVibrateMode = false;
                    isSilentMode = false;
                    isNormalMode = true;
                    break;
            }
            boolean playsilent = false , playvibrate = false, playnormal = false,profilemode = false;
            sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            if (sp != null) {
                // All three ringer-mode switches default to true; speaking only with headphones
                // and the profile rules default to off.
                playsilent = sp.getBoolean("play_silent", true);
                playvibrate = sp.getBoolean("play_vibrate", true);
                playnormal = sp.getBoolean("play_Normal", true);
                mTurntoMute = sp.getBoolean(TURN_TO_MUTE, true);
                playheadphone = sp.getBoolean("only_on_headphones", false);
                profilemode = sp.getBoolean("use_profile_modes", false);

            }
            boolean isPlug = mAudioManager.isWiredHeadsetOn();
            // With only_on_headphones set, the service ends without speaking unless a wired
            // headset is detected.
            if (playheadphone) {
                if (!isPlug) {
                    stopSelfSer();
                    return;
                }
            }
            // Registered before the profile check, so a later early return relies on stopSelfSer
            // to unregister it.
            if (mAccelerometerPresent == true && mTurntoMute == true) {
                mSensorManager.registerListener(accelerometerListener,mAccelerometerSensor,SensorManager.SENSOR_DELAY_NORMAL);
            }
            // The profile result only matters when use_profile_modes is on. For example, a silent
            // ringer with play_silent off stops the service if profiles are on. With profiles off,
            // the time is spoken anyway.
            boolean shouldspeak = false;
            if (isSilentMode && playsilent) {
                shouldspeak = true;
            }
            if (!shouldspeak) {
                if (isVibrateMode && playvibrate) {
                    shouldspeak = true;
                }
            }
            if (!shouldspeak) {
                if (isNormalMode && playnormal) {
                    shouldspeak = true;
                }
            }
            if (!shouldspeak && profilemode) {
                stopSelfSer();
                return;
            }
            mSharePref=SharedPreference.GetInstance(getApplicationContext());
            if(mSharePref == null) {
                stopSelfSer();
                return ;
            }
            // Rate and pitch are stored in tenths, so "10" becomes 1.0 and "15" becomes 1.5. The
            // volume value is used directly as a stream volume index.
            mSpeechRateData  = mSharePref.getSettingsStringDefault(SPEECH_RATE, "10");
            mVolumeData = mSharePref.getSettingsStringDefault(CHANGE_VOLUME_DATA, "10");
            mFormat24hour = sp.getBoolean("time_format_ann", false);
            mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE, "10");
            String countdata = mSharePref.getSettingsStringDefault("repeat_time", "1");

            int currentVal;
            try {
                mSpeechPitchInt = Float.valueOf(mSpeechPitchData.trim());
                mSpeechPitchInt = mSpeechPitchInt / 10;
                mSpeechRateInt = Float.valueOf(mSpeechRateData.trim());
                mSpeechRateInt = mSpeechRateInt / 10;
                mRepeatNo = Integer.parseInt(countdata.trim());
                currentVal = Integer.parseInt(mVolumeData);
            } catch (NumberFormatException e) {
                mSpeechPitchInt = 1f;
                mSpeechRateInt = 1f;
                currentVal = 10;
                mRepeatNo = 1;
            }
            try {
                // The current volume is saved before the first change so onDestroy can put it back;
                // a later announcement would read this service's own level.
                if (mOriginalVolume < 0) {
                    mOriginalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVal, 0);
                mResetVol = true;
            } catch (Exception e){
                mResetVol = false;
            }
            mTexttoSpeak.setPitch(mSpeechPitchInt);
            mTexttoSpeak.setSpeechRate(mSpeechRateInt);
            SimpleDateFormat DateFormat = null;
            SimpleDateFormat ampmformat = null;
            // The time is formatted in 24-hour form with US digits before it is split into hr
            // (0–23) and min.
            DateFormat = new SimpleDateFormat("HH:mm", Locale.US);
            // The AM/PM marker is formatted in the selected locale, or in US English when no
            // locale was chosen.
            ampmformat = new SimpleDateFormat("a", newLocal != null ? newLocal : Locale.US);
            if (cal == null) {
                return;
            }
            String localTime = DateFormat.format(cal.getTimeInMillis());
            int hr = Utils.getHour(localTime);
            int min = Utils.getMinute(localTime);
            String pmorAmString = ampmformat.format(cal.getTimeInMillis());
            String amString = null,hrsString = null,hrString = null,minsString = null,minString = null;
            // With a locale, every word comes from a Helper lookup keyed on the locale's string
            // form. Otherwise the default resources are used, and the formatted marker already
            // matches the current half of the day, so it serves as both amString and pmorAmString.
            if(newLocal != null) {
                pmorAmString = getString(Helper.getPM(Utils.strFromLocale("" + newLocal)));
                amString = getString(Helper.getAM(Utils.strFromLocale("" + newLocal)));
                hrsString = getString(Helper.getHours(Utils.strFromLocale("" + newLocal)));
                hrString = getString(Helper.getHour(Utils.strFromLocale("" + newLocal)));
                minsString = getString(Helper.getMins(Utils.strFromLocale("" + newLocal)));
                minString = getString(Helper.getMin(Utils.strFromLocale("" + newLocal)));
            }else{
                if (pmorAmString == null) {
                    pmorAmString = getString(R.string.pm_hrs);
                    amString = getString(R.string.am_hrs);
                } else {
                    amString = pmorAmString;
                }
                hrsString = getString(R.string.m_hours);
                hrString = getString(R.string.m_hour);
                minsString = getString(R.string.m_mins);
                minString = getString(R.string.m_min);
            }

            toanounce = "";

            // In 12-hour mode 12 keeps its number, 13 to 23 become hr % 12 (for example 15:05 is
            // spoken "3 5" plus the PM word), and hour 0 is spoken as 12.
            if(!mFormat24hour) {
                if (hr >= 12) {
                    if (hr == 12) {
                        if (min == 0) {
                            toanounce = hr + " " + pmorAmString;
                        } else {
                            toanounce = hr + " " + min + " " + pmorAmString;
                        }
                    } else {
                        if (min == 0) {
                            toanounce = (hr % 12) + " " + pmorAmString;
                        } else {
                            toanounce = (hr % 12) + " " + min + " " + pmorAmString;
                        }
                    }
                } else {
                    if (hr == 0) {
                        if (min == 0) {
                            toanounce = "12 " + amString;
                        } else {
                            toanounce = " 12 " + " " + min + " " + amString;
                        }
                    } else {
                        if (min == 0) {
                            toanounce = hr + " " + amString;
                        } else {
                            toanounce = hr + " " + min + " " + amString;
                        }
                    }
                }
            } else {
                // In 24-hour mode hours 0 and 1 take the singular hour word, and minute 1 takes
                // the singular minute word. For example, 13:01 becomes "13 " + hrsString + " 1 " +
                // minString, and a zero minute adds nothing after the hour.
                boolean isOnehour = ((hr == 1) || (hr == 0));
                if(isOnehour)
                {
                    toanounce = hr + " " + hrString;
                    if (min == 0) {
                        toanounce = toanounce;
                    } else if (min == 1) {
                        toanounce = toanounce + " " + min + " " + minString;
                    }
                    else {
                        toanounce = toanounce + " " + min + " " + minsString;
                    }
                }else {
                    toanounce = hr + " " + hrsString;
                    if (min == 0) {
                        toanounce = toanounce;
                    } else if (min == 1) {
                        toanounce = toanounce + " " + min + " " + minString;
                    }
                    else {
                        toanounce = toanounce + " " + min + " " + minsString;
                    }
                }
            }
            // A non-empty start message from settings is put in front of the time phrase,
            // separated by a space.
            String startvalue = mSharePref.getSettingsStringDefault("start_time_msg", "");
            if(startvalue != null && (!startvalue.equals(""))) {
                toanounce = startvalue + " " + toanounce;
            }
            // The first utterance is sent before the completion listener is set below; speak()
            // only queues it, and its completion is what triggers the repeats. A new announcement
            // counts its repeats from zero.
            mRepeatCount = 0;
            mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);
            // Below API 15 the older listener is used. It stops only when the count equals
            // mRepeatNo exactly, and otherwise posts the next repeat after 500 ms.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                mTexttoSpeak
                .setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                    @Override
                    public void onUtteranceCompleted(String utteranceId) {
                        if (mRepeatCount == mRepeatNo) {
                            stopSelfSer();
                        } else {
                            int delay = 500;
                            mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG, delay);
                        }
                    }
                });
            } else {
                mTexttoSpeak.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                        // unused here
                    }
                    @Override
                    public void onDone(String utteranceId) {
                        // Callbacks arrive off the main thread, so the next repeat is posted
                        // through mHandlerSpeak rather than spoken here. Pending messages are
                        // removed before stopping, so no repeat fires afterwards.
                        if (mRepeatCount >= mRepeatNo) {
                            mHandlerSpeak.removeMessages(SPEAK_MSG);
                            stopSelfSer();
                        } else {
                            int delay = 500;
                            mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG,delay);
                        }
                    }
                    @Override
                    public void onError(String utteranceId) {
                        // A failed utterance moves on to the next repeat or the stop as a finished
                        // one does.
                        onDone(utteranceId);
                    }
                });
            }
        } catch (Exception e) {
            stopSelfSer();
        }
    }

    // Stops the announcement when the phone is turned face down.
    private SensorEventListener accelerometerListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int acc) {

        }
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Z acceleration is about -9.8 m/s² when the screen faces down. The cast truncates
            // toward zero, so -8.9 becomes -8 and triggers, while -7.9 becomes -7 and does not.
            float z = event.values[2];
            float gForce = (int)z;
            if (gForce <= -8 && mTexttoSpeak != null) {
                // Speech is cut off at once, before stopSelfSer ends the service.
                mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
                mTexttoSpeak.stop();
                mTexttoSpeak.shutdown();
                try {
                    if (mAccelerometerPresent && mSensorManager != null) {
                        mSensorManager.unregisterListener(accelerometerListener);
                    }
                } catch (Exception e) {

                }
                stopSelfSer();
            }
        }
    };

    /**
     * Reached from mHandlerSpeak once all repeats have been queued; it clears pending SPEAK_MSG
     * messages and the sensor listener before stopping.
     */
    protected void stopPlayMsg() {
        if(mHandler != null) {
            mHandlerSpeak.removeMessages(SPEAK_MSG);
            try {
                if (mAccelerometerPresent && mSensorManager != null) {
                    mSensorManager.unregisterListener(accelerometerListener);
                }
            } catch (Exception e) {

            }
            stopSelfSer();
        }
    }

    private void playMsg() {
        // The count is raised before speaking, so the first utterance gets id SmartAnnouncer1, and
        // the completion handlers compare the already-raised count with mRepeatNo.
        mRepeatCount++;
        if(params != null){
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SmartAnnouncer" + mRepeatCount);
        }

        // QUEUE_ADD appends to anything still queued instead of cutting it off.
        mTexttoSpeak.speak(toanounce, TextToSpeech.QUEUE_ADD, params);
    }

}
