package mivovik.proapp.teryime.smartannoucer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.smart.appintro.AnnouncerAppIntro;
import mivovik.androidapps.smart.helper.LocaleHelper;

/**
 * The launcher. It shows nothing: on the first launch it opens the intro, while no speech language
 * has been chosen it opens the language test, and after that the main screen.
 */
public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No setContentView: the activity only routes and finishes.
		super.onCreate(savedInstanceState);
		SharedPreference mSharePref = SharedPreference.GetInstance(getApplicationContext());
		Intent mIntent;
		if (mSharePref.getistLaunch(SharedPreference.PREF_KEY_APP_IST_LAUNCH)) {
			// The flag is cleared before the intro opens, so the intro appears once even if the
			// user leaves it midway.
			mSharePref.saveistboolean(SharedPreference.PREF_KEY_APP_IST_LAUNCH, false);
			// With "launch" the intro goes on into the app when it is done.
			mIntent = new Intent(this, AnnouncerAppIntro.class);
			mIntent.putExtra("launch", true);
		} else if (!mSharePref.getSettingsBoolean(SharedPreference.PREF_KEY_LANG_SETUP)
				&& mSharePref.getSettingsStringDefault(SharedPreference.SELECT_LANGUAGE, null) == null) {
			mIntent = new Intent(this, TestLocaleLanguage.class);
		} else {
			mIntent = new Intent(this, SmartAnnouncerMainScreen.class);
		}
		startActivity(mIntent);
		// Finishing keeps Back on the next screen from returning to this blank activity.
		finish();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
	}
}
