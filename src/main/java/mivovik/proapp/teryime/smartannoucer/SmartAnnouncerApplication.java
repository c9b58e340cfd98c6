package mivovik.proapp.teryime.smartannoucer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleHelper;

/**
 * The app's process-wide object: components reach it through getInstance(), also from a broadcast
 * that starts a fresh process.
 */
public class SmartAnnouncerApplication extends Application {

	private static SmartAnnouncerApplication sInstance;

	@Override
	protected void attachBaseContext(Context base) {
		// Texts read through the application context follow the chosen app language, as in the
		// activities.
		super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// This is set first thing, but getInstance() still returns null to code that runs before
		// Application.onCreate.
		sInstance = this;
		// Nothing else loads the saved theme at start-up, so a restarted process would otherwise
		// show the default one.
		Utils.selectTheme(this);
	}

	public static SmartAnnouncerApplication getInstance() {
		return sInstance;
	}

	/**
	 * The analytics service behind this is not part of the app; the event goes to the log.
	 */
	public void trackEvent(String category, String action, String label) {
		// Debug-level logging; the event is not stored or sent anywhere.
		Log.d(Utils.SANNOUCER, "event " + category + " / " + action + " / " + label);
	}
}
