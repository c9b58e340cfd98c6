/*
 * Reads an incoming text message aloud from a foreground service. onStartCommand checks the stored
 * switches and starts a TextToSpeech engine; onInit picks the language and posts a delayed SPEAK
 * message; sayHello then applies the ringer, headphone, volume, pitch and rate settings and queues
 * the sender, and optionally the body, in order. Completion of the utterance tagged "Done" calls
 * exitSer, which clears the "annoucer_sms" flag and stops the service. onDestroy then restores the
 * saved music volume and shuts the engine down. A face-down flip seen by the accelerometer, or an
 * intent carrying "shut", ends the speech early.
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
import mivovik.androidapps.smart.helper.ContactChecker;
import mivovik.proapp.teryime.smartannoucer.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Started only, never bound. Each start carries the sender in the "notificationTicker" extra and
 * the body in "messagetoplay".
 */
public class CallAnnoucerSMSSer extends Service implements TextToSpeech.OnInitListener {

    public Context mContext = null;

    /**
     * Sender from the "notificationTicker" extra. sayHello speaks it as a name, or spells it out
     * character by character.
     */
    public String phoneNumber;
    /**
     * The id of the foreground notification posted in startForegroundService.
     */
    private static final int ID_SERVICE = 12;
    /**
     * Message text from the "messagetoplay" extra. It is spoken only when "speak_sms_content" is
     * on.
     */
    private String mMessageBody;
    private SensorEventListener accelerometerListener;
    private Sensor mAccelerometerSensor;
    /**
     * Set by sayHello when the sensor list holds an accelerometer. exitSer and the shut path
     * unregister the flip listener only when this is true.
     */
    private boolean mAccelerometerPresent;
    private SensorManager mSensorManager;
    private SharedPreference mSharePref;
    private SharedPreferences sp;
    private String mCountry;

    /**
     * Keys of settings that sayHello reads. The first three hold numbers stored as strings in
     * SharedPreference; TURN_TO_MUTE is a boolean in the default preferences.
     */
    public final String CHANGE_VOLUME_DATA = "volume_settings";
    public final String PITCH_RATE = "speech_pitch_key";
    public final String SPEECH_RATE = "speech_rate_key";
    public final String REPEAT_NUM = "repeat_num";
    public final String TURN_TO_MUTE = "turn_over_to_mute";

    private AudioManager mAudioManager;
    private boolean mResetVol;
    /**
     * Music stream volume from before this service changed it. -1 means not yet saved, so only the
     * first change records it.
     */
    private int mOriginalVolume = -1;
    private boolean playheadphone;
    private String mVolumeData;
    private String mSpeechRateData;
    private String mSpeechPitchData;
    private float mSpeechPitchInt;
    private float mSpeechRateInt;
    private String mName;
    private boolean mTurntoMute;
    private String mSelectedLang;
    /**
     * Delay in milliseconds between the engine being ready and the SPEAK message, taken from
     * "start_interval_sms".
     */
    private int mIntialDelay;
    /**
     * Static, so it is not tied to one instance: the shut path and the flip listener stop
     * whichever engine was created last.
     */
    private static TextToSpeech mTexttoSpeak;
    /**
     * Shared speak parameters, holding the stream and the utterance id. The id becomes "Done" just
     * before the utterance that should end the service.
     */
    HashMap<String, String> params = new HashMap<String, String>();

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(NotificationManager notificationManager, String channelName) {
        String channelId = "smart_sms_channelid_all";
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    /**
     * Posts the ongoing notification and enters the foreground. Below Android O no channel exists,
     * so the empty id is passed, and NotificationCompat ignores it there.
     */
    private void startForegroundService(String title, String channelName) {
        NotificationManager notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(notificationManager, channelName);
        }
        startForeground(ID_SERVICE, new NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setSmallIcon(R.drawable.speech_rate)
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {

        try {
            mContext = this.getApplicationContext();
            // The service goes foreground before any branch can stop it, so even a null intent or
            // a disabled setting passes through startForeground.
            startForegroundService(mContext.getResources().getString(R.string.app_name), mContext.getResources().getString(R.string.sms_anouce));
            // A null intent has nothing to announce, so the notification is dropped and the
            // service stops.
            if (intent == null) {
                stopForeground(true);
                stopSelf();
                return START_NOT_STICKY;
            }

            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

            Helper.getInstance();
            mSharePref = SharedPreference.GetInstance(this.getApplicationContext());
            mSelectedLang = mSharePref.getSettingsStringDefault("select_locale", Utils.DEFAULT_LANG);

            String from = intent.getStringExtra("android.calling.shut");

            // A "shut" request silences and releases the current engine, clears the flag and ends
            // the service without queuing new speech.
            if (from != null && from.equals("shut")) {


                if (mTexttoSpeak != null) {
                    // The empty QUEUE_FLUSH utterance drops everything queued, and then stop and
                    // shutdown release the engine.
                    mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);
                    mTexttoSpeak.stop();
                    mTexttoSpeak.shutdown();
                }

                if (mSharePref != null) {
                    mSharePref.saveSettingsBoolean("annoucer_sms", false);
                }

                if (mAccelerometerPresent && mSensorManager != null)
                    mSensorManager.unregisterListener(accelerometerListener);

                exitSer();
                return START_NOT_STICKY;
            }

            // The master switch defaults to on; only an explicit false stops the announcement
            // here.
            if (sp != null && !sp.getBoolean("global_enable", true)) {
                exitSer();
                return START_NOT_STICKY;
            }

            // Marks an SMS announcement as in progress. Every exit through exitSer or onDestroy
            // sets it back to false.
            if (mSharePref != null) {
                mSharePref.saveSettingsBoolean("annoucer_sms", true);
            }

            // When the stored "annoucer_call" flag is true, the SMS announcement gives way and the
            // service ends at once.
            if (mSharePref != null && mSharePref.getSettingsBoolean("annoucer_call")) {
                exitSer();
                return START_NOT_STICKY;
            }

            if (sp == null) {
                exitSer();
                return START_NOT_STICKY;
            }

            // For example, "1500" gives a 1500 ms wait before speaking, while a value such as
            // "1.5" fails to parse and falls back to 500.
            String startInterval = sp.getString("start_interval_sms", "500");
            if (startInterval != null) {
                try {
                    mIntialDelay = Integer.parseInt(startInterval);
                } catch (Exception e) {
                    mIntialDelay = 500;
                }
            }

            // Checked here as well as in sayHello, so a disabled setting stops the service before
            // any engine is created.
            Boolean smsEnabled = sp.getBoolean("enable_tts_sms_settings", true);
            if (!smsEnabled) {
                exitSer();
                return START_NOT_STICKY;
            }
            // The engine starts asynchronously and reports through onInit. sayHello, which reads
            // the two extras below, runs only after onInit posts SPEAK with its delay.
            mTexttoSpeak = new TextToSpeech(mContext, this);
            phoneNumber = intent.getStringExtra("notificationTicker");
            mMessageBody = intent.getStringExtra("messagetoplay");


        } catch (Exception e) {

        }
        // With START_NOT_STICKY, the system does not restart the service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        try {
            // Restores only when sayHello actually changed the volume, putting back the level
            // saved before the first change.
            if (mResetVol && mAudioManager != null) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume, 0);
            }
        } catch (Exception e) {

        }
        // A message still waiting for its speech is dropped with the service.
        mHandler.removeMessages(SPEAK);

        // Flushes the queue and releases the engine, so speech does not continue after the service
        // is gone.
        if (mTexttoSpeak != null) {
            mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
            mTexttoSpeak.stop();
            mTexttoSpeak.shutdown();
        }

        if (mSharePref != null) {
            mSharePref.saveSettingsBoolean("annoucer_sms", false);
        }
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Message codes for mHandler: SPEAK runs sayHello, and NOTI posts the missing-language
     * notification.
     */
    protected static final int SPEAK = 100;
    protected static final int NOTI = 300;

    /**
     * Built without an explicit looper, so it uses the looper of the thread that constructs the
     * service. Returning true marks each message as handled.
     */
    Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SPEAK: {
                    sayHello();
                    break;
                }
                case NOTI: {
                    // mCountry is filled in by onInit before this message is posted.
                    Utils.createNotification(mContext, mCountry, true);
                    break;
                }
            }
            return true;
        }
    });

    @Override
    public void onInit(int status) {

        // Only a successful engine start goes on to choose a language and schedule speech; any
        // other status ends the service.
        if (status == TextToSpeech.SUCCESS) {
            try {

                if (mTexttoSpeak == null)
                    return;

                Locale locale = null;
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                if (sp != null) {
                    String selectedLanguage = sp.getString("select_locale", Utils.DEFAULT_LANG);
                    // Utils.checkLocal turns the stored setting into a Locale for this engine. It
                    // may return null, in which case US English is used below.
                    locale = Utils.checkLocal(getApplicationContext(), selectedLanguage, mTexttoSpeak);
                }

                int availability;
                try {
                    availability = mTexttoSpeak.isLanguageAvailable(locale);
                } catch (Exception e) {
                    //Just in case isLangAvailable raises an Exception set availability to TextToSpeech.LANG_MISSING_DATA
                    availability = TextToSpeech.LANG_MISSING_DATA;
                }

                // LANG_AVAILABLE is 0 and the country-level results are higher, so any
                // non-negative result means the language can be spoken. The negative missing-data
                // and not-supported results take the else branch.
                if (availability >= TextToSpeech.LANG_AVAILABLE) {
                    try {
                        if (locale == null)
                            mTexttoSpeak.setLanguage(Locale.US);
                        else
                            mTexttoSpeak.setLanguage(locale);
                    } catch (Exception e) {
                        // If setting the chosen locale throws, US English is set instead.
                        mTexttoSpeak.setLanguage(Locale.US);
                    }
                } else {
                    // The engine keeps its default language, and two seconds later a notification
                    // names the missing one. For example, Locale.FRANCE gives "français (France)".
                    if (locale != null) {
                        mCountry = locale.getDisplayLanguage(locale) + " (" + locale.getDisplayCountry() + ")";
                        mHandler.sendEmptyMessageDelayed(NOTI, 2000);
                    }
                }

                // Speech goes to the default stream, which is the music stream whose volume
                // sayHello sets.
                params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(TextToSpeech.Engine.DEFAULT_STREAM) + "");
                // sayHello replaces this id before anything is spoken.
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "smartAnnouncer".hashCode() + "");
                // sayHello runs after the configured delay, which is 500 ms by default.
                mHandler.sendEmptyMessageDelayed(SPEAK, mIntialDelay);

            } catch (Exception e) {
            }
        } else {
            // An engine that failed to start will say nothing, so no "Done" comes to end the service.
            exitSer();
        }
    }

    /**
     * Decides whether and how to announce the message, then queues every utterance with QUEUE_ADD
     * so they play in order. The utterance tagged "Done" is queued last, and its completion ends
     * the service. Each early return goes through exitSer.
     */
    private void sayHello() {

        try {

            sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            boolean play_silent;
            boolean play_vibrate;
            boolean play_Normal = false, enable_tts_sms_settings, alert_contacts_numbers_sum;

            // Only the first accelerometer in the list is used.
            List<Sensor> list = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (list.size() > 0) {
                mAccelerometerPresent = true;
                mAccelerometerSensor = list.get(0);
            }


            // The spoken intro phrase and the label read before the body are both chosen by the
            // selected language. A non-empty "start_text_sms" setting replaces the intro.
            String defaultText = getString(Helper.getSmsMessage(Utils.strFromLocale(mSelectedLang)));
            int defaultContent = Helper.getContentMessage(Utils.strFromLocale(mSelectedLang));

            if (mSharePref != null) {
                String customText = mSharePref.getSettingsStringDefault("start_text_sms", defaultText);

                if (customText != null && customText.length() > 0)
                    defaultText = customText;

            }

            // Falls back to the msg_is_en string when no label text is found.
            String contentText = getString(defaultContent);
            if (contentText == null)
                contentText = getString(R.string.msg_is_en);

            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mResetVol = false;

            final int ringermode = mAudioManager.getRingerMode();


            boolean isWired;

            // With no preferences every switch is off, so the enable check below stops the
            // service.
            if (sp != null) {
                enable_tts_sms_settings = sp.getBoolean("enable_tts_sms_settings", true);
                play_silent = sp.getBoolean("play_silent", true);
                play_vibrate = sp.getBoolean("play_vibrate", true);
                play_Normal = sp.getBoolean("play_Normal", true);
                alert_contacts_numbers_sum = sp.getBoolean("alert_contacts_numbers_sum", false);
                mTurntoMute = sp.getBoolean(TURN_TO_MUTE, true);

                playheadphone = sp.getBoolean("only_on_headphones", false);
            } else {
                play_silent = false;

                play_vibrate = false;
                play_Normal = false;
                enable_tts_sms_settings = false;
                alert_contacts_numbers_sum = false;
            }


            isWired = mAudioManager.isWiredHeadsetOn();

            // With "only_on_headphones" on, nothing is spoken unless a wired headset is plugged
            // in.
            if (playheadphone && !isWired) {

                exitSer();
                return;
            }


            // The flip-to-silence listener is registered only when "turn_over_to_mute" is on. Each
            // later exit unregisters it again through exitSer.
            if (mAccelerometerPresent) {
                if (mTurntoMute)
                    mSensorManager.registerListener(accelerometerListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }


            if (!enable_tts_sms_settings) {

                exitSer();
                return;
            }

            // Speech is allowed only when the switch for the current ringer mode is on. For
            // example, vibrate mode with "play_vibrate" off ends the service.
            boolean canSpeak = (ringermode == AudioManager.RINGER_MODE_SILENT && play_silent);
            if (!canSpeak)
                canSpeak = ringermode == AudioManager.RINGER_MODE_VIBRATE && play_vibrate;

            if (!canSpeak)
                canSpeak = ringermode == AudioManager.RINGER_MODE_NORMAL && play_Normal;

            if (!canSpeak) {

                exitSer();
                return;
            }

            mSharePref = SharedPreference.GetInstance(this.getApplicationContext());
            if (mSharePref == null) {
                exitSer();
                return;
            }

            // Rate and pitch are stored in tenths, so "10" gives 1.0 and "15" gives 1.5. The
            // volume value is an absolute music-stream level.
            mSpeechRateData = mSharePref.getSettingsStringDefault(SPEECH_RATE, "10");
            mVolumeData = mSharePref.getSettingsStringDefault(CHANGE_VOLUME_DATA, "10");
            mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE, "10");

            int vol;
            try {

                mSpeechPitchInt = Float.valueOf(mSpeechPitchData.trim());

                mSpeechPitchInt = mSpeechPitchInt / 10;

                mSpeechRateInt = Float.valueOf(mSpeechRateData.trim());

                mSpeechRateInt = mSpeechRateInt / 10;

                vol = Integer.parseInt(mVolumeData);

            } catch (NumberFormatException e) {
                // A bad value in any one of the three resets all three, to normal pitch, normal
                // rate and level 10.
                mSpeechPitchInt = 1f;
                mSpeechRateInt = 1f;
                vol = 10;
            }

            try {
                // The prior volume is saved first so onDestroy can restore it; a later message of
                // the same run keeps it. mResetVol is set only after the new volume has been applied.
                if (mOriginalVolume < 0)
                    mOriginalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
                mResetVol = true;
            } catch (Exception e) {
                mResetVol = false;
            }


            // Only a sender that is no usable phone number is spoken as a name. Otherwise
            // mName stays null and the number is read out character by character below.
            boolean isUnusablePhoneNumber = ContactChecker.isUnusablePhoneNumber(phoneNumber);
            if (isUnusablePhoneNumber)
                mName = phoneNumber;

            else
                mName = null;
            // A missing sender ends the service, because the spelling loops below need a number.
            if (phoneNumber == null) {
                exitSer();
                return;
            }

            // Pitch and rate apply to every utterance queued after this point.
            mTexttoSpeak.setPitch(mSpeechPitchInt);
            mTexttoSpeak.setSpeechRate(mSpeechRateInt);
            //Stop the service once the last utterance is done
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                // Engines older than API 15 use the older completion listener, and newer ones use
                // the progress listener. Both end the service only for the "Done" id, so earlier
                // utterances finish without effect.
                mTexttoSpeak.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {

                    @Override
                    public void onUtteranceCompleted(String utteranceId) {
                        if (utteranceId != null && utteranceId.equals("Done")) {
                            if (mSharePref != null) {
                                mSharePref.saveSettingsBoolean("annoucer_sms", false);
                            }
                            exitSer();
                        }
                    }
                });
            } else {
                mTexttoSpeak.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onError(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                        if (utteranceId != null && utteranceId.equals("Done")) {
                            if (mSharePref != null) {
                                mSharePref.saveSettingsBoolean("annoucer_sms", false);
                            }
                            exitSer();
                        }
                    }
                });
            }


            // When this is true, the body follows the sender and the "Done" tag moves onto the
            // body utterance.
            boolean speakContent = sp.getBoolean("speak_sms_content", false);

            // Earlier utterances share params, so the id is first set to something other than
            // "Done" to keep them from ending the service.
            if (params != null)
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "asdfjh");

            String txt;
            // eng is true for any selected language except one containing "hi_IN", and a null
            // language makes it false. When true the intro comes before the sender; otherwise it
            // comes after.
            boolean eng = (mSelectedLang != null && !mSelectedLang.contains("hi_IN"));
            // The loop makes a single pass with repeatTTS set to 0, so each repeatTTS + 1 == 1
            // test holds.
            for (int repeatTTS = 0; repeatTTS < 1; repeatTTS++) {


                // Without the body, the sender utterance is the last one queued, so it carries
                // "Done".
                if (repeatTTS + 1 == 1) {
                    if (params != null && !speakContent)
                        //Tag the last utterance so the listener can stop the service
                        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                }

                // With "alert_contacts_numbers_sum" on, only senders that are names are announced,
                // and bare numbers are never read out.
                if (alert_contacts_numbers_sum) {
                    if (mName != null) {
                        if (eng) {


                            String name = mName.toLowerCase(Locale.ENGLISH);
                            // For example, an intro "New message from" and the sender "INFO" give
                            // "New message from info".
                            txt = name == null ? defaultText + " " + mName : defaultText + " " + name;
                            mTexttoSpeak.speak(txt, TextToSpeech.QUEUE_ADD, params);

                        } else {
                            // Here the name keeps its case and comes first, followed by the intro.
                            txt = mName + " " + defaultText;
                            mTexttoSpeak.speak(txt, TextToSpeech.QUEUE_ADD, params);

                        }
                    } else if (!speakContent) {
                        // Nothing is spoken, so no "Done" comes to end the service.
                        exitSer();
                    }

                } else {

                    if (mName != null) {
                        if (eng) {

                            String name = mName.toLowerCase(Locale.ENGLISH);
                            txt = name == null ? defaultText + " " + mName : defaultText + " " + name;
                            mTexttoSpeak.speak(txt, TextToSpeech.QUEUE_ADD, params);

                        } else {
                            txt = mName + " " + defaultText;
                            mTexttoSpeak.speak(txt, TextToSpeech.QUEUE_ADD, params);

                        }

                    } else {

                        // The intro is queued without params, so it carries no id. The number is
                        // then spelled one character per utterance, so "+12" queues the intro,
                        // then "+", "1" and "2".
                        if (eng) {
                            mTexttoSpeak.speak(defaultText, TextToSpeech.QUEUE_ADD, null);
                            int len = phoneNumber.length();

                            for (int i = 0; i < len; i++) {
                                char character = phoneNumber.charAt(i);

                                txt = "" + character;
                                // Only the last character carries params, so "Done" comes after the whole number.
                                mTexttoSpeak.speak(txt, TextToSpeech.QUEUE_ADD, i + 1 == len ? params : null);
                            }

                        } else {

                            // Minus and plus signs are skipped, and the intro comes after the
                            // digits carrying params. For example, "+1-2" queues "1", "2" and then
                            // the intro.
                            int len = phoneNumber.length();

                            for (int i = 0; i < len; i++) {

                                {
                                    char character = phoneNumber.charAt(i);

                                    if (character != '-' && character != '+') {

                                        txt = "" + character;
                                        mTexttoSpeak.speak(txt, TextToSpeech.QUEUE_ADD, null);

                                    }
                                }

                            }

                            mTexttoSpeak.speak(defaultText, TextToSpeech.QUEUE_ADD, params);

                        }
                    }

                }

                // The body is preceded by 800 ms of silence and the label text. playSilence serves
                // engines before Lollipop, and playSilentUtterance serves the rest.
                if (speakContent) {
                    if (Utils.SDK_VERSION < Build.VERSION_CODES.LOLLIPOP) {
                        mTexttoSpeak.playSilence(800, TextToSpeech.QUEUE_ADD, null);
                    } else
                        mTexttoSpeak.playSilentUtterance(800, TextToSpeech.QUEUE_ADD, null);

                    mTexttoSpeak.speak(contentText, TextToSpeech.QUEUE_ADD, null);

                    String content = mMessageBody.toLowerCase(Locale.ENGLISH);
                    content = content == null ? mMessageBody : content;

                    // The "Done" tag is set just before the body, so the service ends after the
                    // body has been spoken.
                    if (repeatTTS + 1 == 1) {
                        if (params != null)
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "Done");
                    }


                    mTexttoSpeak.speak(content, TextToSpeech.QUEUE_ADD, params);

                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Ends the announcement by clearing the flag, no longer listening for flips, and stopping the
     * service. onDestroy then restores the volume and releases the engine.
     */
    private void exitSer() {

        if (mSharePref != null) {
            mSharePref.saveSettingsBoolean("annoucer_sms", false);
        }

        try {
            // Unregistering is attempted only after sayHello has found an accelerometer, and any
            // failure is ignored.
            if (mAccelerometerPresent && mSensorManager != null)
                mSensorManager.unregisterListener(accelerometerListener);
        } catch (Exception e) {
        }

        stopForeground(true);
        stopSelf();
    }

    {
        // Built in the instance initializer, so the listener exists before sayHello registers it.
        accelerometerListener = new SensorEventListener() {
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }

            public void onSensorChanged(SensorEvent event) {
                // values[2] is the z axis, which reads about -9.8 when the device lies
                // screen-down. The int cast truncates toward zero, so -8.7 counts but -7.9 (cast
                // to -7) does not.
                int acceleration = (int) event.values[2];
                if (acceleration <= -8) {
                    // Shutting down the shared engine ends any queued speech, so no "Done" comes;
                    // exitSer then ends the service.
                    if (mTexttoSpeak != null) {
                        mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
                        mTexttoSpeak.stop();
                        mTexttoSpeak.shutdown();
                        if (mSharePref != null)
                            mSharePref.saveSettingsBoolean("annoucer_sms", false);
                        exitSer();
                    }
                }
            }
        };
    }

}
