/*
 * Picks the TextToSpeech locale to store under "select_locale". Each start replaces any earlier
 * engine with a new one, and onInit does nothing. createList keeps the device's configuration
 * locale if the engine supports it at country level; otherwise it stores "en_US", then stops the
 * service.
 */
package mivovik.androidapps.calltalking.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;

import mivovik.androidapps.calltalking.sp.SharedPreference;

import java.util.Locale;

public class LocaleChangeService extends Service implements TextToSpeech.OnInitListener {
private	TextToSpeech mTextToSpeech;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mTextToSpeech != null) {
			mTextToSpeech.shutdown();
		}
		mTextToSpeech = new TextToSpeech(this, this);
		return START_NOT_STICKY;
	}
	@Override
	public void onInit(int status) {
	}
	  /**
	   * Only LANG_COUNTRY_AVAILABLE counts; country-and-variant support does not. A device set to
	   * en_GB with country support stores "en_GB", while any other outcome stores "en_US". A
	   * locale whose check throws is skipped.
	   */
	  public void createList(Context context, TextToSpeech mTextToSpeech){
		  Boolean isdef = false;
		  Locale[] createdlocl = Locale.getAvailableLocales();
		  Locale deflocl = context.getResources().getConfiguration().locale; 
		  int result = -1;
		  for(Locale locl: createdlocl){
			  try{
			  result = mTextToSpeech.isLanguageAvailable(locl);
			  }catch(Exception e){ /**This is to detect any missing data errors**/
				  continue;
			  }
			  if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE) { 
				  if(deflocl.equals(locl)){
					  isdef = true;
					  break;
				  }
			  }
		  }
		  SharedPreference sharepf = SharedPreference.GetInstance(context);
			if (isdef) {
				sharepf.saveSettingsString("select_locale", deflocl+ "");
			} else{
				sharepf.saveSettingsString("select_locale", "en_US");
			}
		  this.stopSelf();
	  }
	@Override
	public void onDestroy() {
		if (mTextToSpeech != null) {
			mTextToSpeech.stop();
			mTextToSpeech.shutdown();
		}
		super.onDestroy();
	}
}
