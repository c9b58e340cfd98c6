package mivovik.androidapps.smart.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Keeps the language the user chose for the app's own screens and wraps each activity's context
 * in it. The TTS language is another setting ("select_locale").
 */
public class LocaleHelper {

    /**
     * Changing this key loses every language already saved under it.
     */
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    /**
     * Returns the context in the persisted app language, or defaultLanguage when none is saved.
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        // The saved value, or defaultLanguage, is used as the language of the Locale.
        Locale locale = new Locale(getPersistedData(context, defaultLanguage));
        // This changes the default for the whole process, so formatting elsewhere follows the app
        // language too.
        Locale.setDefault(locale);
        // A copy, so the configuration of the incoming context is left untouched.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        // From API 24 a new context carries the configuration. Older versions change the shared
        // Resources in place and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createConfigurationContext(config);
        }
        Resources resources = context.getResources();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }

    public static String getPersistedData(Context context, String defaultLanguage) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    /**
     * Saves at once (commit): the caller restarts the process right after.
     */
    public static void persist(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() would write later, and the write could be lost when the process is restarted.
        preferences.edit().putString(SELECTED_LANGUAGE, language).commit();
    }
}
