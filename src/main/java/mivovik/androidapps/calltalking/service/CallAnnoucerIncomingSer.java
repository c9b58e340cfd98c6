/*
 * Announces an incoming call by voice from a started foreground service that holds one static
 * TextToSpeech engine. onStartCommand reads the intent's control extra. A normal start loads the
 * initial delay, increments mServiceCount and creates the engine; a "shut" or "waiting" start
 * silences the engine instead. onInit sets the language and posts SPEAK to mHandler. sayHello then
 * checks ringer mode, headset and settings, saves and changes the volumes and posts SPEAK_MSG for
 * playMsg, which queues the speech. Each completed "Done" utterance either posts another round
 * after the repeat delay or, on the last round, restores the saved volumes, which onDestroy also
 * restores.
 */
package mivovik.androidapps.calltalking.service;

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
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import mivovik.androidapps.calltalking.sp.Helper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.ContactChecker;
import mivovik.proapp.teryime.smartannoucer.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements OnInitListener because onStartCommand creates the engine with this service as its
 * init callback, and speaking can only begin after onInit reports SUCCESS.
 */
public class CallAnnoucerIncomingSer extends Service implements TextToSpeech.OnInitListener {
    /**
     * Notification id passed to startForeground on every start, so each start reuses the same
     * ongoing notification.
     */
    private static final int ID_SERVICE = 11;
    /**
     * Message codes: mHandler handles NOTI and SPEAK, mHandlerSpeak handles SPEAK_MSG, and both
     * ignore any other code.
     */
    protected static final int NOTI = 300;
    protected static final int SPEAK = 100;
    protected static final int SPEAK_MSG = 200;
    /**
     * Counts normal starts; sayHello does nothing once this is 2 or more. A call-waiting start
     * forces it to 2, and a "shut" start clears it to 0.
     */
    public static int mServiceCount = 0;
    /**
     * Static, so every instance shares one engine; each normal start replaces it with a new
     * engine, and the stop paths shut down whichever engine is current.
     */
    private static TextToSpeech mTexttoSpeak = null;
    boolean mAccelerometerPresent;
    Sensor mAccelerometerSensor;
    private AudioManager mAudioManager;
    private String mCountry;
    /**
     * Delay in milliseconds between a successful onInit and sayHello, read from "start_interval";
     * it stays 0 if the default preferences are unavailable.
     */
    private int mIntialDelay;
    private boolean mLowVolume;
    private String mName;
    private boolean mNormal;
    /**
     * The ring and music volumes are read just before sayHello changes them; the "Done" callback
     * and onDestroy write them back.
     */
    private int mOriginalRingVolume;
    private int mOriginalVolume;
    private String mRepeatDelay;
    private String mRepeatNumData;
    /**
     * True once sayHello has reached the volume step, so the music stream is restored later.
     */
    private boolean mResetVol;
    private int mRingMaxVol;
    /**
     * True while the ring volume is halved; cleared once it is restored.
     */
    private boolean mRingVolumeReset;
    private String mSelectedLang;
    SensorManager mSensorManager;
    private SharedPreference mSharePref;
    private String mSpeechPitchData;
    /**
     * Pitch and rate are TextToSpeech multipliers: the stored setting divided by 10, so "10" gives
     * 1.0 and "15" gives 1.5.
     */
    private float mSpeechPitchInt;
    private String mSpeechRateData;
    private float mSpeechRateInt;
    private boolean mTurntoMute;
    private String mVolumeData;
    public String phoneNumber;
    private SharedPreferences sp;
    public Context mContext = null;
    /**
     * Options passed to every speak call: the output stream, plus an utterance id that is
     * rewritten before each utterance needing a particular id.
     */
    HashMap<String, String> params = new HashMap<>();
    private Locale newLocal = null;
    /**
     * Bound to the looper of the thread that creates the service (its main thread), so sayHello
     * and playMsg run one after another there.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            if (what != SPEAK) {
                if (what == NOTI) {
                    // Hands the display name of the locale that onInit found unavailable to
                    // Utils.createNotification.
                    Utils.createNotification(mContext, mCountry, true);
                }
            } else {
                sayHello();
            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }
    });
    // Turning the phone face down stops the announcement
    private SensorEventListener accelerometerListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Lying screen down, the z axis reads about -9.8. The int cast truncates toward zero,
            // so -8.5 becomes -8 and passes, while -7.9 becomes -7 and does not.
            if (((int) event.values[2]) <= -8 && mTexttoSpeak != null) {
                // Queuing an empty utterance with QUEUE_FLUSH drops everything still queued; stop
                // and shutdown then end this engine for the rest of the call.
                mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);
                mTexttoSpeak.stop();
                mTexttoSpeak.shutdown();
                try {
                    if (mAccelerometerPresent && mSensorManager != null) {
                        mSensorManager.unregisterListener(accelerometerListener);
                    }
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Number of rounds to speak, from "repeat_num"; mRepeatCount counts the rounds played so far.
     */
    private int mRepeatNo = 0;
    /**
     * Set from "alert_contacts_numbers"; when true, before Android P, only callers whose name
     * ContactChecker finds are announced.
     */
    private boolean mUnknown = false;
    private String mMessageText = "";
    private int mRepeatCount = 0;
    /**
     * Pause in milliseconds between rounds, from "middle_interval".
     */
    private int mRepeatDelayData = 1000;
    /**
     * Second handler on the same looper; posting SPEAK_MSG here makes playMsg run after the
     * current callback returns.
     */
    Handler mHandlerSpeak = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == SPEAK_MSG) {
                playMsg();
            }
            return true;
        }
    });

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager, String channelName) {
        // Uses the same fixed id on every call; recreating an existing channel does not change its
        // importance, so repeating this on every start keeps one channel.
        NotificationChannel channel = new NotificationChannel("smart_call_channelid_all", channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
        return "smart_call_channelid_all";
    }

    private void startForegroundService(String notificationTitle, String notificationDescription) {
        String channelId;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; on older versions NotificationCompat ignores the
        // empty channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(notificationManager, notificationDescription);
        } else {
            channelId = "";
        }
        // Ongoing notification carrying only a title; the description string is used as the
        // channel name and is not shown in the notification.
        startForeground(ID_SERVICE, new NotificationCompat.Builder(this, channelId).setOngoing(true).setSmallIcon(R.drawable.speech_rate).setContentTitle(notificationTitle).setPriority(NotificationCompat.PRIORITY_DEFAULT).setCategory(NotificationCompat.CATEGORY_SERVICE).build());
    }

    @Override // android.app.Service
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            this.mContext = getApplicationContext();
            // The service goes into the foreground before any branch can return, including the
            // null-intent and "shut" paths that stop it right away.
            startForegroundService(this.mContext.getResources().getString(R.string.app_name), this.mContext.getResources().getString(R.string.callapp_name));
            if (intent == null) {
                stopForeground(true);
                stopSelf();
                // The system does not recreate the service with a null intent after it is killed.
                return START_NOT_STICKY;
            }
            // Control extra: "shut" stops everything, "waiting" marks a call waiting, and null or
            // any other value starts a new announcement.
            String statu = intent.getStringExtra("android.mivovik.shut");
            this.mSharePref = SharedPreference.GetInstance(getApplicationContext());
            this.mSelectedLang = this.mSharePref.getSettingsStringDefault("select_locale", Utils.DEFAULT_LANG);
            this.sp = PreferenceManager.getDefaultSharedPreferences(this.mContext);
            if (statu != null && statu.equals("shut")) {
                if (mTexttoSpeak != null) {
                    mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, this.params);
                    mTexttoSpeak.stop();
                    mTexttoSpeak.shutdown();
                }
                try {
                    if (this.mAccelerometerPresent && this.mSensorManager != null) {
                        this.mSensorManager.unregisterListener(this.accelerometerListener);
                    }
                } catch (Exception e) {
                }
                // Reset so the next normal start counts from 1 and can announce.
                mServiceCount = 0;
                stopSelfHelp();
                return START_NOT_STICKY;
            } else if (statu == null || !statu.equals("waiting")) {
                SharedPreferences sharedPreferences = this.sp;
                if (sharedPreferences != null) {
                    // With the master switch off, the service stops at once and no engine is
                    // created.
                    if (!sharedPreferences.getBoolean("global_enable", true)) {
                        stopSelfHelp();
                        return START_NOT_STICKY;
                    }
                    // Parsed as milliseconds; a non-numeric value such as "abc" falls back to 500.
                    String interStart = this.sp.getString("start_interval", "500");
                    if (interStart != null) {
                        try {
                            this.mIntialDelay = Integer.parseInt(interStart);
                        } catch (Exception e) {
                            this.mIntialDelay = 500;
                        }
                    }
                }
                Helper.getInstance();
                if (this.mSharePref != null) {
                    boolean enable = this.mSharePref.getSettingsBooleanDefault("enable_tts_settings", true);
                    // Returns here before the engine is created and without calling stopSelfHelp;
                    // "annoucer_call" stays unchanged.
                    if (!enable) {
                        return START_NOT_STICKY;
                    }
                    // stopSelfHelp and onDestroy set this back to false.
                    this.mSharePref.saveSettingsBoolean("annoucer_call", true);
                }
                // A second normal start with no "shut" in between brings this to 2, and sayHello
                // then stays silent.
                mServiceCount++;
                Bundle bundle = intent.getExtras();
                // Created before the bundle and number checks, so onInit still runs and schedules
                // sayHello when those checks return early.
                mTexttoSpeak = new TextToSpeech(this.mContext, this);
                if (bundle == null) {
                    return START_NOT_STICKY;
                }
                // From Android P the number is not read here, so phoneNumber stays null and
                // playMsg speaks only the message text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    this.phoneNumber = null;
                } else {
                    this.phoneNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                    // Before P a missing number returns here; sayHello will later return before
                    // speaking.
                    if (this.phoneNumber == null) {
                        return START_NOT_STICKY;
                    }
                }
                return START_NOT_STICKY;
            } else if (this.mSharePref.getSettingsBooleanDefault("speak_during_waiting", false)) {
                mServiceCount = 0;
                if (mTexttoSpeak != null) {
                    mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, this.params);
                    mTexttoSpeak.stop();
                    mTexttoSpeak.shutdown();
                }
                try {
                    if (this.mAccelerometerPresent && this.mSensorManager != null) {
                        this.mSensorManager.unregisterListener(this.accelerometerListener);
                    }
                } catch (Exception e) {
                }
                return START_NOT_STICKY;
            } else {
                // Call-waiting start with that setting off: a count of 2 makes any pending
                // sayHello return, and the current speech is stopped.
                mServiceCount = 2;
                if (mTexttoSpeak != null) {
                    mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, this.params);
                    mTexttoSpeak.stop();
                    mTexttoSpeak.shutdown();
                }
                try {
                    if (this.mAccelerometerPresent && this.mSensorManager != null) {
                        this.mSensorManager.unregisterListener(this.accelerometerListener);
                    }
                } catch (Exception e) {
                }
                return START_NOT_STICKY;
            }
        } catch (Exception e) {
            // Any exception on these paths is printed, and START_NOT_STICKY means the system does
            // not restart the service.
            e.printStackTrace();
            return START_NOT_STICKY;
        }
    }

    /**
     * Undoes what an announcement changed when the service ends mid-call: the flag, the engine,
     * any pending start and the volumes.
     */
    @Override // android.app.Service
    public void onDestroy() {
        super.onDestroy();
        SharedPreference sharedPreference = this.mSharePref;
        if (sharedPreference != null) {
            sharedPreference.saveSettingsBoolean("annoucer_call", false);
        }
        if (mTexttoSpeak != null) {
            mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, this.params);
            mTexttoSpeak.stop();
            mTexttoSpeak.shutdown();
        }
        Handler handler = this.mHandler;
        if (handler != null) {
            // An announcement still waiting for its initial delay is cancelled.
            handler.removeMessages(SPEAK);
        }
        try {
            // mResetVol is set whenever sayHello reached the volume step, so the raised music
            // volume is put back here.
            if (this.mResetVol) {
                this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.mOriginalVolume, 0);
            }
            // A ring volume still halved, as when the call ends before the last "Done", is put back.
            if (this.mRingVolumeReset) {
                this.mAudioManager.setStreamVolume(AudioManager.STREAM_RING, this.mOriginalRingVolume, 0);
            }
        } catch (Exception e) {
            this.mResetVol = false;
        }
    }

    /**
     * Shared stop path for the "shut" start and the master switch: clears the flag, stops
     * listening for the flip and removes the notification before stopping. It does not shut down
     * the engine; the "shut" branch does that first.
     */
    private void stopSelfHelp() {
        if (this.mSharePref != null) {
            this.mSharePref.saveSettingsBoolean("annoucer_call", false);
        }
        try {
            if (this.mAccelerometerPresent && this.mSensorManager != null) {
                this.mSensorManager.unregisterListener(this.accelerometerListener);
            }
        } catch (Exception e) {
        }
        stopForeground(true);
        stopSelf();
    }

    /**
     * Runs once the engine created in onStartCommand is ready; it picks the language and schedules
     * sayHello.
     */
    @Override
    public void onInit(int status) {
        // On any other status nothing is scheduled and the call is not announced.
        if (status == TextToSpeech.SUCCESS) {
            try {
                if (mTexttoSpeak != null) {
                    // Starts below TextToSpeech.LANG_AVAILABLE (0), so a throwing
                    // isLanguageAvailable falls into the unavailable branch.
                    int isAvailable = -1;
                    String bugMsg = null;
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);
                    if (prefs != null) {
                        // Utils.checkLocal maps the "select_locale" setting to a Locale for this
                        // engine; if the default preferences are missing, newLocal keeps its
                        // previous value.
                        this.newLocal = Utils.checkLocal(getApplicationContext(), prefs.getString("select_locale", Utils.DEFAULT_LANG), mTexttoSpeak);
                    }
                    try {
                        isAvailable = mTexttoSpeak.isLanguageAvailable(this.newLocal);
                        bugMsg = bugMsg + "2." + isAvailable;
                    } catch (Exception e) {
                        bugMsg = bugMsg + "3. Exception";
                    }
                    // LANG_AVAILABLE is 0 and the country and variant matches are higher, so any
                    // non-negative result means the engine can speak the language.
                    if (isAvailable >= TextToSpeech.LANG_AVAILABLE) {
                        try {
                            // A null locale falls back to Locale.US, and so does any exception
                            // from setLanguage.
                            if (this.newLocal == null) {
                                bugMsg = (bugMsg + "4. US set") + mTexttoSpeak.setLanguage(Locale.US);
                            } else {
                                bugMsg = (bugMsg + "5.  ") + mTexttoSpeak.setLanguage(this.newLocal);
                            }
                        } catch (Exception e) {
                            bugMsg = (bugMsg + "6Excetp ") + mTexttoSpeak.setLanguage(Locale.US);
                        }
                    } else {
                        // Unavailable language: the engine keeps its current language and speaking
                        // still goes ahead. After 2 seconds mHandler passes a name such as
                        // "Deutsch (Germany)", with the language in its own tongue and the country
                        // in the default locale.
                        if (this.newLocal != null) {
                            Locale locale = this.newLocal;
                            this.mCountry = locale.getDisplayLanguage(locale) + " (" + this.newLocal.getDisplayCountry() + ")";
                            this.mHandler.sendEmptyMessageDelayed(NOTI, 2000);
                            bugMsg = bugMsg + "7xcetp";
                        }
                        String bugMsg2 = bugMsg + "8xcetp";
                    }
                    // Default stream for speech; sayHello switches it to the alarm stream when a
                    // wired headset is plugged in.
                    this.params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC + "");
                    // This id is replaced by playMsg before speaking; the completion listener acts
                    // only on "Done".
                    if (this.phoneNumber == null) {
                        this.params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "smartAnnouncercall");
                    } else {
                        this.params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + this.phoneNumber.hashCode());
                    }
                    // The announcement starts after the initial delay, e.g. 500 ms with the
                    // default "start_interval"; onDestroy removes this message if it has not run
                    // yet.
                    this.mHandler.sendEmptyMessageDelayed(SPEAK, this.mIntialDelay);
                    return;
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        } else {
            return;
        }
    }

    private void sayHello() {
        try {
            // The round count restarts for this call; playMsg increments it before each round.
            this.mRepeatCount = 0;
            int speechVolume = 0;
            boolean mVibrate = false;
            this.mRingMaxVol = 0;
            this.mOriginalRingVolume = 0;
            // A count of 2 or more comes from a call-waiting start or from a second start without
            // "shut"; nothing is spoken and no volume is changed.
            if (mServiceCount >= 2) {
                return;
            }
            // The default text is a string resource that Helper picks for the engine's locale and
            // Android version; a non-empty "start_text" setting replaces it.
            this.mMessageText = getString(Helper.getCallMessage(Utils.strFromLocale("" + this.newLocal), Build.VERSION.SDK_INT));
            if (this.mSharePref != null) {
                String text = this.mSharePref.getSettingsStringDefault("start_text", this.mMessageText);
                if (text != null && text.length() > 0) {
                    this.mMessageText = text;
                }
            }
            if (this.params != null) {
                if (this.phoneNumber == null) {
                    this.params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "smartAnnouncercall");
                } else {
                    this.params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + this.phoneNumber.hashCode());
                }
            }
            this.mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            // Only the first accelerometer found is used.
            List<Sensor> sensors = this.mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensors.size() > 0) {
                this.mAccelerometerPresent = true;
                this.mAccelerometerSensor = sensors.get(0);
            }
            this.mAudioManager = (AudioManager) this.mContext.getSystemService(Context.AUDIO_SERVICE);
            this.mRingVolumeReset = false;
            this.mResetVol = false;
            this.mNormal = false;
            boolean mSilent = false;
            // Each ringer mode must also be enabled in the settings for mPlay to be true.
            switch (this.mAudioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    mSilent = true;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    mVibrate = true;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    this.mNormal = true;
                    break;
            }
            SharedPreferences sharedPreferences = this.sp;
            boolean mEnabled = false;
            boolean mPlaySilent = false;
            boolean mPlayVibrate = false;
            boolean mPlayNormal = false;
            boolean mOnlyOnHeadphones = false;
            if (sharedPreferences != null) {
                mEnabled = sharedPreferences.getBoolean("enable_tts_settings", true);
                mPlaySilent = this.sp.getBoolean("play_silent", true);
                mPlayVibrate = this.sp.getBoolean("play_vibrate", true);
                mPlayNormal = this.sp.getBoolean("play_Normal", true);
                this.mUnknown = this.sp.getBoolean("alert_contacts_numbers", false);
                this.mTurntoMute = this.sp.getBoolean("turn_over_to_mute", true);
                this.mLowVolume = this.sp.getBoolean("low_tts_volume", false);
                mOnlyOnHeadphones = this.sp.getBoolean("only_on_headphones", false);
            }
            boolean isWired = this.mAudioManager.isWiredHeadsetOn();
            // With a wired headset, the speech is sent to the alarm stream instead of the music
            // stream.
            if (isWired) {
                this.params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_ALARM + "");
            }
            // Headphones-only mode with no wired headset ends here, before the flip listener is
            // registered.
            if (mOnlyOnHeadphones && !isWired) {
                return;
            }
            if (this.mAccelerometerPresent && this.mTurntoMute) {
                // SENSOR_DELAY_NORMAL is enough to notice the phone being flipped.
                this.mSensorManager.registerListener(this.accelerometerListener, this.mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            // Checked after the listener registration, so with announcements off the flip listener
            // can still be active.
            if (!mEnabled) {
                return;
            }
            // Announce only if enabled for the current ringer mode
            boolean mPlay = (mSilent && mPlaySilent) || (mVibrate && mPlayVibrate) || (this.mNormal && mPlayNormal);
            // For example, vibrate mode with "play_vibrate" off gives false, and nothing is spoken
            // or changed.
            if (mPlay) {
                this.mRepeatNo = 0;
                try {
                    // Read before any change so they can be restored; if the read fails, the ring
                    // volume keeps the 0 set at the top.
                    this.mOriginalVolume = this.mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    this.mOriginalRingVolume = this.mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
                } catch (Exception e) {
                    this.mResetVol = false;
                }
                this.mRingMaxVol = this.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
                // Stored as strings; the defaults give pitch and rate 1.0, one round, 1000 ms
                // between rounds and music volume index 10.
                this.mSpeechRateData = this.mSharePref.getSettingsStringDefault("speech_rate_key", "10");
                this.mVolumeData = this.mSharePref.getSettingsStringDefault("volume_settings", "10");
                this.mSpeechPitchData = this.mSharePref.getSettingsStringDefault("speech_pitch_key", "10");
                this.mRepeatNumData = this.mSharePref.getSettingsStringDefault("repeat_num", "1");
                this.mRepeatDelay = this.mSharePref.getSettingsStringDefault("middle_interval", "1000");
                // One bad value resets all five to their defaults, even ones already parsed: with
                // repeat_num "x", a pitch of "15" still ends up 1.0. The volume string is parsed
                // without trim, so " 7" also triggers the defaults.
                try {
                    String speechPitch = this.mSpeechPitchData.trim();
                    this.mSpeechPitchInt = Float.valueOf(speechPitch).floatValue();
                    this.mSpeechPitchInt /= 10.0f;
                    this.mSpeechRateInt = Float.valueOf(this.mSpeechRateData.trim()).floatValue();
                    this.mSpeechRateInt /= 10.0f;
                    this.mRepeatNo = Integer.parseInt(this.mRepeatNumData.trim());
                    this.mRepeatDelayData = Integer.parseInt(this.mRepeatDelay.trim());
                    speechVolume = Integer.parseInt(this.mVolumeData);
                } catch (NumberFormatException e) {
                    this.mSpeechPitchInt = 1.0f;
                    this.mSpeechRateInt = 1.0f;
                    this.mRepeatNo = 1;
                    this.mRepeatDelayData = 1000;
                    speechVolume = 10;
                }
                try {
                    // The music stream is the one that utterances play on unless a wired headset
                    // is plugged in. mOriginalVolume is read first so that the "Done" callback and
                    // onDestroy can restore it.
                    this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, speechVolume, 0);
                    // Only in normal ringer mode with "low_tts_volume" on; the ring volume is
                    // halved by integer division, so a maximum of 7 gives 3.
                    if (this.mLowVolume && this.mNormal) {
                        this.mAudioManager.setStreamVolume(AudioManager.STREAM_RING, this.mRingMaxVol / 2, 0);
                        this.mRingVolumeReset = true;
                    }
                } catch (Exception e) {
                    this.mResetVol = false;
                }
                // Set after the try, so the music volume is restored later even if setting it
                // threw.
                this.mResetVol = true;
                if (this.phoneNumber == null) {
                    this.mName = null;
                } else {
                    // ContactChecker looks up the caller. A null name means the number is spelled
                    // digit by digit, unless "alert_contacts_numbers" is on.
                    this.mName = ContactChecker.getContactName(getApplicationContext(), this.phoneNumber);
                }
                // Before P a missing number ends here after the volumes have changed; onDestroy
                // restores them.
                if (this.phoneNumber == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    return;
                }
                mTexttoSpeak.setPitch(this.mSpeechPitchInt);
                mTexttoSpeak.setSpeechRate(this.mSpeechRateInt);
                // sayHello itself runs inside a handler callback on this looper, so SPEAK_MSG is
                // handled only after it returns, by which time the listener below is set.
                this.mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);
                // Replaces any earlier listener on the shared engine; only utterances with id
                // "Done" count, one per round.
                mTexttoSpeak.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

                    @Override // android.speech.tts.TextToSpeech.OnUtteranceCompletedListener
                    public void onUtteranceCompleted(String utteranceId) {
                        if (utteranceId != null && utteranceId.equals("Done")) {
                            // playMsg increments mRepeatCount before speaking. With repeat_num 2,
                            // the first "Done" sees 1 and posts SPEAK_MSG after mRepeatDelayData;
                            // the second sees 2 and restores the volumes.
                            if (mRepeatCount == mRepeatNo) {
                                // Last repetition finished: restore the volumes
                                try {
                                    if (mLowVolume && mRingVolumeReset && mAudioManager != null && mNormal) {
                                        // An original ring volume of 1 is not restored as 1 but
                                        // raised to 90% of the maximum, truncated, so a maximum of
                                        // 7 gives 6.
                                        if (mOriginalRingVolume == 1) {
                                            mAudioManager.setStreamVolume(AudioManager.STREAM_RING, (int) ((mRingMaxVol * 9.0f) / 10.0f), 0);
                                        } else {
                                            mAudioManager.setStreamVolume(AudioManager.STREAM_RING, mOriginalRingVolume, 0);
                                        }
                                        mRingVolumeReset = false;
                                    }
                                    if (mResetVol) {
                                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume, 0);
                                    }
                                } catch (Exception e) {
                                    mResetVol = false;
                                }
                            } else {
                                mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG, mRepeatDelayData);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Speaks one round and gives its last utterance the id "Done"; utterances before it carry
     * another id, which the listener ignores. From Android P only the message text is spoken.
     */
    private void playMsg() {
        try {
            this.mRepeatCount++;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                mTexttoSpeak.speak(this.mMessageText, TextToSpeech.QUEUE_ADD, this.params);
            } else {
                if (this.params != null) {
                    this.params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "asdfjh");
                }
                // Default mode: unknown callers hear the message plus the spelled number, and
                // known callers hear the message with their name.
                if (!this.mUnknown) {
                    if (this.mName == null) {
                        // For a selected language containing "hi_IN", the message comes after the
                        // number instead of before, and that trailing message carries "Done".
                        if (this.mSelectedLang != null && !this.mSelectedLang.contains("hi_IN")) {
                            mTexttoSpeak.speak(this.mMessageText, TextToSpeech.QUEUE_ADD, this.params);
                        }
                        // Unknown caller: spell out the number digit by digit
                        int length = this.phoneNumber.length();
                        for (int i = 0; i < length; i++) {
                            char digit = this.phoneNumber.charAt(i);
                            // '+' and '-' are skipped; every other character, e.g. each of '1' and
                            // '5' in "+15", is queued as its own utterance.
                            if (!(digit == '+' || digit == '-')) {
                                String digitText = "" + digit;
                                // The last character ends the loop and, outside "hi_IN", is the
                                // "Done" utterance.
                                if (i + 1 == length) {
                                    if (this.mSelectedLang != null && !this.mSelectedLang.contains("hi_IN")) {
                                        this.params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                                    }
                                    mTexttoSpeak.speak(digitText, TextToSpeech.QUEUE_ADD, this.params);
                                    break;
                                }
                                mTexttoSpeak.speak(digitText, TextToSpeech.QUEUE_ADD, this.params);
                            }
                        }
                        if (this.mSelectedLang != null && this.mSelectedLang.contains("hi_IN")) {
                            this.params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                            mTexttoSpeak.speak(this.mMessageText, TextToSpeech.QUEUE_ADD, this.params);
                        }
                    } else if (this.mSelectedLang != null && this.mSelectedLang.contains("hi_IN")) {
                        String str_name = this.mName + " " + this.mMessageText;
                        this.params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                        mTexttoSpeak.speak(str_name, TextToSpeech.QUEUE_ADD, this.params);
                    } else {
                        String lowerName = this.mName.toLowerCase(Locale.ENGLISH);
                        String str_name;
                        if (lowerName == null) {
                            str_name = this.mMessageText + " " + this.mName;
                        } else {
                            str_name = this.mMessageText + " " + lowerName;
                        }
                        this.params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                        mTexttoSpeak.speak(str_name, TextToSpeech.QUEUE_ADD, this.params);
                    }
                } else if (this.mName != null) {
                    if (this.params != null) {
                        this.params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "asdfjh");
                    }
                    if (this.mSelectedLang != null && this.mSelectedLang.contains("hi_IN")) {
                        String str_name = this.mName + " " + this.mMessageText;
                        this.params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                        mTexttoSpeak.speak(str_name, TextToSpeech.QUEUE_ADD, this.params);
                    } else {
                        String lowerName = this.mName.toLowerCase(Locale.ENGLISH);
                        String str_name;
                        if (lowerName == null) {
                            str_name = this.mMessageText + " " + this.mName;
                        } else {
                            str_name = this.mMessageText + " " + lowerName;
                        }
                        this.params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                        mTexttoSpeak.speak(str_name, TextToSpeech.QUEUE_ADD, this.params);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
