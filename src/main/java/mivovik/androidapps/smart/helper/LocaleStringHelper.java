package mivovik.androidapps.smart.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * Reads a string resource in a chosen locale, independent of the current one.
 */
public class LocaleStringHelper {


    /**
     * This method tries to figure out the version of android and then call the internal method to extract it from
     * actual resource file using {@link Configuration#setLocale(Locale)}
     *
     */
    public static String getStringByLocal(Context context, int resourceInt, Locale locale) {
        // Picks the newest method the running API level supports.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getStringByLocalPlus24(context, resourceInt, locale);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getStringByLocalPlus17(context, resourceInt, locale);
        }else {
            return getStringByLocalBefore17(context, resourceInt, locale);
        }
    }

    /**
     * Fetch text for version android respective of 17 version of android
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @NonNull
    private static String getStringByLocalPlus17(Context context, int resourceInt, Locale locale) {
        // Copies the configuration so the shared Resources keep their locale.
        Configuration conf = new Configuration(context.getResources().getConfiguration());
        conf.setLocale(locale);

        Context localContext = context.createConfigurationContext(conf);
        return localContext.getResources().getText(resourceInt).toString();
    }

    /**
     * Fetch text for version android respective of 24
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static String getStringByLocalPlus24(Context context, int resourceInt, Locale locale) {

        // Copies the configuration and leaves the process default locale alone, so the app keeps
        // its own language.
        Configuration conf = new Configuration(context.getResources().getConfiguration());

        LocaleList localeList = new LocaleList(locale);

        conf.setLocale(locale);
        conf.setLocales(localeList);
        conf.setLayoutDirection(locale);
        Context localeContext = context.createConfigurationContext(conf);

        return localeContext.getResources().getText(resourceInt).toString();

    }

    /**
     * Fetches resource for string by temporarily changing the configuration locale
     * and using the {@link Resources#getString(int)}
     *
     * @param context     Application Context
     * @param resourceInt id of the string
     * @param locale      locale to which resource id needs to be translated to
     */
    private static String getStringByLocalBefore17(Context context, int resourceInt, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale originalLocale = configuration.locale;
        String string;
        // Before API 17 the shared Resources are switched temporarily; the original locale is put
        // back afterwards, so the order of these steps matters.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, null);
        // retrieve resourceId values using locale here
        string = resources.getString(resourceInt);

        // Restoring is not in a finally block; if getString throws, the changed locale stays in
        // place.
        configuration.locale = originalLocale;
        resources.updateConfiguration(configuration, null);
        return string;

    }
}
