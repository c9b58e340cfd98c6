/*
 * Announces whether the device has a network connection, speaking a stored text through
 * TextToSpeech. onStartCommand either handles a shut request or checks preference gates, picks the
 * stored "data_on" or "data_off" text in checkToAnnounce, and creates a new engine. onInit sets
 * the language and speech parameters, then posts a delayed SPEAK message so that sayHello runs.
 * sayHello applies the ringer-mode and headphone rules, pitch, rate and music volume, and starts
 * the repeat loop. In that loop, mHandlerSpeak and the utterance listeners share mRepeatCount,
 * mRepeatNo, toanounce and params. stopSelfSer, onDestroy and the accelerometer listener all end
 * speech.
 */
package mivovik.androidapps.calltalking.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * This class announces the network state change 
 * services due to change in connectivity state of data network connection
 * either when data connection is on or off
 */
public class InternetConnectedService extends Service
		implements TextToSpeech.OnInitListener {

	/**
	 * Setting keys: the first three are read from mSharePref in sayHello, while TURN_TO_MUTE is
	 * read from the default preferences.
	 */
	public final String CHANGE_VOLUME_DATA = "volume_settings";
	public final String PITCH_RATE = "speech_pitch_key";
	public final String SPEECH_RATE = "speech_rate_key";
	public final String TURN_TO_MUTE = "turn_over_to_mute";
	/**
	 * Set on each start command and used by checkToAnnounce and onInit as the context for system
	 * services and preferences.
	 */
	public static Context mContext;
    protected static final int SPEAK_MSG = 0;
	private SharedPreference mSharePref;
	/**
	 * Static, so it outlives a single start; onStartCommand shuts down the previous engine before
	 * building a new one.
	 */
	private static TextToSpeech mTexttoSpeak;
	private Sensor mAccelerometerSensor;
	private boolean mTurntoMute;
	private boolean mAccelerometerPresent;
	private SensorManager mSensorManager;
	private String mSpeechRateData;
	private String mVolumeData;
	private String mSpeechPitchData;
	/**
	 * Filled by checkToAnnounce before the engine exists, then spoken unchanged by every playMsg
	 * call.
	 */
	private String toanounce;
	/**
	 * Pitch and rate are the stored setting divided by ten, so a stored "15" gives 1.5 and the
	 * default "10" gives 1.0.
	 */
	private float mSpeechPitchInt;
	private float mSpeechRateInt;
	/**
	 * mRepeatCount counts utterances already queued for the current announcement; mRepeatNo is the
	 * target taken from "repeat_data".
	 */
	private int mRepeatCount;
	private int mRepeatNo;
	/**
	 * -1 means the music volume has not been saved yet; any real stream level is zero or more.
	 */
	private int mOriginalVolume = -1;
	private AudioManager mAudioManager;
	private SharedPreferences sp;
	private boolean mResetVol;
	protected int mRepeatDelayData;
	private boolean playheadphone;
	/**
	 * Passed to every speak call; onInit fills in the stream and an ID, and playMsg replaces the
	 * ID for each repeat.
	 */
	HashMap<String, String> params = new HashMap<String, String>();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * What code for mHandler; it is separate from SPEAK_MSG, which is only handled by
	 * mHandlerSpeak.
	 */
	protected static final int SPEAK = 100;
	long sms_recievedtime;
	
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A null intent has no extras to check, so the start does nothing.
		if(intent == null)  return START_NOT_STICKY;
		mContext = getApplicationContext();
		try {	
			// A "shut" extra flushes and shuts down the engine and removes the sensor listener,
			// then stops without announcing.
			final String stop = intent.getStringExtra("android.calling.shut");
			if (stop != null && stop.equals("shut")) {
				if(mTexttoSpeak!=null) {
					mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, params);
                    mTexttoSpeak.stop();
                    mTexttoSpeak.shutdown();
				}
				if (mAccelerometerPresent && this.mSensorManager!=null) 
				mSensorManager.unregisterListener(accelerometerListener);
				stopSelfSer();
				return START_NOT_STICKY;
			}
			
			final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		mSharePref = SharedPreference.GetInstance(getApplicationContext());
		// With the global switch off, the service stops. It also stops when the call or SMS
		// announcer is on but "speak_in_call_data" is off.
		if(mSharePref!=null){
			Boolean callannoucer= mSharePref.getSettingsBoolean("annoucer_call");
			Boolean msgannoucer= mSharePref.getSettingsBoolean("annoucer_sms");
			Boolean checkinCallPref = settings.getBoolean("speak_in_call_data", false);
			Boolean global = settings.getBoolean("global_enable", true);
			if(!(global)) {
			    stopSelfSer();
                return START_NOT_STICKY;
            }
			else if(((callannoucer)||(msgannoucer))&&(!checkinCallPref)) {
			    stopSelfSer();
                return START_NOT_STICKY;
			}
		}
		if (settings == null) {
            stopSelfSer();
		    return START_NOT_STICKY;
		}
		// The data announcement is on unless "enable_data_tts" has been set false.
		Boolean checkPref = settings.getBoolean("enable_data_tts", true); 
			if (!checkPref) {
                stopSelfSer();
                return START_NOT_STICKY;
			}
			checkToAnnounce();
			// The engine starts asynchronously; nothing is spoken until onInit reports SUCCESS,
			// and then only after the mIntialDelay message reaches sayHello. An engine from an
			// earlier start is let go first.
			if (mTexttoSpeak != null)
				mTexttoSpeak.shutdown();
			mTexttoSpeak = new TextToSpeech(mContext, this);
		} catch (Exception e) {
		}
		return START_NOT_STICKY;
	}
	
	/**
	 * hasMobileData is true for any active network that is connected or connecting, whatever its
	 * type. If mSharePref is null, the else branch throws, the catch swallows it, and toanounce
	 * stays empty.
	 */
	private void checkToAnnounce(){
		try{
			toanounce = "";
		        boolean hasMobileData = false;
		        
		        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		        hasMobileData = (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
		        
		        if(hasMobileData && mSharePref!=null){
		    		toanounce =mSharePref.getSettingsStringDefault("data_on","");
		        }
		        else
		        	toanounce =mSharePref.getSettingsStringDefault("data_off","");
		}
		catch(Exception e){
			
		}
	}

	/**
	 * The volume is put back only if sayHello actually changed it. The engine is then flushed and
	 * shut down.
	 */
	@Override
	public void onDestroy() {
		try {
			if(this.mResetVol && this.mAudioManager!=null)
			this.mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mOriginalVolume, 0);
		} catch (Exception e) {
			this.mResetVol = false;
		}
		if(mTexttoSpeak!=null) {
			mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
            mTexttoSpeak.stop();
            mTexttoSpeak.shutdown();
		}
		super.onDestroy();
	}

	/**
	 * The language comes from "select_locale" through Utils.checkLocal. isLanguageAvailable
	 * results of LANG_AVAILABLE (0) or higher mean the language is usable. The -1 default, kept
	 * when the call throws, falls back to Locale.US.
	 */
	public void onInit(int status) {
	  	// A failed init, or an engine already cleared, ends the service: nothing can be spoken.
	  	if(status!=TextToSpeech.SUCCESS || mTexttoSpeak == null) {
	  		stopSelfSer();
      		return;
	  	}
	  	try{
			  SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			  Locale loc = null;
			  if(prefs!=null){
				  String lang = prefs.getString("select_locale", Utils.DEFAULT_LANG);
				  loc  = Utils.checkLocal(getApplicationContext(), lang , mTexttoSpeak);
				}
			  int result = -1;
				try {
					result = mTexttoSpeak.isLanguageAvailable(loc);
				} catch (Exception e) {
				}

				if (result >= TextToSpeech.LANG_AVAILABLE) {
					try{
						if(loc == null)
							mTexttoSpeak.setLanguage(Locale.US);	
						else
							mTexttoSpeak.setLanguage(loc);
					}catch(Exception e){
						mTexttoSpeak.setLanguage(Locale.US);
					}
				}
				else {
    	   			mTexttoSpeak.setLanguage(Locale.US);	
				}
				// Speech goes to the music stream, so the volume that sayHello sets on that stream
				// applies to it. The utterance ID is what lets the completion callbacks fire.
				params.put
				(TextToSpeech.Engine.KEY_PARAM_STREAM,String.valueOf(AudioManager.STREAM_MUSIC)+ "");
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + "smartAnnouncer".hashCode());
			   	mHandler.sendEmptyMessageDelayed(SPEAK,this.mIntialDelay);
	  	   }
            catch(Exception e){
                stopSelfSer();
            }
	  	  
      }
	
	/**
	 * Delivers the SPEAK message posted by onInit and runs sayHello on the thread that created the
	 * service.
	 */
	Handler mHandler=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==SPEAK)
            {
                sayHello(); 
            }
            return true;
        }
	});	
	/**
	 * Runs once per engine init. Each gate that fails calls stopSelfSer before anything is spoken.
	 */
	@SuppressLint("NewApi")
	private void sayHello() {
		try {
			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> accels = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (accels.size() > 0) {
                mAccelerometerPresent = true;
                mAccelerometerSensor = accels.get(0);
            }
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			{
				this.mResetVol = false;
				Boolean playSilent;
				Boolean playNormal;
				Boolean playVibrate;
				Boolean silent=false;
				int ringerMode=mAudioManager.getRingerMode();
				switch(ringerMode)
				{
				case AudioManager.RINGER_MODE_SILENT: 
					silent=true; 
					playVibrate=false;
					playNormal=false;
					break; 
				case AudioManager.RINGER_MODE_VIBRATE:
					silent=false;
					playVibrate=true;
					playNormal = false;
					break;
				case AudioManager.RINGER_MODE_NORMAL:
					silent=false; 
					playVibrate=false;
					playNormal=true;
					break;
				default:
					silent=false; 
					playVibrate=false;
					playNormal=false;
					break;
				}
				sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// With "use_profile_modes_data" on, the current ringer mode must have its play_
				// preference true. In vibrate mode with "play_vibrate" false, the service stops. A
				// mode outside the three never matches.
				Boolean useProfileModes = false;
			    
				if(sp!=null){
					useProfileModes = sp.getBoolean("use_profile_modes_data", false);
					if (useProfileModes) {
						playSilent = sp.getBoolean("play_silent", true);
						playVibrate = sp.getBoolean("play_vibrate", true);
						playNormal = sp.getBoolean("play_Normal", true);
						boolean playwhileMode=false;
							if((ringerMode==AudioManager.RINGER_MODE_SILENT)&&(playSilent==true))
								playwhileMode=true;
							else if((ringerMode==AudioManager.RINGER_MODE_VIBRATE)&&(playVibrate==true))
								playwhileMode=true;
							else if((ringerMode==AudioManager.RINGER_MODE_NORMAL)&&(playNormal==true))
								playwhileMode=true;
						if (!playwhileMode) {
                            stopSelfSer();
							return;
						}
						
					}
					// Mute-on-turn defaults to on. "only_on_headphones" then demands a wired
					// headset.
					mTurntoMute = sp.getBoolean(TURN_TO_MUTE, true);
					playheadphone = sp.getBoolean("only_on_headphones", false);
				}
				boolean headset = mAudioManager.isWiredHeadsetOn();
				if(playheadphone) {
					if(!headset) {
                        stopSelfSer();
                        return;
					}
				}
			}
			// Registered under the same condition that stopSelfSer uses to unregister.
			if (mAccelerometerPresent && mTurntoMute) {
				mSensorManager.registerListener(accelerometerListener,
						mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}	

			mSharePref = SharedPreference.GetInstance(getApplicationContext());
			if(mSharePref==null) 
				{
                    stopSelfSer();
					return;
				}
			// The defaults "10", "10", "10" and "1" give rate 1.0, volume 10, pitch 1.0 and one
			// utterance.
			mSpeechRateData = mSharePref.getSettingsStringDefault(
					this.SPEECH_RATE, "10");
			mVolumeData = mSharePref.getSettingsStringDefault(this.CHANGE_VOLUME_DATA, "10");
			mSpeechPitchData = mSharePref.getSettingsStringDefault(
					this.PITCH_RATE, "10");
			String repeatData = mSharePref.getSettingsStringDefault(
					"repeat_data", "1");
			// If any one value fails to parse, all four fall back together. For example, a repeat
			// value of "abc" resets pitch and rate to 1, volume to 10 and repeats to 1.
			int vol=0;
			try {
				mSpeechPitchInt = Float.valueOf(mSpeechPitchData.trim());
				mSpeechPitchInt = mSpeechPitchInt
						/ Float.valueOf("10.0f");
				mSpeechRateInt = Float.valueOf(mSpeechRateData.trim());
				mSpeechRateInt = mSpeechRateInt
						/ Float.valueOf("10.0f");
				mRepeatNo = Integer.parseInt(repeatData.trim());
				vol=Integer.parseInt(mVolumeData);
				
			} catch (NumberFormatException nfe) {
				mSpeechPitchInt = 1;
				mSpeechRateInt = 1;
				vol=10;
				mRepeatNo = 1;
			}
			try{
				// The music stream level is saved first, by the first announcement only, so onDestroy
				// can put it back; mResetVol records whether the change happened.
				if (this.mOriginalVolume < 0)
					this.mOriginalVolume = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
				// If setting the volume throws, mResetVol stays false and onDestroy leaves the
				// stream alone.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,vol, 0);
				this.mResetVol = true;
			}catch(Exception e){
				this.mResetVol = false;
			}
			mTexttoSpeak.setPitch(mSpeechPitchInt);
			mTexttoSpeak.setSpeechRate(mSpeechRateInt);
			// The first utterance is queued before the completion listener is attached. Each
			// onDone either queues the next repeat 500 ms later or stops once mRepeatCount reaches
			// mRepeatNo. A new announcement counts its repeats from zero.
			this.mRepeatCount = 0;
			mHandlerSpeak.sendEmptyMessage(SPEAK_MSG);
			// Before API 15, the older completion listener stops only when the count equals the
			// target exactly; otherwise it posts the next repeat 500 ms later.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {	
	           	mTexttoSpeak.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
				
						public void onUtteranceCompleted(String Id) {
							if(mRepeatCount==mRepeatNo) stopSelfSer();
							else{ 
								mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG,500);}
				
						}
					});
           }
           else {
		mTexttoSpeak.setOnUtteranceProgressListener(new UtteranceProgressListener() {
	
	    			@Override
				public void onStart(String Id) {
			
				}
	
				@Override
				public void onError(String Id) {
					// A failed utterance moves on to the next repeat or the stop as a finished one does.
					onDone(Id);
				}
	
				@Override
				public void onDone(String Id) {
	    				// With mRepeatNo 2, the first onDone sees count 1 and posts a repeat. The
	    				// second onDone sees count 2, clears pending messages and stops.
	    				if(mRepeatCount>=mRepeatNo) {
		    				mHandlerSpeak.removeMessages(SPEAK_MSG);
                            stopSelfSer();
		    				}
		    				else { 
		    					mHandlerSpeak.sendEmptyMessageDelayed(SPEAK_MSG,500);
		    						    				}
				}
			});
		}
		} catch(Exception e){
			stopSelfSer();
		}
	}

	/**
	 * Reached from mHandlerSpeak once every repeat has been queued. Pending repeat messages are
	 * dropped before stopping.
	 */
	protected void stopPlayMsg() {
		if(mHandler!=null) {
			mHandlerSpeak.removeMessages(SPEAK_MSG);
            stopSelfSer();
		     }
		}

	/**
	 * Milliseconds between a successful onInit and the first sayHello.
	 */
	private int mIntialDelay=50; /** Delay initially defined to be 50 ms **/
		
	/**
	 * A z reading of -8 or below, as when the device lies screen down, silences and shuts down the
	 * engine and stops the service.
	 */
	private SensorEventListener accelerometerListener = new SensorEventListener() {
			public void onAccuracyChanged(Sensor sensor, int acc) {
			}
	
			public void onSensorChanged(SensorEvent event) {
				int z = (int) event.values[2];
				if (z <= -8) {
					if (mTexttoSpeak != null) {
					    mTexttoSpeak.speak("", TextToSpeech.QUEUE_FLUSH, null);
                        mTexttoSpeak.stop();
                        mTexttoSpeak.shutdown();
                        stopSelfSer();
					}
				}
			}
		};
	
	/**
	 * Each SPEAK_MSG queues one more utterance while repeats remain, and ends the service once the
	 * count reaches the target.
	 */
	Handler mHandlerSpeak=new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
        	if(msg.what==SPEAK_MSG)
			{
        		if(mRepeatCount<mRepeatNo)
        		playMsg();
        		else
        		stopPlayMsg();	
			}
            return true;
        }
	});
	
	
	/**
	 * Unregisters the sensor only under the condition used to register it. stopSelf then leads to
	 * onDestroy.
	 */
	private void stopSelfSer() {
		try {
			if (mAccelerometerPresent && mTurntoMute && this.mSensorManager!=null) {
				mSensorManager.unregisterListener(accelerometerListener);
			}
		} catch (Exception e) {
		}
		stopSelf();
		return;
	}

	/**
	 * The count is raised before speaking, so utterance IDs run "SmartAnnouncer1",
	 * "SmartAnnouncer2", and so on. QUEUE_ADD appends each utterance after any speech still
	 * playing.
	 */
	private void playMsg() {
		this.mRepeatCount++;
		if(this.params!=null){
			this.params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "SmartAnnouncer" + mRepeatCount);
		}
		mTexttoSpeak.speak(toanounce, TextToSpeech.QUEUE_ADD, params);

	}
	


}
