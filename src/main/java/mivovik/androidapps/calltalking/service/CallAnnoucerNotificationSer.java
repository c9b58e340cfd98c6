/*
 * Speaks incoming app notifications aloud with the platform TextToSpeech engine while running as a
 * foreground service. onStartCommand checks the global switches, the enabled-app list and a few
 * flags, stores the ticker and message text, and creates a new engine for each accepted request.
 * onInit picks the language and schedules sayHello, which applies the ringer-mode, headphone,
 * volume, pitch and rate settings. The second handler then plays the message one or more times,
 * with utterance-completion callbacks driving each repeat. mMessageCount is shared across these
 * paths: each accepted request adds one, each finished or skipped message takes one away, and the
 * service stops once it reaches zero.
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
import mivovik.androidapps.smart.provider.DataManager;
import mivovik.proapp.teryime.smartannoucer.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CallAnnoucerNotificationSer extends Service implements TextToSpeech.OnInitListener {

    private String mSelectedLang, midmsg;
    /**
     * Delay in milliseconds between the engine reporting ready and sayHello running.
     */
    private int mIntialDelay = 1000;
    private Sensor mAccelerometerSensor;
    /**
     * Set on every start command; onInit and the NOTI handler read it, so they depend on
     * onStartCommand having run first.
     */
    public static Context mContext;
    long sms_recievedtime;
    private boolean mAccelerometerPresent;
    /**
     * What codes: SPEAK and NOTI go to mHandler, SPEAK_MSG goes to mHandlerSpeak.
     */
    protected static final int SPEAK = 100, NOTI = 300, SPEAK_MSG = 111;
    private boolean mResetVol, playheadphone, readContent = true;
    private AudioManager mAudioManager;
    private String mSpeechPitchData, mSpeechRateData, mVolumeData, mRepeatNumData, mRepeatDelay;
    /**
     * Static, so each new request's engine replaces the one any earlier request created.
     */
    private static TextToSpeech mTexttoSpeak;
    /**
     * Passed with the main message so that its completion callback carries an utterance id; the
     * stream is set to music so the volume change in sayHello applies.
     */
    HashMap<String, String> params = new HashMap<String, String>();
    private float mSpeechPitchInt, mSpeechRateInt;
    private SharedPreference mSharePref;
    /**
     * mMessageCount counts requests accepted and not yet finished; mOriginalVolume stays -1 until
     * the music volume is first saved.
     */
    private int mMessageCount, mOriginalVolume = -1;
    private String mCountry;

    /**
     * mRepeatNo is the number of plays wanted, mRepeatCount is the number made so far, and
     * mRepeatDelayData is the pause in milliseconds between plays.
     */
    private int mRepeatNo, mRepeatDelayData, mRepeatCount;
    public static String mPackageName;
    private boolean mTurntoMute;
    private SensorManager mSensorManager;
    private SharedPreferences sp;
    public String mTickerMessage;
    private String mTextMessage = "", mOptionMsg = "";

    public final String CHANGE_VOLUME_DATA = "volume_settings";
    public final String PITCH_RATE = "speech_pitch_key";
    public final String SPEECH_RATE = "speech_rate_key";
    public final String UNKNOWN_NUMBERS = "what_numbers";
    private static final int ID_SERVICE = 11111;
    public final String REPEAT_NUM = "repeat_num";
    public final String TURN_TO_MUTE = "turn_over_to_mute";
    /**
     * Text and app name of the last message played, kept for the duplicate check in playMsg.
     */
    private static String preMsg, prePkgName;

    /**
     * Only called on API 26 and up; it creates a low-importance channel whose notifications hide
     * their content on the lock screen.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager, String channelName) {
        String channelId = "smart_noti_channelid_all";
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(notificationChannel);
        return channelId;
    }

    /**
     * Builds an ongoing service-category notification under that channel and puts the service in
     * the foreground with the fixed id.
     */
    private void startForegroundService(String appName, String channelName) {
        String chanelId = "";
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            chanelId = createNotificationChannel(notificationManager, channelName);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, chanelId);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.speech_rate)
                .setContentTitle(appName)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();

        startForeground(ID_SERVICE, notification);
    }


    /**
     * Gates each request through a series of checks, and every rejected request ends with
     * START_NOT_STICKY so the system does not restart the service for it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mContext = getApplicationContext();

        // Runs before any other check, so every path below, including the early exits, has entered
        // the foreground before it stops.
        startForegroundService(mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.appapp_name));

        // A null intent carries no request, so the service leaves the foreground and stops at
        // once.
        if (intent == null) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        Helper.getInstance();
        String shutTop = intent.getStringExtra("android.calling.shut");
        // A shut request flushes and releases the current engine and the sensor listener before
        // stopping.
        if (shutTop != null && shutTop.equals("shut")) {

            if (null != mTexttoSpeak) {
                mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);
                mTexttoSpeak.stop();
                mTexttoSpeak.shutdown();
            }
            try {
                if (mAccelerometerPresent && mSensorManager != null) {
                    mSensorManager.unregisterListener(accelerometerListener);
                }
            } catch (Exception e) {
            }
            stopSellfSer();
            return START_NOT_STICKY;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (sp != null) {
            // Both switches must be on; with nothing stored, app speech defaults to off, so
            // nothing is spoken until it is enabled.
            boolean AppTTS = sp.getBoolean("enable_app_tts", false);
            boolean CalTTS = sp.getBoolean("global_enable", true);

            if (!CalTTS || !AppTTS) {
                stopSellfSer();
                return START_NOT_STICKY;
            }
        }
        String packageName = intent.getStringExtra("packageName");
        if (packageName == null) {
            stopSellfSer();
            mMessageCount = 0;
            return START_NOT_STICKY;
        }
        if (!checkPackageEnabled(packageName)) {
            // A message still being spoken is left to finish and end the service itself.
            if (mMessageCount <= 0) {
                mMessageCount = 0;
                stopSellfSer();
            }
            return START_NOT_STICKY;
        }
        // Counted only after the package check passes, so rejected requests never hold the service
        // open.
        mMessageCount = mMessageCount + 1;
        mPackageName = Utils.fetchAppName(getApplicationContext(), packageName);
        mTickerMessage = intent.getStringExtra("notificationTicker");
        mTextMessage = intent.getStringExtra("messagetoplay");
        mOptionMsg = intent.getStringExtra("messageoption");
        mSharePref = SharedPreference.GetInstance(getApplicationContext());

        if (mSharePref != null) {
            boolean callService = mSharePref
                    .getSettingsBoolean("annoucer_call");
            boolean smsService = mSharePref
                    .getSettingsBoolean("annoucer_sms");

            // If either of these settings is on, the count is cleared and the service stops
            // without speaking.
            if (callService || smsService) {
                mMessageCount = 0;
                stopSellfSer();
                return START_NOT_STICKY;
            }
        }
        mSelectedLang = mSharePref.getSettingsStringDefault("select_locale",
                Utils.DEFAULT_LANG);
        if (sp == null) {
            stopSellfSer();
            return START_NOT_STICKY;
        }
        // The engine starts asynchronously; all further work happens in onInit once it reports its
        // status.
        mTexttoSpeak = new TextToSpeech(mContext, CallAnnoucerNotificationSer.this);
        return Service.START_NOT_STICKY;
    }

    /**
     * Reads the enabled packages through DataManager with a row filter, closing it before the
     * membership test; an empty or missing list counts as not enabled.
     */
    private boolean checkPackageEnabled(String packageName) {
        DataManager dataManager = new DataManager(getApplicationContext());
        List<String> getApps = null;

        getApps = dataManager
                .fetchEnabledApps("pkg_enable = 1");
        dataManager.close();
        if (getApps == null || getApps.size() == 0) {
            return false;
        }

        if (!getApps.contains(packageName)) {
            return false;
        }

        return true;
    }

    /**
     * Restores the saved music volume if sayHello changed it, drops any pending SPEAK message, and
     * releases the engine.
     */
    @Override
    public void onDestroy() {

        try {
            if (mResetVol && mAudioManager != null) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        mOriginalVolume, 0);
            }

        } catch (Exception e) {

        }
        stopForeground(true);
        // A message still waiting for its first speech is dropped with the service.
        mHandler.removeMessages(SPEAK);

        if (null != mTexttoSpeak) {
            mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
            mTexttoSpeak.stop();
            mTexttoSpeak.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Runs on the engine's init result: on success it sets the language and params and schedules
     * sayHello after mIntialDelay.
     */
    @Override
    public void onInit(int status) {
        // status can be either TextToSpeech.SUCCESS or TextToSpeech.ERROR.

        if (status == TextToSpeech.SUCCESS) {

            if (null == mTexttoSpeak) {
                return;
            }
            Locale localeToCheck = null;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            if (sp != null) {
                String selectedLanguage = sp.getString("select_locale",
                        Utils.DEFAULT_LANG);
                localeToCheck = Utils.checkLocal(getApplicationContext(),
                        selectedLanguage, mTexttoSpeak);
            }

            // Starts below every availability level, so a thrown check falls into the unavailable
            // branch.
            int result = -1;
            try {
                result = mTexttoSpeak.isLanguageAvailable(localeToCheck);
            } catch (Exception e) {
            }

            // isLanguageAvailable returns 0 or more when the language, or also its country or
            // variant, is installed; negative results mean the language is missing or unsupported.
            if (result >= TextToSpeech.LANG_AVAILABLE) {
                try {
                    if (localeToCheck == null) {

                        mTexttoSpeak.setLanguage(Locale.US);
                    } else {

                        mTexttoSpeak.setLanguage(localeToCheck);

                    }
                } catch (Exception ex) {

                    mTexttoSpeak.setLanguage(Locale.US);
                }
            } else {
                // For a locale the engine lacks, a notification naming the language and country is
                // posted 2 seconds later, and speech still goes ahead with the engine's current
                // language.
                if (localeToCheck != null) {
                    mCountry = localeToCheck.getDisplayLanguage(localeToCheck)
                            + " (" + localeToCheck.getDisplayCountry() + ")";
                    mHandler.sendEmptyMessageDelayed(NOTI, 2000);
                }

            }
            // The utterance id set here is overwritten with "Done" in playMsg before the main
            // message is spoken.
            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
                    AudioManager.STREAM_MUSIC + "");
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                    "smartannnouncer23057");
            mHandler.sendEmptyMessageDelayed(SPEAK, mIntialDelay);
        } else {
            // An engine that failed to start says nothing, so this message ends as a skipped one.
            stopPlayMsg();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Unregisters the accelerometer listener under the same condition sayHello used to register
     * it, then leaves the foreground and stops the service.
     */
    private void stopSellfSer() {

        try {
            if (mAccelerometerPresent && mTurntoMute && mSensorManager != null) {
                mSensorManager.unregisterListener(accelerometerListener);
            }

        } catch (Exception e) {

        }
        stopForeground(true);
        stopSelf();
    }

    /**
     * Created on the thread that builds the service, so its messages run there; SPEAK starts
     * playback and NOTI posts the missing-language notification.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SPEAK:
                    sayHello();
                    break;

                case NOTI:
                    Utils.createNotification(mContext, mCountry, true);
                    break;

            }
            return true;
        }
    });

    /**
     * Runs once per engine start. It reads the device state and settings, may stop early, then
     * sets volume, pitch and rate, builds the text and hands over to mHandlerSpeak.
     */
    @SuppressWarnings("deprecation")
    private void sayHello() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensors = mSensorManager
                .getSensorList(Sensor.TYPE_ACCELEROMETER);
        // The first accelerometer found is the one used for the face-down check.
        if (sensors.size() > 0) {
            mAccelerometerPresent = true;
            mAccelerometerSensor = sensors.get(0);
        }

        mRepeatCount = 0;
        mRepeatNo = 0;

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mResetVol = false;

        boolean isInSilentMode = false;
        boolean isInNormalMode = false;
        boolean isInVibrateMode = false;
        boolean play_in_silent = false;
        boolean play_in_vibrate = false;
        boolean play_in_normal = false;

        // Any ringer mode other than these three leaves all three flags false, so canSpeak ends up
        // false and the service stops.
        switch (mAudioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:

                isInSilentMode = true;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:

                isInVibrateMode = true;
                break;
            case AudioManager.RINGER_MODE_NORMAL:

                isInNormalMode = true;
                break;
        }
        sp = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());
        if (sp != null) {
            play_in_silent = sp.getBoolean("play_silent", true);
            play_in_vibrate = sp.getBoolean("play_vibrate", true);
            play_in_normal = sp.getBoolean("play_Normal", true);
            mTurntoMute = sp.getBoolean("turn_over_to_mute", true);
            playheadphone = sp.getBoolean("only_on_headphones", false);
            readContent = sp.getBoolean("speak_app_content", true);
        }

        boolean isHeadPhone = mAudioManager.isWiredHeadsetOn();

        // With the headphones-only setting on and no wired headset plugged in, nothing is spoken.
        if (playheadphone && !isHeadPhone) {
            stopSellfSer();
            return;
        }

        if (mAccelerometerPresent && mTurntoMute) {
            mSensorManager.registerListener(accelerometerListener,
                    mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // Speech goes ahead if the current ringer mode has its setting on; for example, vibrate
        // mode with play_vibrate off stops the service.
        boolean canSpeak = isInSilentMode && play_in_silent;
        if (canSpeak != true) {
            canSpeak = isInVibrateMode && play_in_vibrate;
        }
        if (canSpeak != true) {
            canSpeak = isInNormalMode && play_in_normal;
        }

        if (canSpeak == false) {
            stopSellfSer();
            return;
        }
        mSharePref = SharedPreference.GetInstance(getApplicationContext());
        if (mSharePref == null) {
            stopSellfSer();
            return;
        }
        mSpeechRateData = mSharePref.getSettingsStringDefault(SPEECH_RATE, "10");
        mVolumeData = mSharePref.getSettingsStringDefault(CHANGE_VOLUME_DATA, "10");
        mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE, "10");
        mRepeatNumData = mSharePref.getSettingsStringDefault("repeat_app_num", "1");
        mRepeatDelay = mSharePref.getSettingsStringDefault("middle_app_interval", "1000");

        int volume = 0;
        try {
            // Stored values are tenths: a pitch of "15" becomes 1.5 and a rate of "10" becomes
            // 1.0, the engine's normal rate. The volume is used unscaled as the music stream
            // index.
            mSpeechPitchInt = Float.valueOf(mSpeechPitchData.trim());
            mSpeechPitchInt = mSpeechPitchInt / 10;
            mSpeechRateInt = Float.valueOf(mSpeechRateData.trim());
            mSpeechRateInt = mSpeechRateInt / 10;
            mRepeatNo = Integer.parseInt(mRepeatNumData.trim());
            mRepeatDelayData = Integer.parseInt(mRepeatDelay.trim());
            volume = Integer.parseInt(mVolumeData);
        } catch (NumberFormatException e) {
            mSpeechPitchInt = 1;
            mSpeechRateInt = 1;
            volume = 10;
            mRepeatNo = 1;
            mRepeatDelayData = 1000;
        }
        try {
            // The music volume is saved before it is first changed so that onDestroy can restore
            // it; a later message of the same run keeps it. mResetVol is true only if both calls
            // succeeded.
            if (mOriginalVolume < 0) {
                mOriginalVolume = mAudioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
            }

            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    volume, 0);

            mResetVol = true;
        } catch (Exception e) {

            mResetVol = false;
        }
        // Pitch and rate apply to everything queued afterwards on this engine, including repeats.
        mTexttoSpeak.setPitch(mSpeechPitchInt);
        mTexttoSpeak.setSpeechRate(mSpeechRateInt);

        String langCode = Utils.strFromLocale(mSelectedLang);
        String contentText = getString(Helper.getContentMessage(langCode));

        if (contentText == null) {
            contentText = getString(R.string.msg_is_en);
        }

        // The localized prefix is added only when the text does not already start with it, so the
        // prefix is never doubled.
        if (mTextMessage == null || !mTextMessage.startsWith(contentText)) {
            mTextMessage = contentText + " " + mTextMessage;
        }
        // midmsg is the localized word placed between the app name and the ticker text in playMsg.
        midmsg = getString(Helper.getMidMsg(langCode));

        if (midmsg == null) {
            midmsg = getString(R.string.app_middle_msg_en);
        }
        // Starts the first play; each later play is posted from the completion listener below.
        mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);
        // Before API 15 only the older completion listener exists, and it applies the same repeat
        // rule as onDone.
        if (Utils.SDK_VERSION < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mTexttoSpeak
                    .setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

                        @Override
                        public void onUtteranceCompleted(String utteranceId) {
                            if (utteranceId != null && utteranceId.equals("Done")) {

                                // Worked case with two plays: after the first, count 1 differs
                                // from 2, so another SPEAK_MSG is posted after the delay; after
                                // the second, the counts match and the message is finished.
                                if (mRepeatCount == mRepeatNo) {
                                    mMessageCount--;
                                    if (mMessageCount <= 0) {
                                        stopSellfSer();
                                    }
                                } else {
                                    mHandlerSpeak.sendEmptyMessageDelayed(
                                            SPEAK_MSG, mRepeatDelayData);
                                }
                            }
                        }
                    });
        }

        if (Utils.SDK_VERSION >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mTexttoSpeak
                    .setOnUtteranceProgressListener(new UtteranceProgressListener() {

                        @Override
                        public void onStart(String utteranceId) {

                        }

                        @Override
                        public void onError(String utteranceId) {

                        }

                        @Override
                        public void onDone(String utteranceId) {
                            // Only the main message carries the "Done" id; the ticker line and the
                            // pause are queued without params, so their completion never reaches
                            // the repeat logic.
                            if (utteranceId != null && utteranceId.equals("Done")) {

                                if (mRepeatCount == mRepeatNo) {
                                    mMessageCount--;
                                    if (mMessageCount <= 0) {
                                        stopSellfSer();
                                    }
                                } else {
                                    mHandlerSpeak.sendEmptyMessageDelayed(
                                            SPEAK_MSG, mRepeatDelayData);
                                }
                            }
                        }
                    });
        }

    }

    /**
     * Each SPEAK_MSG plays once more until mRepeatCount reaches mRepeatNo; with a repeat setting
     * of 0 the first message goes straight to stopPlayMsg and nothing is spoken.
     */
    Handler mHandlerSpeak = new Handler(new Handler.Callback() {

        @SuppressWarnings("deprecation")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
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

    /**
     * Ends one message without further plays: it takes it off the count and stops the service when
     * no accepted request remains.
     */
    protected void stopPlayMsg() {
        if (mHandler != null) {
            mHandler.removeMessages(SPEAK_MSG);
            mMessageCount--;
            if (mMessageCount <= 0) {
                stopSellfSer();
            }
        }
    }

    /**
     * Speaks one play of the current message, flushing anything still queued, and increments the
     * play count first so the repeat checks see this play.
     */
    protected void playMsg() {
        mRepeatCount++;
        // On its first play, the same text from the same app as the last spoken message is
        // skipped and ends as a spoken message does; its own repeats are all spoken. The fields
        // are static, so this holds across service instances.
        if (mRepeatCount == 1 && preMsg != null && preMsg.equals(mTextMessage)) {

            if (prePkgName != null && prePkgName.equals(mPackageName)) {
                stopPlayMsg();
                return;
            }

        }
        preMsg = mTextMessage;
        prePkgName = mPackageName;

        // Tags the main message with "Done" so that its completion, and only its, triggers the
        // repeat logic.
        if (params != null) {
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
        }

        // With ticker text, an intro line is spoken first and replaces the queue, followed by a
        // 400 ms pause; the main message is queued after both.
        if (mTickerMessage != null) {
            String localSpeakMsg = "";

            // For a language setting containing hi_IN, the order is reversed: ticker text, then
            // the middle word, then the app name.
            if (mSelectedLang != null && mSelectedLang.contains("hi_IN")) {
                localSpeakMsg = mTickerMessage + " " + midmsg + " " + mPackageName;
            } else {
                localSpeakMsg = mPackageName + " " + midmsg + " " + mTickerMessage;
            }

            mTexttoSpeak.speak(localSpeakMsg, TextToSpeech.QUEUE_FLUSH, null);

            // Uses the older silence call up to API 21 and the newer one above that; both add 400
            // ms of silence to the queue.
            if (Utils.SDK_VERSION <= Build.VERSION_CODES.LOLLIPOP) {
                mTexttoSpeak.playSilence(400, TextToSpeech.QUEUE_ADD, null);
            } else {
                mTexttoSpeak.playSilentUtterance(400,
                        TextToSpeech.QUEUE_ADD, null);
            }

        }
        // With content reading off, the text is emptied, but it is still queued with the "Done"
        // params.
        if (!readContent)
            mTextMessage = "";

        mTexttoSpeak.speak(mTextMessage, TextToSpeech.QUEUE_ADD, params);

    }

    /**
     * Registered only when a sensor exists and the turn-over-to-mute setting is on.
     */
    private SensorEventListener accelerometerListener = new SensorEventListener() {

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {

            // values[2] is the z-axis acceleration in m/s²; lying face down reads close to minus
            // gravity (about -9.8), so -8 or below counts as face down.
            int orientation = (int) event.values[2];

            // Device turned face down: stop speaking
            if (orientation <= -8) {
                // Speech is flushed and the engine is released before the service stops, so
                // turning the device over cuts off the message at once.
                if (null != mTexttoSpeak) {
                    mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
                    mTexttoSpeak.stop();
                    mTexttoSpeak.shutdown();
                }
                stopSellfSer();
            }

        }
    };

}
