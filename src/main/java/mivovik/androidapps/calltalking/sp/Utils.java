/*
 * Collects static helpers and process-wide mutable state shared across the app: theme resources,
 * text-to-speech locales, ad pacing and device checks. Many public static fields act as globals
 * that must be filled before they are read: checkVersion sets the platform flags and dialog theme,
 * selectTheme fills the theme, drawable and color fields from the saved preference, and createList
 * fills the parallel locale lists plus DEFAULT_LOCALE and DEFAULT_LANG from a ready TextToSpeech
 * engine. checkLocal and the locale string splitters then work on the underscore-separated locale
 * strings those lists store. The remaining methods are independent lookups against PackageManager,
 * Settings, ConnectivityManager, AppWidgetManager and preferences, and many of them catch
 * exceptions and return null, false or a default instead of throwing.
 */
package mivovik.androidapps.calltalking.sp;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import mivovik.androidapps.smart.widget.SmartWidgetProvider;
import mivovik.proapp.teryime.smartannoucer.R;
import mivovik.proapp.teryime.smartannoucer.SplashScreen;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;


/**
 * Utility methods and app-wide settings.
 */
public class Utils {

    public static final String SANNOUCER = "SmartAnnouncer";

    public static final boolean DEBUG = false;

    public static final String PRIVACY_URL = "https://apps.example/smartannouncer/privacy-policy.html";

    /**
     * Captured once when the class is initialised; selectTheme compares it against M to pick the
     * getColor overload.
     */
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;
    public static boolean mIstTime = true;

    /**
     * Both DEFAULT_LOCALE and DEFAULT_LANG stay null until createList runs; afterwards
     * DEFAULT_LANG is the toString form of DEFAULT_LOCALE, such as "en_US".
     */
    public static Locale DEFAULT_LOCALE;
    /**
     * listItemsEntry and listItemsValue are parallel: index i of each describes the same locale,
     * the first holding a display label and the second the locale string.
     */
    public static List<String> listItemsEntry = new ArrayList<>();
    public static List<String> listItemsValue = new ArrayList<>();
    /**
     * Maps each locale string stored in listItemsValue back to its Locale, so a saved preference
     * value can be turned into a Locale without parsing.
     */
    public static HashMap<String, Locale> listItemLocale = new HashMap<String, Locale>();

    public static String DEFAULT_LANG;

    /**
     * Set by checkVersion; at most one of the three flags becomes true per call, and nothing here
     * ever resets them to false.
     */
    public static boolean sAndroidICS;
    public static boolean sAndroidL;
    public static boolean sAndroidGB;

    /**
     * Counts down through decAdsCounter and is refilled by showAds; starting at 0 means the first
     * showAds call returns true.
     */
    public static int sAdsCounter;

    /**
     * These defaults equal the values selectTheme assigns for the first theme, so screens look
     * right even before selectTheme runs.
     */
    public static int sThemeSelected = R.style.AppTheme_Default;
    public static int sThemeSelectedFits = R.style.AppTheme_Default_FitSystem;
    public static int sThemeSelectedDialog = R.style.AppTheme_Dialog_blue;
    public static int sPlayDrawable = R.drawable.playtest;
    /**
     * Hold resolved color ints, not resource ids; they remain 0 until selectTheme has run with a
     * recognised theme name.
     */
    public static int sStatusBarColor, sActionBarColor, sAccentColor;
    public static int sButtonDrawable = R.drawable.buttonselector;

    /**
     * Stays 0 on platforms older than HONEYCOMB, because checkVersion assigns a dialog theme only
     * in its first two branches.
     */
    public static int sDialogTheme = 0;

    /**
     * The order matters: selectTheme and getThemeColor compare against fixed indexes, and element
     * 0 is the default theme name used when no preference is saved.
     */
    public static String sThemeAvaliable[] = {"Blue", "Red", "Green", "Pink", "Yellow"};


    /**
     * Keys shared with other classes for passing package tracking data; PACKAGE_INSTALLED and
     * PACKAGE_UNINSTALLED below are the matching values.
     */
    public static final String PACKAGE_TRACK = "pkgtrack";
    public static final String PACKAGE_NAME = "pkgname";

    public static final String PACKAGE_INSTALLED = "install";
    public static final String PACKAGE_UNINSTALLED = "uninstall";

    /**
     * Ordered array of drawable ids; anything indexing it depends on this order staying unchanged.
     */
    public static int mResourceDrawable[] = {
            R.drawable.battery_blue,
            R.drawable.timer_main_blue,
            R.drawable.system_app_blue,
            R.drawable.smsanouce_blue,
            R.drawable.callanouce_blue,
            R.drawable.data_blue,
            R.drawable.speakericon_blue,
            R.drawable.language_settings,
            R.drawable.profile_setting,
            R.drawable.change_theme_main,
            R.drawable.rate_us_blue,
    };

    /**
     * Literal action string for the system notification access screen, usable in an Intent to send
     * the user there.
     */
    public static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    /**
     * Request code for the overlay permission screen; the result handler must compare against this
     * same constant.
     */
    public static final int OVERLAY_PERMISSION_REQ_CODE = 1234;


    /**
     * Branches from newest to oldest so a device matches only the highest check it passes; for
     * example a LOLLIPOP device sets sAndroidL and the material dialog theme but leaves
     * sAndroidICS false.
     */
    public static void checkVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sAndroidL = true;
            sDialogTheme = android.R.style.Theme_Material_Light_Dialog;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sAndroidICS = true;
            sDialogTheme = android.R.style.Theme_Holo_Light_Dialog;
        } else {
            sAndroidGB = true;
        }

    }

    /**
     * Builds a new Typeface from the bundled asset on every call; if loading fails the exception
     * is swallowed and null is returned, so callers must check before applying it.
     */
    public static Typeface getFont(Context context) {

        Typeface font = null;

        try {
            font = Typeface.createFromAsset(context.getResources().getAssets(),
                    "Roboto-Condensed.ttf");

        } catch (Exception e) {
        }
        return font;
    }

    /**
     * Packs fixed ad styling color values into a Bundle under the color keys that AdMobExtras
     * reads; every call returns a fresh instance.
     */
    public static AdMobExtras getAdMobExtras() {

        Bundle extras = new Bundle();
        extras.putString("color_bg", "FFFFFF");
        extras.putString("color_bg_top", "FFFFFF");
        extras.putString("color_border", "FFFFFF");
        extras.putString("color_link", "000080");
        extras.putString("color_text", "808080");
        extras.putString("color_url", "008000");
        return new AdMobExtras(extras);
    }


    /**
     * Reads the "theme_select" setting, defaulting to the first entry of sThemeAvaliable, and
     * overwrites the shared theme, drawable and color fields to match. A name that matches none of
     * the five entries leaves every field at its previous value.
     */
    public static void selectTheme(Context context) {

        String mTheme = SharedPreference.GetInstance(context).getSettingsStringDefault("theme_select", sThemeAvaliable[0]);

        if (mTheme != null) {
            if (mTheme.equals(sThemeAvaliable[0])) {

                sButtonDrawable = R.drawable.buttonselector;
                sPlayDrawable = R.drawable.playtest;
                sThemeSelected = R.style.AppTheme_Default;
                sThemeSelectedFits = R.style.AppTheme_Default_FitSystem;
                sThemeSelectedDialog = R.style.AppTheme_Dialog_blue;

                // From M on the Resources.getColor overload takes a Theme argument; passing null
                // resolves the plain color value, and the older single-argument form is used below
                // M.
                if (Utils.SDK_VERSION < Build.VERSION_CODES.M) {
                    sStatusBarColor = context.getResources().getColor(R.color.blueDarkPrimaryColor);
                    sActionBarColor = context.getResources().getColor(R.color.bluePrimaryColor);
                    sAccentColor = context.getResources().getColor(R.color.blueAccentColor);
                } else {
                    sStatusBarColor = context.getResources().getColor(R.color.blueDarkPrimaryColor, null);
                    sActionBarColor = context.getResources().getColor(R.color.bluePrimaryColor, null);
                    sAccentColor = context.getResources().getColor(R.color.blueAccentColor, null);
                }

            } else if (mTheme.equals(sThemeAvaliable[1])) {

                sPlayDrawable = R.drawable.playtestred;
                sButtonDrawable = R.drawable.buttonselectorred;
                sThemeSelected = R.style.AppTheme_Red;
                sThemeSelectedFits = R.style.AppTheme_Red_FitSystem;
                sThemeSelectedDialog = R.style.AppTheme_Dialog_red;

                if (Utils.SDK_VERSION < Build.VERSION_CODES.M) {
                    sStatusBarColor = context.getResources().getColor(R.color.redDarkPrimaryColor);
                    sActionBarColor = context.getResources().getColor(R.color.redPrimaryColor);
                    sAccentColor = context.getResources().getColor(R.color.redAccentColor);
                } else {
                    sStatusBarColor = context.getResources().getColor(R.color.redDarkPrimaryColor, null);
                    sActionBarColor = context.getResources().getColor(R.color.redPrimaryColor, null);
                    sAccentColor = context.getResources().getColor(R.color.redAccentColor, null);
                }
            } else if (mTheme.equals(sThemeAvaliable[2])) {

                sPlayDrawable = R.drawable.playtestgreen;
                sThemeSelected = R.style.AppTheme_Green;
                sThemeSelectedFits = R.style.AppTheme_Green_FitSystem;
                sThemeSelectedDialog = R.style.AppTheme_Dialog_green;
                sButtonDrawable = R.drawable.buttonselectorgreen;


                if (Utils.SDK_VERSION < Build.VERSION_CODES.M) {
                    sStatusBarColor = context.getResources().getColor(R.color.greenDarkPrimaryColor);
                    sActionBarColor = context.getResources().getColor(R.color.greenPrimaryColor);
                    sAccentColor = context.getResources().getColor(R.color.greenAccentColor);
                } else {
                    sStatusBarColor = context.getResources().getColor(R.color.greenDarkPrimaryColor, null);
                    sActionBarColor = context.getResources().getColor(R.color.greenPrimaryColor, null);
                    sAccentColor = context.getResources().getColor(R.color.greenAccentColor, null);
                }

            } else if (mTheme.equals(sThemeAvaliable[3])) {

                sPlayDrawable = R.drawable.playtestpink;
                sButtonDrawable = R.drawable.buttonselectorpink;
                sThemeSelected = R.style.AppTheme_Pink;
                sThemeSelectedFits = R.style.AppTheme_Pink_FitSystem;

                sThemeSelectedDialog = R.style.AppTheme_Dialog_pink;

                if (Utils.SDK_VERSION < Build.VERSION_CODES.M) {
                    sStatusBarColor = context.getResources().getColor(R.color.pinkDarkPrimaryColor);
                    sActionBarColor = context.getResources().getColor(R.color.pinkPrimaryColor);
                    sAccentColor = context.getResources().getColor(R.color.pinkAccentColor);
                } else {
                    sStatusBarColor = context.getResources().getColor(R.color.pinkDarkPrimaryColor, null);
                    sActionBarColor = context.getResources().getColor(R.color.pinkPrimaryColor, null);
                    sAccentColor = context.getResources().getColor(R.color.pinkAccentColor, null);
                }

            } else if (mTheme.equals(sThemeAvaliable[4])) {

                sThemeSelected = R.style.AppTheme_Yellow;
                sThemeSelectedFits = R.style.AppTheme_Yellow_FitSystem;
                sThemeSelectedDialog = R.style.AppTheme_Dialog_yellow;
                sButtonDrawable = R.drawable.buttonselectoryellow;

                if (Utils.SDK_VERSION < Build.VERSION_CODES.M) {
                    sStatusBarColor = context.getResources().getColor(R.color.yellowDarkPrimaryColor);
                    sActionBarColor = context.getResources().getColor(R.color.yellowPrimaryColor);
                    sAccentColor = context.getResources().getColor(R.color.yellowAccentColor);
                } else {
                    sStatusBarColor = context.getResources().getColor(R.color.yellowDarkPrimaryColor, null);
                    sActionBarColor = context.getResources().getColor(R.color.yellowPrimaryColor, null);
                    sAccentColor = context.getResources().getColor(R.color.yellowAccentColor, null);
                }

            }
        }
    }

    /**
     * Returns a color resource id, not a resolved color: level 0 is the dark primary and level 1
     * the primary of the named theme. Any other level or unknown name falls through to the blue
     * dark primary; for example ("Red", 2) skips both red returns and yields
     * R.color.blueDarkPrimaryColor.
     */
    public static int getThemeColor(String mTheme, int mLevel) {

        if (mTheme != null) {

            if (mTheme.equals(sThemeAvaliable[0])) {

                if (mLevel == 0) {
                    return R.color.blueDarkPrimaryColor;
                } else if (mLevel == 1) {
                    return R.color.bluePrimaryColor;
                }

            } else if (mTheme.equals(sThemeAvaliable[1])) {

                if (mLevel == 0) {
                    return R.color.redDarkPrimaryColor;
                } else if (mLevel == 1) {
                    return R.color.redPrimaryColor;
                }

            } else if (mTheme.equals(sThemeAvaliable[2])) {

                if (mLevel == 0) {
                    return R.color.greenDarkPrimaryColor;
                } else if (mLevel == 1) {
                    return R.color.greenPrimaryColor;
                }

            } else if (mTheme.equals(sThemeAvaliable[3])) {

                if (mLevel == 0) {
                    return R.color.pinkDarkPrimaryColor;
                } else if (mLevel == 1) {
                    return R.color.pinkPrimaryColor;
                }
            } else if (mTheme.equals(sThemeAvaliable[4])) {

                if (mLevel == 0) {
                    return R.color.yellowDarkPrimaryColor;
                } else if (mLevel == 1) {
                    return R.color.yellowPrimaryColor;
                }
            }
        }
        return R.color.blueDarkPrimaryColor;
    }

    /**
     * Posts a language-changed notification that opens SplashScreen, and quits early when the
     * "lang_notioff" setting is false. If the SharedPreference instance is null the check is
     * skipped and the notification is still posted. Every failure is caught and printed, so
     * callers never see an exception.
     */
    public static void createNotification(Context context, String mLangusge, boolean isOld) {
        try {
            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            SharedPreference mPreference = SharedPreference.GetInstance(context);
            if (mPreference != null) {
                boolean isLangModify = mPreference.getSettingsBoolean("lang_notioff");
                if (!isLangModify) {
                    return;
                }
            }
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.annoucer_launcher);
            String title = context.getResources().getString(R.string.lang_changed);

            // The localized template must contain a format specifier that takes the language name
            // passed in.
            String bigString = String.format(context.getResources().getString(R.string.language_changed), mLangusge);

            Notification messageNotification = new Notification();

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            Intent intent = new Intent(context, SplashScreen.class);
            PendingIntent contentIntent;

            // Using the current time as request code gives each call its own PendingIntent, and
            // FLAG_CANCEL_CURRENT discards any earlier one with the same code.
            contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);

            mBuilder.setTicker(context.getResources().getString(R.string.lang_changed) + " to " + mLangusge)
                    .setContentTitle(title)
                    .setContentText(bigString)
                    .setSmallIcon(R.drawable.noti_lang)
                    .setLargeIcon(bitmap)
                    .addAction(R.drawable.noti_lang_small, context.getResources().getString(R.string.app_name), contentIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(bigString))
                    .setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setWhen(System.currentTimeMillis());

            // Only above KITKAT are category, high priority, public visibility and the full-screen
            // intent set; isOld chooses between launching contentIntent full-screen and passing
            // null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                mBuilder.setCategory("msg")
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentText(bigString)
                        .setVisibility(Notification.VISIBILITY_PUBLIC);
                if (!isOld) {
                    mBuilder.setFullScreenIntent(contentIntent, true);
                } else {
                    mBuilder.setFullScreenIntent(null, true);
                }
            }

            // The fixed id 11 means each new language notification replaces the previous one
            // rather than stacking.
            mNM.notify(11, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds the shared locale lists by asking the TextToSpeech engine about every locale the
     * runtime knows, so the engine must be initialised first. Only locales supported at country
     * level or better are kept, and those calls that throw are skipped.
     */
    public static void createList(Context context, TextToSpeech mtts) {

        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        Locale locale = conf.locale;
        boolean isDefaultLocaleFound = false;

        if (listItemsEntry != null) {
            listItemsEntry.clear();
        }
        if (listItemsValue != null) {
            listItemsValue.clear();
        }
        if (listItemLocale != null) {
            listItemLocale.clear();
        }

        // hashLocaleList holds a display country plus display language key per added locale, so a
        // second locale with the same names, such as a variant, is not added again and the three
        // shared lists stay the same length.
        Locale[] availableLocaleList = Locale.getAvailableLocales();
        List<String> hashLocaleList = new ArrayList<String>();
        for (Locale currentLocale : availableLocaleList) {
            int status = TextToSpeech.ERROR;
            try {
                status = mtts.isLanguageAvailable(currentLocale);
            } catch (Exception e) {
                /// Try with next voice instead
                continue;
            }
            if (status >= TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                // Only add unique items
                if (hashLocaleList == null || !hashLocaleList.contains(currentLocale.getDisplayCountry() + currentLocale.getDisplayLanguage())) {
                    // The language is shown in its own locale and the country in the device
                    // default; a German locale seen on an English device gives "Deutsch
                    // (Germany)".
                    listItemsEntry.add(currentLocale.getDisplayLanguage(currentLocale) + " (" + currentLocale.getDisplayCountry() + ")");
                    listItemsValue.add("" + currentLocale);
                    hashLocaleList.add(currentLocale.getDisplayCountry() + currentLocale.getDisplayLanguage());
                    listItemLocale.put("" + currentLocale, currentLocale);
                    // Only a device locale that was actually added counts, so a duplicate or
                    // unsupported device locale leads to the Locale.US fallback below.
                    if (locale.equals(currentLocale)) {
                        if (!isDefaultLocaleFound) {
                            isDefaultLocaleFound = true;
                        }
                    }
                }
            }
        }
        if (isDefaultLocaleFound) {
            DEFAULT_LOCALE = locale;
            DEFAULT_LANG = "" + locale;
        } else {
            DEFAULT_LOCALE = Locale.US;
            DEFAULT_LANG = "en_US";
        }
    }


    /**
     * Looks for the runtime locale whose toString equals defalutLang, such as "fr_FR", and returns
     * it if the engine supports it at country level. A null tag, no match, an unsupported match or
     * an engine exception all yield Locale.US.
     */
    public static Locale checkLocal(Context context, String defalutLang, TextToSpeech mtts) {
        Locale[] availableLocaleList = Locale.getAvailableLocales();
        Locale currentLocale = null;
        if (defalutLang == null) {
            currentLocale = Locale.US;
            return currentLocale;
        }
        for (Locale iterLoacle : availableLocaleList) {
            if (defalutLang.equals("" + iterLoacle)) {
                int status = TextToSpeech.ERROR;
                try {
                    status = mtts.isLanguageAvailable(iterLoacle);
                } catch (Exception e) {
                    currentLocale = Locale.US;
                    return currentLocale;
                }
                // An unsupported match does not end the loop, so a later locale with the same
                // string can still be accepted.
                if (status >= TextToSpeech.LANG_COUNTRY_AVAILABLE) {
                    currentLocale = iterLoacle;
                    return currentLocale;
                }
            }

        }
        currentLocale = Locale.US;

        return currentLocale;
    }


    /**
     * Returns the language part before the first underscore, so "en_US" gives "en". Splitting a
     * non-null string always yields at least one element, so only null reaches the "en" fallback,
     * and an empty string returns "".
     */
    public static String strFromLocale(String strLoc) {
        String parts[] = null;

        if (strLoc != null) {
            parts = strLoc.split("_", -1);
            if(parts != null ) {
                if (parts.length >= 1) {
                    return parts[0];
                }
            }
        }

        return "en";
    }

    /**
     * Splits a locale string into all its parts, keeping trailing empties because of the negative
     * limit: "en_US" gives [en, US], "de" gives [de] and "en_US_" gives [en, US, ""]. Only null
     * gets the default pair.
     */
    public static String[] strsFromLocale(String strLoc) {
        String parts[] = null;

        if (strLoc != null) {
            parts = strLoc.split("_", -1);
            if(parts != null ) {
                if (parts.length >= 1) {
                    return parts;
                }
            }
        }
        parts = new String[] {"en", "US"};
        return parts;

    }

    /**
     * Returns the launcher icon of the named package, or null after printing the error when it
     * cannot be loaded.
     */
    public static Drawable fetchAddonIcon(Context context, String packageName) {

        Drawable newAddonIcon = null;
        PackageManager packageManager = context.getPackageManager();

        try {

            newAddonIcon = packageManager.getApplicationIcon(packageName);
        }
        catch(Exception e) {

            e.printStackTrace();
        }

        return newAddonIcon;
    }

    /**
     * Returns the package's label, or null when the package is not installed.
     */
    public static String fetchAppName(Context context, String packageName) {

        String appName = null;
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if(ai != null) {
                appName = (String)pm.getApplicationLabel(ai);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appName;
    }


    /**
     * Refreshes every instance of SmartWidgetProvider: collection data bound to android.R.id.list
     * is marked stale first, then an explicit update broadcast carrying all widget ids goes to the
     * provider so its update handling rebuilds the views.
     */
    public static void updateWidgets(Context context) {

        Intent mIntent = new Intent(context.getApplicationContext(), SmartWidgetProvider.class);
        mIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager AppWidget = AppWidgetManager.getInstance(context);
        int[] ids = AppWidget.getAppWidgetIds(new ComponentName(context, SmartWidgetProvider.class));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            AppWidget.notifyAppWidgetViewDataChanged(ids, android.R.id.list);
        }
        mIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(mIntent);
    }


    /**
     * Tries to load the app icon at high densities for a sharper bitmap, falling back to the
     * PackageManager default icon; returns null when both fail.
     */
    @SuppressLint("NewApi")
    public static Drawable getIconFromPackageName(String PackageName, Context context) {

        // Tried in this order, and the first density that yields a drawable wins.
        int[] densities = new int[]
                {
                        DisplayMetrics.DENSITY_XHIGH,//xhdpi
                        DisplayMetrics.DENSITY_HIGH,//hdpi
                        DisplayMetrics.DENSITY_TV//tvdpi
                };
        PackageManager pm = context.getPackageManager();
        Drawable icon = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            try {
                PackageInfo pi = pm.getPackageInfo(PackageName, 0);
                // A Context for the other package is needed so its resources can resolve the icon
                // id stored in its ApplicationInfo.
                Context ForeignContext = context.createPackageContext(PackageName, Context.CONTEXT_IGNORE_SECURITY);
                for (int density : densities) {
                    try {
                        Resources resources = ForeignContext.getResources();
                        icon = resources.getDrawableForDensity(pi.applicationInfo.icon, density);
                        if (icon != null) {
                            return icon;
                        }
                    } catch (Resources.NotFoundException e) {
                    }
                }
            } catch (Exception e) {
            }
        }
        // Reached when the platform is too old, any density lookup failed, or the foreign package
        // could not be opened.
        try {
            icon = pm.getApplicationIcon(PackageName);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return icon;
    }


    /**
     * Reports whether this app's package owns any enabled notification listener. The secure
     * setting holds colon-separated flattened component names such as "x.y/.ListenerService";
     * entries that cannot be parsed are skipped. Any exception, an empty setting or a platform
     * before JELLY_BEAN_MR2 yields false.
     */
    public static boolean isNotificationListenerSettingsOn(Context context) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return false;

        try {
            final String packageName = context.getPackageName();
            final String notificationEnabledString = Settings.Secure.getString(
                    context.getContentResolver(),
                    "enabled_notification_listeners");


            if (!TextUtils.isEmpty(notificationEnabledString)) {

                String ENABLED_NOTIFICATION_LISTENERS_SEPARATOR = ":";
                final String[] names = notificationEnabledString.split(ENABLED_NOTIFICATION_LISTENERS_SEPARATOR);

                for (int i = 0; i < names.length; i++) {
                    final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                    if (cn != null) {
                        if (TextUtils.equals(packageName, cn.getPackageName()))
                            return true;
                    }
                }
            } else return false;
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    public static int dpToPx(Context context, final float dp) {
        // Rounds to the nearest pixel. For example, 10dp at density 1.5 gives round(15.0) = 15.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }


    /**
     * Converts pixels to dp by subtracting half a pixel, dividing by density and truncating; 30px
     * at density 2.0 gives (29.5 / 2.0) = 14.75, which becomes 14.
     */
    public static int pxtoDip(Context _context, final int pixel) {
        final float scale = _context.getResources().getDisplayMetrics().density;
        return (int) ((pixel - 0.5f) / scale);
    }

    /**
     * This returns true for any connected network type, not only Wi-Fi.
     * From API 23 onward, it only checks that an active network exists. Any exception yields
     * false.
     */
    public static boolean haveNetworkConnection(Context context) {
        boolean haveConnection = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo[] netInfo = cm.getAllNetworkInfo();
                for (NetworkInfo ni : netInfo) {
                    if (ni.isConnected()) {
                        haveConnection = true;
                        break;
                    }
                }
            } else {
                if (cm.getActiveNetwork() != null) {
                    haveConnection = true;
                }
            }
        } catch (Exception e) {
        }
        return haveConnection;
    }


    /**
     * Parses the hour from an "HH:mm" string, so "07:45" gives 7; a non-numeric part throws
     * NumberFormatException.
     */
    public static int getHour(String time) {
        String[] pieces = time.split(":");

        return (Integer.parseInt(pieces[0]));
    }

    /**
     * Parses the part after the first colon, so "07:45" gives 45; a string without a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getMinute(String time) {
        String[] pieces = time.split(":");

        return (Integer.parseInt(pieces[1]));
    }


    /**
     * Decides whether localTime, an "HH:mm" string, falls inside the silent window saved for calls
     * (isCall true) or for the other announcements. Returns false when the matching silent switch
     * is off; malformed saved or given times throw from the parsers.
     */
    public static boolean CheckTimeinSlot(String localTime, Context context, boolean isCall) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {

            boolean callSilent = false;

            if(isCall) {
                callSilent = sharedPreferences.getBoolean("silent_hrs", false);
            }
            else {

                callSilent = sharedPreferences.getBoolean("silent_hrs_audioa", false);
            }

            // Get Time from settings

            if (callSilent) {

                String startTime = "00:00";
                if(isCall) {
                    startTime = sharedPreferences.getString("start_hrs", "00:00");
                }
                else {
                    startTime = sharedPreferences.getString("start_hrs_ad", "00:00");
                }
                long hourStart = getHour(startTime);
                long minStart = getMinute(startTime);

                // Times become milliseconds since midnight purely to compare them; 22:30 becomes
                // 22*3600000 + 30*60000 = 81000000.
                long startTimeMill = hourStart * 60 * 60 * 1000 + minStart * 60 * 1000;


                String endTime = "00:00";
                if(isCall) {
                    endTime = sharedPreferences.getString("end_hrs", "00:00");
                }
                else {
                    endTime = sharedPreferences.getString("end_hrs_ad", "00:00");
                }

                long hourEnd = getHour(endTime);
                long minEnd = getMinute(endTime);

                long endTimeMill = hourEnd * 60 * 60 * 1000 + minEnd * 60 * 1000;

                String localClock  = localTime;
                long hourlocal = getHour(localClock);
                long minloal = getMinute(localClock);

                long locaTimeMill = hourlocal * 60L * 60L * 1000L + minloal * 60L * 1000L;

                // A slot ending before it starts wraps past midnight
                if(endTimeMill < startTimeMill) {
                    // For a window of 22:00 to 06:00, 23:30 and 05:59 are inside while 06:00 is
                    // not, because the end is exclusive here.
                    if(locaTimeMill >= startTimeMill || locaTimeMill < endTimeMill) {

                        return true;
                    }
                }
                else {

                    // Here both ends are inclusive, so 09:00 to 17:00 matches 17:00 exactly; equal
                    // start and end times, such as the 00:00 defaults, match only that one minute.
                    if (locaTimeMill >= startTimeMill
                            && locaTimeMill <= endTimeMill) {

                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reads the "lang_notioff" key from the default SharedPreferences, defaulting to false;
     * createNotification checks the same key name through the SharedPreference wrapper.
     */
    public static boolean getRessetingPermission(Context context) {
        boolean isResetingPending = false;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences != null) {
            isResetingPending = sharedPreferences.getBoolean("lang_notioff", false);
        }
        return isResetingPending;
    }


    /**
     * Has no lower bound, so repeated calls can drive the counter below zero; showAds treats any
     * value at or below zero alike.
     */
    public static void decAdsCounter() {

        sAdsCounter--;
    }
    /**
     * Returns true when the countdown is exhausted and refills it to 4, so a show happens again
     * after four decAdsCounter calls; with no decrements, later calls return false.
     */
    public static boolean showAds() {

        if(sAdsCounter <= 0) {
            sAdsCounter = 4;
            return true;
        }

        return false;
    }


}
