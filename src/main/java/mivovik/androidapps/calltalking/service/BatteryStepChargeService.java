/*
 * Speaks battery events aloud through text-to-speech from a foreground service. onStartCommand
 * posts the notification, checks the global and call/SMS gating settings, reads the announce step
 * and registers mBatInfoReceiver for the battery actions enabled in settings. The receiver builds
 * the sentence in toanounce and, after mIntialDelay, posts SPEAK_MORE to mHandler. sayHello then
 * applies the ringer-mode, headphone, pitch, rate and volume settings and hands off to
 * mHandlerSpeak, which repeats playMsg through the utterance-completion callbacks. The static
 * engine is created on start and torn down by a shut request or onDestroy, which also restores the
 * saved music volume.
 */
package mivovik.androidapps.calltalking.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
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

/**
 * Implements OnInitListener so the TextToSpeech created in onStartCommand reports back here; the
 * language is chosen in onInit once the engine is ready.
 */
public class BatteryStepChargeService extends Service implements TextToSpeech.OnInitListener {

	/**
	 * Static, so one engine is shared by every instance in the process; it is set to null after
	 * shutdown, which is how onStartCommand and onInit tell that it is gone.
	 */
	private static TextToSpeech mTexttoSpeak;
	private String mSpeechRateData;
	private String mSpeechPitchData;
	private float mSpeechPitchInt;
	private float mSpeechRateInt;
	private String mVolumeData;
	/**
	 * -1 means the music volume has not been saved yet; sayHello stores it once and onDestroy puts
	 * it back.
	 */
	private int mOriginalVolume = -1;
	public final String CHANGE_VOLUME_DATA = "volume_settings";
	public final String PITCH_RATE = "speech_pitch_key";
	public final String SPEECH_RATE = "speech_rate_key";
	protected static final int SPEAK_MSG = 0;
	public final String TURN_TO_MUTE = "turn_over_to_mute";
	private SensorManager mSensorManager;
	private Sensor mAccelerometerSensor;
	private boolean mAccelerometerPresent;
	private boolean mTurntoMute;
	private boolean playheadphone;
	private AudioManager mAudioManager;
	long sms_recievedtime;

	/**
	 * Speech parameters passed to every speak call; onInit fills in the stream and a first
	 * utterance id, and playMsg replaces the id on each repeat.
	 */
	HashMap<String, String> params = new HashMap<String, String>();
	/**
	 * Both codes run sayHello on the service's main looper: SPEAK only applies the audio and
	 * speech settings, while SPEAK_MORE also starts the repeat loop that speaks toanounce.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SPEAK:
				sayHello(false);
				break;
			case SPEAK_MORE:
				sayHello(true);
				break;
			default:
				break;
			}
			return true;
		}
	});
	protected static final int SPEAK_MORE = 101;
	protected static final int SPEAK = 100;
	/**
	 * Delay in milliseconds between a battery event and its announcement.
	 */
	private int mIntialDelay = 1000;
	/**
	 * Text to speak, shared by the receiver and playMsg; playMsg reads it when it speaks, not when
	 * the event was queued, so a newer event's text replaces one still waiting out its delay.
	 */
	private String toanounce;
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
					// Level as a truncated percentage of scale: level 57 of scale 100 gives 57,
					// and level 120 of scale 200 gives 60.
					int batterylevel = (int) (((float) level / scale) * 100);
					// Speaks only on a multiple of the step, and only once per level: with a step
					// of 10, readings 61, 60, 60, 59 speak once, at the first 60, because
					// controlValue then holds 60.
					if (batterylevel % mAnnounceWhen == 0 && controlValue != batterylevel) {
						boolean annouer_call_value = mSharePref.getSettingsBoolean("annoucer_call");
						boolean annouer_sms_value = mSharePref.getSettingsBoolean("annoucer_sms");
						boolean can_anounce_in_call = sp.getBoolean("speak_in_call_bat", false);
						if (!sp.getBoolean("global_enable", true)) {
							return;
						}
						// Battery news is spoken when neither the call nor the SMS announcer is
						// on, or when speak_in_call_bat allows speaking alongside them; each
						// branch below repeats this test.
						if ((annouer_call_value == false && annouer_sms_value == false) || can_anounce_in_call == true) {
							toanounce = "" + batterylevel;
							// controlValue is set before the enable_batstep_tts check, so a level
							// counts as handled even when step speech is off.
							controlValue = batterylevel;
							if (sp.getBoolean("enable_batstep_tts", false)) {
								String speak_text_step_bat = mSharePref.getSettingsStringDefault("bat_step", "");
								// A missing or empty custom bat_step template falls back to the
								// bat_step_toanounce resource; either one is used as a format
								// string whose single argument is the level as text.
								if (speak_text_step_bat == null || (speak_text_step_bat != null && speak_text_step_bat.equals(""))) {
									toanounce = String.format(getApplicationContext().getResources().getString(R.string.bat_step_toanounce), "" + batterylevel);
								} else {
									toanounce = String.format(speak_text_step_bat, "" + batterylevel);
								}
							mHandler.sendEmptyMessageDelayed(SPEAK_MORE, mIntialDelay);
							}
						}
					}
				} else {
					// Every action other than ACTION_BATTERY_CHANGED lands here and is spoken only
					// when enable_bat_tts is on; per_bat, which adds the percent sentence,
					// defaults to true.
					boolean enable_mBatterySettins = sp.getBoolean("enable_bat_tts", false);
					boolean showpercent = sp.getBoolean("per_bat",true);
					if (enable_mBatterySettins) {
						if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {
							boolean annouer_call_value = mSharePref.getSettingsBoolean("annoucer_call");
							boolean annouer_sms_value = mSharePref.getSettingsBoolean("annoucer_sms");
							boolean can_anounce_in_call = sp.getBoolean("speak_in_call_bat", false);
							if (!sp.getBoolean("global_enable", true)) {
								return;
							}
							if ((annouer_call_value == false && annouer_sms_value == false) || can_anounce_in_call == true) {
								// Passing a null receiver only reads the current sticky battery
								// intent; nothing is registered, so nothing needs unregistering.
								Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
								int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
								int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
								int batterylevel = (int) (((float) level / scale) * 100);
								toanounce = "";
								if (showpercent) {
									String percent = "" + batterylevel;
									String speak_text_step_bat = mSharePref.getSettingsStringDefault("bat_step", "");
									String percenttemp = null;
									if (speak_text_step_bat == null || (speak_text_step_bat != null && speak_text_step_bat.equals(""))) {
										percenttemp = String.format(getApplicationContext().getResources().getString(R.string.bat_step_toanounce), percent);
									} else {
										percenttemp = String.format(speak_text_step_bat, percent);
									}
									// The disconnect text and the percent sentence are joined with
									// ". " here, while the connect branch below joins them with a
									// space.
									toanounce = mSharePref.getSettingsStringDefault("chg_dis", "") + ". " + percenttemp;
								} else {
									toanounce = mSharePref.getSettingsStringDefault("chg_dis", "");
								}
								mHandler.sendEmptyMessageDelayed(SPEAK_MORE, mIntialDelay);
							}
						} else if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
							boolean annouer_call_value = mSharePref.getSettingsBoolean("annoucer_call");
							boolean annouer_sms_value = mSharePref.getSettingsBoolean("annoucer_sms");
							boolean can_anounce_in_call = sp.getBoolean("speak_in_call_bat", false);
							if (!sp.getBoolean("global_enable", true)) {
								return;
							}
							if ((annouer_call_value == false && annouer_sms_value == false) || can_anounce_in_call == true) {
								// Low battery speaks only the stored bat_low text, without the
								// level.
								toanounce = mSharePref.getSettingsStringDefault("bat_low", "");
								mHandler.sendEmptyMessageDelayed(SPEAK_MORE, mIntialDelay);
							}
						} else if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
							boolean annouer_call_value = mSharePref.getSettingsBoolean("annoucer_call");
							boolean annouer_sms_value = mSharePref.getSettingsBoolean("annoucer_sms");
							boolean can_anounce_in_call = sp.getBoolean("speak_in_call_bat", false);
							if (!sp.getBoolean("global_enable", true)) {
								return;
							}
							if ((annouer_call_value == false && annouer_sms_value == false) || can_anounce_in_call == true) {
								Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
								int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
								int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
								// EXTRA_PLUGGED tells which kind of charger is attached, and that
								// picks which stored text is spoken.
								int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
								int batterylevel = (int) (((float) level / scale) * 100);
								toanounce = "";
								String percent = "" + batterylevel;
								String speak_text_step_bat = mSharePref.getSettingsStringDefault("bat_step", "");
								String percenttemp = null;
								if (speak_text_step_bat == null || (speak_text_step_bat != null && speak_text_step_bat.equals(""))) {
									percenttemp = String.format(getApplicationContext().getResources().getString(R.string.bat_step_toanounce), percent);
								} else {
									percenttemp = String.format(speak_text_step_bat, percent);
								}
								if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
									toanounce = mSharePref.getSettingsStringDefault("chg_con_ac", "");
									if(showpercent){
										toanounce = toanounce + " "+ percenttemp;
									}
								} else if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
									toanounce = mSharePref.getSettingsStringDefault("chg_con_usb", "");
									if(showpercent){
										toanounce = toanounce + " "+ percenttemp;
									}
								} else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
									toanounce = mSharePref.getSettingsStringDefault("chg_con_wr", "");
									if(showpercent){
										toanounce = toanounce + " "+ percenttemp;
									}
								}

								// The generic chg_con_chrg text is used when the plug type matched
								// none of the three cases, or when the chosen text was empty and
								// percent is off; with percent on, the appended sentence already
								// makes the string non-empty.
								if (toanounce == null || toanounce.isEmpty()) {
									toanounce = mSharePref.getSettingsStringDefault("chg_con_chrg", "");
									if(showpercent){
										toanounce = toanounce + " "+ percenttemp;
									}
								}
								mHandler.sendEmptyMessageDelayed(SPEAK_MORE, mIntialDelay);
							}
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Last level announced by a step. It is static, so it outlives a single service instance in
	 * the same process, and it starts at 0.
	 */
	private static int controlValue;
	private SharedPreference mSharePref;
	private int mRepeatNo;
	/**
	 * Announcement step in percent, parsed from when_annouce_bat in onStartCommand before the
	 * receiver is registered; the receiver takes the level modulo this value.
	 */
	private int mAnnounceWhen;
	public static Context mContext;
	private SensorEventListener accelerometerListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// Device turned face down: silence the current speech
			float z = event.values[2];
			// The cast truncates toward zero: -8.9 becomes -8 and mutes, while -7.9 becomes -7 and
			// does not. A phone lying flat face down reads about -9.8 on z.
			int zi = (int) z;
			if (zi <= -8) {
				if (mTexttoSpeak != null) {
					// The empty QUEUE_FLUSH speak drops anything still queued, then stop ends the
					// utterance in progress.
					mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
					mTexttoSpeak.stop();
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	/**
	 * Repeats spoken for the current announcement; playMsg raises it and stopPlayMsg sets it back
	 * to 0.
	 */
	private int mRepeatCount = 0;
	protected int mRepeatDelayData;
	/**
	 * True only after sayHello has saved the original volume and set its own, which is what lets
	 * onDestroy restore it.
	 */
	private boolean mResetVol;
	private SharedPreferences sp;
	private static final int ID_SERVICE = 112233;

	/**
	 * Drives the repeats: each SPEAK_MSG either speaks once more or, once mRepeatCount has reached
	 * mRepeatNo, resets the counter. With mRepeatNo 2 the sequence is play (count 1), onDone
	 * posts, play (count 2), onDone posts, reset to 0; with mRepeatNo 0 nothing is spoken.
	 */
	Handler mHandlerSpeak = new Handler(new Handler.Callback() {

		@SuppressWarnings("deprecation")
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == SPEAK_MSG) {
				if (mRepeatCount < mRepeatNo) {
					playMsg();
				} else {
					stopPlayMsg();
				}
			}
			return true;
		}
	});
	private IntentFilter filter;

	@RequiresApi(Build.VERSION_CODES.O)
	private String createNotificationChannel(NotificationManager notificationManager, String channelName){
		// A fixed id means repeated starts reuse one channel rather than adding new ones.
		String CHANNEL_ID = "smart_batann_channelid"; // The id of the channel.
		NotificationChannel chan = new NotificationChannel(CHANNEL_ID,
				channelName, NotificationManager.IMPORTANCE_DEFAULT);
		chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

		notificationManager.createNotificationChannel(chan);
		return CHANNEL_ID;
	}

	/**
	 * Below Android O no channel is created, and the empty id goes to the builder, where channels
	 * do not apply.
	 */
	private void startForegroundService(String channelName,String mTitle){
		NotificationManager notificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		String channelId ="";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelId = createNotificationChannel(notificationManager, channelName);
		}

		Notification notification =
				new NotificationCompat.Builder(this, channelId)
						.setOngoing(true)
						.setSmallIcon(R.drawable.battery_ann)
						.setContentTitle(mTitle)
						.setPriority(NotificationCompat.PRIORITY_DEFAULT)
						.setCategory(NotificationCompat.CATEGORY_SERVICE)
						.build();
		// The fixed ID_SERVICE id means each start replaces the same ongoing notification.
		startForeground(ID_SERVICE, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mContext = getApplicationContext();

		String channelName = mContext.getResources().getString(R.string.bat_step);
		String mTitle = mContext.getResources().getString(R.string.bat_sann);
		String contentText = mContext.getResources().getString(R.string.app_name);

		// Runs before every return below, so each start, even one that stops at once, has posted
		// the foreground notification first.
		startForegroundService(channelName,mTitle);

		// A null intent is what the system passes when it recreates a sticky service; this service
		// then stops instead of resuming.
		if(intent == null){
			stopForeground(true);
			stopSelf();
			return START_STICKY;
		}

		try {
			String shutRequest = intent.getStringExtra("android.step.shut");
			// A start whose android.step.shut extra equals "shut" tears everything down; clearing
			// filter makes the next normal start register the receiver from scratch.
			if (shutRequest != null && shutRequest.equals("shut")) {
				if (mTexttoSpeak != null) {
					mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);
					mTexttoSpeak.stop();
					mTexttoSpeak.shutdown();
					mTexttoSpeak = null;
				}
				filter = null;
				if (mAccelerometerPresent && mSensorManager != null) {
					mSensorManager.unregisterListener(accelerometerListener);
				}
				try {
					unregisterReceiver(mBatInfoReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				stopForeground(true);
				stopSelf();
				return START_STICKY;
			}
			if (mTexttoSpeak == null) {
				// mTexttoSpeak is static and lives as long as the service; a stop clears it, so the
				// next start makes a new one. onInit configures its language asynchronously.
				mTexttoSpeak = new TextToSpeech(mContext, this);
			}
			SharedPreferences mCommonSettingsPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
			mSharePref = SharedPreference.GetInstance(getApplicationContext());
			// The receiver reads sp, and the sticky battery broadcast reaches it at registration.
			sp = mCommonSettingsPreference;
			
			if (mCommonSettingsPreference == null || mSharePref == null) {
				return START_STICKY;
			}
			if ( mSharePref != null) { 
				boolean annouer_call_value = mSharePref.getSettingsBoolean("annoucer_call");
				boolean annouer_sms_value = mSharePref.getSettingsBoolean("annoucer_sms");
				boolean can_anounce_in_call = mCommonSettingsPreference.getBoolean("speak_in_call_bat", false);
				// These returns come before checkToAnnounce, so no receiver is registered on this
				// start and no battery event is spoken for it.
				if (!mCommonSettingsPreference.getBoolean("global_enable", true)) {
					return START_NOT_STICKY;
				}
				if (annouer_call_value == true || annouer_sms_value == true) {
					if (can_anounce_in_call == true) {
					} else {
						return START_NOT_STICKY;
						
					}
				}
			}
			// The default step is 10, and text that is not a whole number also falls back to 10; "
			// 5 " trims to 5 and announces at 5, 10, 15 and so on.
			String batStep = mSharePref.getSettingsStringDefault("when_annouce_bat", "10");
			try {
				mAnnounceWhen = Integer.parseInt(batStep.trim());
			} catch (NumberFormatException e) {
				mAnnounceWhen = 10;
				e.printStackTrace();
			}
			// Registers the receiver; the SPEAK message three seconds later runs sayHello to apply
			// the audio settings without speaking.
			checkToAnnounce(mCommonSettingsPreference);
			mHandler.sendEmptyMessageDelayed(SPEAK, 3000);
			return START_NOT_STICKY;
		} catch (Exception e) {
		}
		return START_NOT_STICKY;
	}

	/**
	 * A null filter means the receiver is not registered yet; otherwise it is unregistered and
	 * registered again, so a change to the enable settings takes effect. From Android O on, only
	 * the enabled actions are added, so with both settings off the filter is empty and nothing
	 * arrives. Below O, only ACTION_BATTERY_CHANGED is listened for.
	 */
	private void checkToAnnounce(SharedPreferences mCommonSettingsPreference) {
		if (filter == null) {
			filter = new IntentFilter();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (mCommonSettingsPreference.getBoolean("enable_batstep_tts", false)) {
					filter.addAction(Intent.ACTION_BATTERY_CHANGED);
				}
				if (mCommonSettingsPreference.getBoolean("enable_bat_tts",false)) {
					filter.addAction(Intent.ACTION_POWER_CONNECTED);
					filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
					filter.addAction(Intent.ACTION_BATTERY_LOW);
				}
			}else{
				filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			}

			registerReceiver(mBatInfoReceiver, filter);
		} else {
			try {
				unregisterReceiver(mBatInfoReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			filter = null;
			filter = new IntentFilter();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if (mCommonSettingsPreference.getBoolean("enable_batstep_tts", false)) {
					filter.addAction(Intent.ACTION_BATTERY_CHANGED);
				}
				if (mCommonSettingsPreference.getBoolean("enable_bat_tts", false)) {
					filter.addAction(Intent.ACTION_POWER_CONNECTED);
					filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
					filter.addAction(Intent.ACTION_BATTERY_LOW);
				}
			}else{
				filter.addAction(Intent.ACTION_BATTERY_CHANGED);
				
			}

			registerReceiver(mBatInfoReceiver, filter);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		try {
			// mResetVol becomes true only after sayHello has saved mOriginalVolume, so the restore
			// never writes the -1 sentinel.
			if (mResetVol) {
				if (mAudioManager != null) {
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOriginalVolume, 0);
				}
			}
		} catch (Exception e) {
		}
		if (mTexttoSpeak != null) {
			mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
			mTexttoSpeak.stop();
			mTexttoSpeak.shutdown();
			mTexttoSpeak = null;
		}
		if (mAccelerometerPresent && mSensorManager != null) {
			mSensorManager.unregisterListener(accelerometerListener);
		}
		try {
			// After the shut request the receiver is already gone and this throws.
			unregisterReceiver(mBatInfoReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			try {
				// A shut request can shut down and clear the engine before initialisation
				// finishes; then there is nothing to configure.
				if (mTexttoSpeak == null) {
					return;
				}
				int result = -1;
				Locale selectedLocale = null;
				SharedPreferences mCommonSettingsPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
				if (mCommonSettingsPreference != null) {
					String localeValue = mCommonSettingsPreference.getString("select_locale", Utils.DEFAULT_LANG);
					selectedLocale = Utils.checkLocal(getApplicationContext(), localeValue, mTexttoSpeak);
				}
				try {
					// Negative results mean the language is missing or unsupported; if the check
					// throws, result stays -1 and US English is used.
					result = mTexttoSpeak.isLanguageAvailable(selectedLocale);
				} catch (Exception e) {
				}
				if (result < 0) {
					mTexttoSpeak.setLanguage(Locale.US);
				} else {
					try {
						if (selectedLocale == null) {
							mTexttoSpeak.setLanguage(Locale.US);
						} else {
							mTexttoSpeak.setLanguage(selectedLocale);
						}
					} catch (Exception e) {
						mTexttoSpeak.setLanguage(Locale.US);
					}
				}
				// STREAM_MUSIC is the stream whose volume sayHello sets.
				params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, "" + AudioManager.STREAM_MUSIC);
				// Progress callbacks are reported only for utterances that carry an id; playMsg
				// replaces this one with a per-repeat id.
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + "smartAnnouncer".hashCode());
			} catch (Exception e) {

			}
		} else {
			// Without a speech engine nothing can be announced.
			stopForeground(true);
			stopSelf();
		}
	}

	/**
	 * Applies the user's conditions and audio settings before any speech. It returns silently when
	 * the ringer-mode or headphone rules forbid speaking; otherwise it sets pitch, rate and music
	 * volume, installs the completion listener and, when play is true, starts the repeat loop. It
	 * is called with false three seconds after a start and with true for each announcement.
	 */
	@SuppressLint("NewApi")
	private void sayHello(boolean play) {
		try {

			mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
			List<Sensor> sensorslist = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			// The first accelerometer found is the one the face-down listener uses.
			if (sensorslist.size() > 0) {
				mAccelerometerPresent = true;
				mAccelerometerSensor = sensorslist.get(0);
			}
			mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			mResetVol = false;
			int SILENT = 0;
			int VIBRATE = 0;
			int NORMAL = 0;
			int currentsettingRing = mAudioManager.getRingerMode();
			switch (currentsettingRing) {
			case AudioManager.RINGER_MODE_SILENT:
				SILENT = 1;
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				VIBRATE = 1;
				break;
			case AudioManager.RINGER_MODE_NORMAL:
				NORMAL = 1;
				break;
			}
			sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			if (sp != null) {
				boolean useProfileModes = sp.getBoolean("use_profile_modes_bat", false);
				// With profile modes on, speaking needs the current ringer mode's own preference:
				// in vibrate mode with play_vibrate false the call returns, whatever the other two
				// say.
				if (useProfileModes) {
					boolean SILENTpref = sp.getBoolean("play_silent", true);
					boolean VIBRATEpref = sp.getBoolean("play_vibrate", true);
					boolean NORMALpref = sp.getBoolean("play_Normal", true);
					boolean shouldspeak = false;
					if (SILENT != 0) {
						if (SILENTpref) {
							shouldspeak = true;
						}
					}
					if (shouldspeak != true) {
						if (VIBRATE != 0) {
							if (VIBRATEpref) {
								shouldspeak = true;
							}
						}
					}
					if (shouldspeak != true) {
						if (NORMAL != 0) {
							if (NORMALpref) {
								shouldspeak = true;
							}
						}
					}
					if (shouldspeak == false) {
						return;
					}
				}
				// Muting on face down defaults to on; headphone-only defaults to off.
				this.mTurntoMute = sp.getBoolean(TURN_TO_MUTE, true);
				this.playheadphone = sp.getBoolean("only_on_headphones", false);
			}
			boolean isheadPhoneOn = mAudioManager.isWiredHeadsetOn();

			// Only a wired headset counts here.
			if (playheadphone && !isheadPhoneOn) {
				return;
			}

			if (mAccelerometerPresent) {
				if (mTurntoMute) {
					mSensorManager.registerListener(accelerometerListener, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
			mSharePref = SharedPreference.GetInstance(getApplicationContext());
			if (mSharePref == null) {
				return;
			}
			// Rate and pitch are stored as tenths: "15" becomes 1.5, and the default "10" becomes
			// 1.0, the engine's normal speed and pitch.
			mSpeechRateData = mSharePref.getSettingsStringDefault(SPEECH_RATE, "10");
			mVolumeData = mSharePref.getSettingsStringDefault(CHANGE_VOLUME_DATA, "10");
			mSpeechPitchData = mSharePref.getSettingsStringDefault(PITCH_RATE, "10");
			String repeatNoData = mSharePref.getSettingsStringDefault("repeat_bat", "1");
			int volumeLevel;
			try {
				mSpeechPitchInt = Float.valueOf(mSpeechPitchData.trim());
				mSpeechPitchInt = mSpeechPitchInt / 10;
				mSpeechRateInt = Float.valueOf(mSpeechRateData.trim());
				mSpeechRateInt = mSpeechRateInt / 10;
				mRepeatNo = Integer.parseInt(repeatNoData.trim());
				volumeLevel = Integer.parseInt(mVolumeData);
			} catch (NumberFormatException e) {
				mSpeechPitchInt = 1;
				mSpeechRateInt = 1;
				volumeLevel = 10;
				mRepeatNo = 1;
			}
			try {
				// Only the first call saves the volume: later ones would read this service's own level.
				if (mOriginalVolume < 0) {
					mOriginalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				}
				// The setting is applied as a raw STREAM_MUSIC index, and the user's value is
				// kept for onDestroy.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeLevel, 0);
				mResetVol = true;
			} catch (Exception e) {
				mResetVol = false;
			}
			mTexttoSpeak.setPitch(mSpeechPitchInt);
			mTexttoSpeak.setSpeechRate(mSpeechRateInt);

			// The message is only queued, and this code runs on the same looper, so the listener
			// set below is in place before playMsg speaks.
			if (play) {
				mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);
			}
			// Before API 15 the older completion callback is used. Both versions post the next
			// SPEAK_MSG 500 ms after an utterance ends, and each sayHello call sets the listener
			// again.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				mTexttoSpeak.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
					
					@Override
					public void onUtteranceCompleted(String utteranceId) {
						if (mRepeatCount > mRepeatNo) {
							mHandlerSpeak.removeMessages(SPEAK_MSG);
						} else {
							mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG, 500);
						}
					}
				});
				
				
			}else{
				mTexttoSpeak.setOnUtteranceProgressListener(new UtteranceProgressListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onDone(String utteranceId) {
						if (mRepeatCount > mRepeatNo) {
							mHandlerSpeak.removeMessages(SPEAK_MSG);
						} else {
							mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG, 500);
						}
					}
					
					@Override
					public void onError(String utteranceId) {
						// A failed utterance moves the repeats on as a finished one does.
						onDone(utteranceId);
					}
					@Override
					public void onStart(String utteranceId) {										
					}
				});	
			}
		
		} catch (Exception e) {
		}
	}

	/**
	 * Ends an announcement by resetting the counter, so the next one starts again from its first
	 * repeat; it leaves the speech engine untouched.
	 */
	@SuppressWarnings({ "deprecation" })
	protected void stopPlayMsg() {
		if (mHandler != null){
			mRepeatCount = 0;
		}
	}

	/**
	 * Counts the repeat, tags it with a unique id such as SmartAnnouncer1 so the completion
	 * callback fires for it, and appends it with QUEUE_ADD behind anything still speaking.
	 */
	private void playMsg() {
		mRepeatCount++;
		if (params != null) {
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SmartAnnouncer" + mRepeatCount);
		}
		mTexttoSpeak.speak(toanounce, TextToSpeech.QUEUE_ADD, params);
	}
}
