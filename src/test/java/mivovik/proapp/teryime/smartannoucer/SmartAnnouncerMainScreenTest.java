/*
 * Exercises the main screen on a tall display so every tile of its grid is laid out. Each test
 * clears the SharedPreference instance, marks the first-run language prompts done, posts a sticky
 * battery state of 3 of 4, and then starts the activity and advances the main looper so delayed
 * work runs. Helpers fetch a tile's view holder, pop the next started intent and search a dialog's
 * view tree for a text or a WebView. The tests cover each tile's target, the seeded time text, the
 * global switch, the status banner and the drawer rows.
 */
package mivovik.proapp.teryime.smartannoucer;

import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.appintro.AnnouncerAppIntro;
import mivovik.androidapps.smart.holder.MainViewHolder;
import mivovik.androidapps.smart.navigation.NavigationDrawerFragment;
import mivovik.androidapps.smart.provider.DataManager;
import mivovik.androidapps.smart.widget.SmartWidgetProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class SmartAnnouncerMainScreenTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Assigned in setUp after the reset, so this wrapper is bound to the current test's
     * application.
     */
    private SharedPreference mPrefs;

    @Before
    public void setUp() throws Exception {
        // The reset must come before GetInstance, or the wrapper would keep an earlier test's
        // application.
        SettingsScreensTest.freshPrefs();
        mPrefs = SharedPreference.GetInstance(mApp);
        // A set-up app: the first-run language prompts are done.
        mPrefs.saveSettingsBoolean("check_lang", false);
        mPrefs.saveSettingsBoolean("change_lang_1st", false);
        // The device's battery state: 3 of 4.
        mApp.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 3).putExtra(BatteryManager.EXTRA_SCALE, 4));
    }

    /**
     * setup() takes the activity through create, start, resume and visible. The 100 ms idle then
     * lets work the screen posts with a short delay run before any assertion.
     */
    private SmartAnnouncerMainScreen startMain() {
        SmartAnnouncerMainScreen main = Robolectric.buildActivity(SmartAnnouncerMainScreen.class).setup().get();
        idle(100);
        return main;
    }

    /**
     * Advances the simulated clock of the main looper by the given span and runs every task that
     * falls due within it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Returns null for a position that is not laid out. The cast assumes the grid's adapter builds
     * MainViewHolder items.
     */
    private static MainViewHolder tile(SmartAnnouncerMainScreen main, int position) {
        RecyclerView grid = main.findViewById(R.id.settings_recy);
        return (MainViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    /**
     * Pops from the shadow's queue, so successive calls return successive intents, and null once
     * none is left.
     */
    private static Intent next(SmartAnnouncerMainScreen main) {
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Depth-first, pre-order search that tests the root itself first and stops at the first match.
     */
    private static boolean has(View view, Predicate<View> test) {
        if (test.test(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (has(((ViewGroup) view).getChildAt(i), test)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A dialog that has been dismissed never matches. The text must equal the whole text of some
     * TextView in the dialog's window.
     */
    private static boolean shows(Dialog dialog, String text) {
        return dialog.isShowing() && has(dialog.getWindow().getDecorView(),
                v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    @Test
    public void eachTileStartsItsScreenOrDialog() {
        SmartAnnouncerMainScreen main = startMain();
        Object[] expected = {CallAnnouncerBatSettings.class, CallAnnouncerTimeSettings.class,
                AppAnnouncerSettings.class, CallAnnouncerSmsSettings.class, PremissionReqActivity.class,
                R.string.feature_not_supported, CallAnnoucerTtsSettings.class, R.string.app_locale,
                CallAnnoucerProfilePreference.class, SelectThemeActivity.class, R.string.rate_apps};
        for (int i = 0; i < expected.length; i++) {
            tile(main, i).itemView.performClick();
            // Gives the click's posted work 10 ms of simulated time to run.
            idle(10);
            if (expected[i] instanceof Class) {
                Intent started = next(main);
                assertEquals("tile " + i, ((Class<?>) expected[i]).getName(), started.getComponent().getClassName());
                if (i == 4) {
                    // Call permissions are missing: the permission screen goes on to the call settings.
                    assertEquals("CallAnc", started.getStringExtra("ToLaunch"));
                }
            } else {
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue("tile " + i, shows(dialog, main.getString((Integer) expected[i])));
                dialog.dismiss();
            }
        }
    }

    @Test
    public void firstStartSeedsTheTimeTextInTheSpeechLanguageAndTheAppKeepsItsOwn() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        Utils.createList(mApp, new TextToSpeech(mApp, null));
        // The German voice, as the language test saves it.
        mPrefs.saveSettingsString("select_locale", Utils.listItemsValue.get(0));
        // Both locales are captured before startMain, so any change the screen makes would show in
        // the final assertions.
        Locale appLocale = mApp.getResources().getConfiguration().getLocales().get(0);
        Locale processLocale = Locale.getDefault();
        startMain();
        // The main screen's engine is the last one created, and its listener is called by hand to
        // signal that the engine is ready.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Es ist", mPrefs.getSettingsString("start_time_msg"));
        assertEquals(appLocale, mApp.getResources().getConfiguration().getLocales().get(0));
        assertEquals(processLocale, Locale.getDefault());
    }

    @Test
    public void globalSwitchGreysTheFeatureTilesAndUpdatesTheWidget() {
        mPrefs.saveSettingsBoolean("enable_bat_tts", true);
        SmartAnnouncerMainScreen main = startMain();
        SwitchCompat globalSwitch = main.findViewById(R.id.enable_switch_opt);
        assertTrue(globalSwitch.isChecked());

        globalSwitch.performClick();
        idle(10);
        assertFalse(mPrefs.getSettingsBoolean("global_enable"));
        assertEquals(Color.LTGRAY, tile(main, 0).optionsText.getCurrentTextColor());
        assertEquals(Color.LTGRAY, tile(main, 5).optionsText.getCurrentTextColor());
        assertEquals(Color.DKGRAY, tile(main, 6).optionsText.getCurrentTextColor());
        // The last broadcast is read because other broadcasts may come before it in the list.
        Intent update = shadowOf(mApp).getBroadcastIntents().get(shadowOf(mApp).getBroadcastIntents().size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(SmartWidgetProvider.class.getName(), update.getComponent().getClassName());

        globalSwitch.performClick();
        idle(10);
        assertTrue(mPrefs.getSettingsBoolean("global_enable"));
        assertEquals(Color.DKGRAY, tile(main, 0).optionsText.getCurrentTextColor());
        // Each tile's dot has its own colour: battery is on, time is off.
        assertEquals(Color.GREEN, dotColor(tile(main, 0)));
        assertEquals(Color.LTGRAY, dotColor(tile(main, 1)));
    }

    private static int dotColor(MainViewHolder tile) {
        // getColor returns a ColorStateList, and its default colour is the one drawn when no state
        // applies.
        return ((GradientDrawable) tile.optionsTogView.getBackground()).getColor().getDefaultColor();
    }

    /**
     * Builds one row for DataManager: a package name and an enabled flag of 1 or 0.
     */
    private static ContentValues app(String pkg, int enabled) {
        ContentValues values = new ContentValues();
        values.put(DataManager.PACKAGE_NAME, pkg);
        values.put(DataManager.PACKAGE_ENABLED, enabled);
        return values;
    }

    @Test
    public void statusBannerShowsBatteryAndAppCounts() {
        DataManager data = new DataManager(mApp);
        data.blukInsert(Arrays.asList(app("a.app", 1), app("b.app", 0), app("c.app", 1)));
        data.close();
        SmartAnnouncerMainScreen main = startMain();

        PagerAdapter pages = ((ViewPager) main.findViewById(R.id.pager_introduction)).getAdapter();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) {
            // instantiateItem builds each page directly, whether or not the pager has created it
            // yet, and a new container is used for every page.
            View page = (View) pages.instantiateItem(new FrameLayout(main), i);
            values.add(((TextView) page.findViewById(R.id.status_number)).getText().toString());
        }
        assertEquals(Arrays.asList("75%", "3", "2"), values);
    }

    @Test
    public void drawerRowsStartWhatSelectItemNames() {
        SmartAnnouncerMainScreen main = startMain();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_drawer);
        ListView rows = main.findViewById(R.id.drawer_list);

        DrawerLayout drawerLayout = main.findViewById(R.id.drawer);
        // false opens the drawer without animation, so it counts as open at once.
        drawerLayout.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen());
        shadowOf(rows).performItemClick(0);
        // A full second of simulated time lets the close and any delayed start run.
        idle(1000);
        // The host draws no frames: the drawer's slide ends in the frame drawn after it.
        drawerLayout.computeScroll();
        idle(10);
        assertFalse(drawer.isDrawerOpen());
        Intent settings = next(main);
        assertEquals(StartApplicationSettings.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra("launchAct", false));

        shadowOf(rows).performItemClick(1);
        idle(300);
        Intent intro = next(main);
        assertEquals(AnnouncerAppIntro.class.getName(), intro.getComponent().getClassName());
        // The splash screen's first-run intro carries "launch" set to true. Opened from the
        // drawer, the intro must not carry it.
        assertFalse(intro.hasExtra("launch"));

        shadowOf(rows).performItemClick(2);
        idle(300);
        assertEquals(CallAnnouncerShareClass.class.getName(), next(main).getComponent().getClassName());

        shadowOf(rows).performItemClick(3);
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        Intent store = next(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=mivovik.proapp.teryime.smartannoucer"));

        shadowOf(rows).performItemClick(4);
        idle(300);
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Only a showing dialog counts, and one of its views must be a WebView whose last loaded
        // URL is the policy page.
        assertTrue(privacy.isShowing() && has(privacy.getWindow().getDecorView(), v -> v instanceof WebView
                && "https://app-vendor.example/announcer/privacy-policy.html".equals(shadowOf((WebView) v).getLastLoadedUrl())));
        privacy.dismiss();

        shadowOf(rows).performItemClick(5);
        idle(300);
        Intent about = next(main);
        assertEquals(AboutUs.class.getName(), about.getComponent().getClassName());
        AboutUs aboutScreen = Robolectric.buildActivity(AboutUs.class, about).setup().get();
        assertEquals(aboutScreen.getString(R.string.about_title),
                ((Toolbar) aboutScreen.findViewById(R.id.toolbar_view)).getTitle().toString());

        main.findViewById(R.id.drawer_more_apps).performClick();
        idle(300);
        assertEquals(AndroidTopApps.class.getName(), next(main).getComponent().getClassName());
    }
}
