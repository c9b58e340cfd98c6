/*
 * Drives the app's settings screens the way a user would. The main screen's tiles start each
 * settings activity, whose preference fragment is then looked up and clicked: its switches, reset
 * rows, list dialogs and pause hooks. Results are checked against the default shared preferences,
 * the package manager, the alarm manager and the started services. Each test first clears the
 * cached SharedPreference instance, so the wrapper and the `prefs` field both read this test's
 * application. The other test classes reuse the static helpers declared here.
 */
package mivovik.proapp.teryime.smartannoucer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;


import mivovik.androidapps.calltalking.service.BatteryStepChargeService;
import mivovik.androidapps.calltalking.service.MyNotificationService;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.receivers.TimeClockReciever;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Robolectric builds a new application for each test, and `prefs` is read from it, so
     * assertions see what the screens under test wrote during this test only.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** SharedPreference keeps the preferences of the first application it saw; each test has a new one. */
    static void freshPrefs() throws Exception {
        Field self = SharedPreference.class.getDeclaredField("mSelf");
        self.setAccessible(true);
        self.set(null, null);
    }

    /** The main screen reads the battery level; a device always has it. */
    static void batteryPresent() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @Before
    public void setUp() throws Exception {
        freshPrefs();
    }

    /**
     * Each settings activity puts its PreferenceFragmentCompat in the settings_container view. The
     * cast throws ClassCastException if that container holds another fragment type, and the method
     * returns null if no fragment was added.
     */
    private static PreferenceFragmentCompat fragment(AppCompatActivity activity) {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    @Test
    public void tilesOpenScreensWhoseSwitchAndResetWork() {
        // With both permissions granted, tile 4 is expected to open the call settings directly.
        // The main-screen test shows that without them it opens the permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        batteryPresent();
        SmartAnnouncerMainScreen main = Robolectric.buildActivity(SmartAnnouncerMainScreen.class).setup().get();
        // The rows for tiles 6 and 8 hold only three cells, so the loop must stop before it reads
        // s[3]. Tile numbers are adapter positions in the main grid, not the order of this table.
        Object[][] screens = {
                // tile, screen, its switch, the receiver it toggles, its reset row, a list it resets, that list's default
                {4, CallAnnouncerCallSettings.class, "enable_tts_settings", "IncomingCallReceiver", "call_default_settings", "repeat_num", "1"},
                {3, CallAnnouncerSmsSettings.class, "enable_tts_sms_settings", null, "sms_default_settings", "start_interval_sms", "0"},
                {2, AppAnnouncerSettings.class, "enable_app_tts", null, "app_default_settings", "repeat_app_num", "1"},
                {1, CallAnnouncerTimeSettings.class, "enable_time_tts", "TimeClockReciever", "time_default_settings", "repeat_time", "1"},
                {0, CallAnnouncerBatSettings.class, "enable_bat_tts", "BatteryChargeReciever", "bat_default_settings", "repeat_bat", "1"},
                {6, CallAnnoucerTtsSettings.class, null},
                {8, CallAnnoucerProfilePreference.class, null},
        };
        PackageManager pm = app.getPackageManager();
        for (Object[] s : screens) {
            main.onItemClicked((Integer) s[0]);
            // getNextStartedActivity removes the intent from the shadow's queue, so each pass
            // reads the intent its own click started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) s[1]).getName(), next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            AppCompatActivity screen = Robolectric.buildActivity((Class<? extends AppCompatActivity>) s[1], next).setup().get();
            PreferenceFragmentCompat f = fragment(screen);
            assertTrue(f.getListView().getChildCount() > 0);
            if (s[2] == null)
                continue;

            SwitchPreferenceCompat onOff = f.findPreference((String) s[2]);
            boolean was = onOff.isChecked();
            onOff.performClick();
            // The old state is passed as the default, so if the click stored nothing the
            // comparison is !was against was and fails.
            assertEquals(!was, prefs.getBoolean((String) s[2], was));
            if (s[3] != null)
                assertEquals(was ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        pm.getComponentEnabledSetting(new ComponentName(app, "mivovik.androidapps.smart.receivers." + s[3])));

            // commit writes synchronously before the click, and "3" differs from every default in
            // the table, so the reset has something real to undo.
            prefs.edit().putString((String) s[5], "3").commit();
            f.findPreference((String) s[4]).performClick();
            // The expected default is also passed as getString's fallback, so this passes whether
            // the reset writes the default or removes the key.
            assertEquals(s[6], prefs.getString((String) s[5], (String) s[6]));
        }
    }

    @Test
    public void aListRowOpensItsDialogAndSavesTheChoice() {
        CallAnnouncerCallSettings screen = Robolectric.buildActivity(CallAnnouncerCallSettings.class).setup().get();
        fragment(screen).findPreference("repeat_num").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", prefs.getString("repeat_num", "1"));
    }

    @Test
    public void leavingTimeAndBatterySettingsStartsTheirWork() {
        // The time switch is flipped and the screen paused. On pause, an alarm must be scheduled
        // whose PendingIntent targets TimeClockReciever. getNextScheduledAlarm returns null when
        // nothing was scheduled, and the chained call then throws.
        ActivityController<CallAnnouncerTimeSettings> time = Robolectric.buildActivity(CallAnnouncerTimeSettings.class).setup();
        ((SwitchPreferenceCompat) fragment(time.get()).findPreference("enable_time_tts")).performClick();
        time.pause();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(TimeClockReciever.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // The same flow for the battery screen must start BatteryStepChargeService carrying the
        // "android.step.shut" extra. assertNotNull gives a clear failure instead of a
        // NullPointerException when no service was started.
        ActivityController<CallAnnouncerBatSettings> bat = Robolectric.buildActivity(CallAnnouncerBatSettings.class).setup();
        ((SwitchPreferenceCompat) fragment(bat.get()).findPreference("enable_bat_tts")).performClick();
        bat.pause();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(BatteryStepChargeService.class.getName(), started.getComponent().getClassName());
        assertEquals("hello", started.getStringExtra("android.step.shut"));
    }

    @Test
    public void appSettingsOfferNotificationAccessWhileOffAndOpenTheAppList() {
        AppAnnouncerSettings screen = Robolectric.buildActivity(AppAnnouncerSettings.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Utils.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        fragment(screen).findPreference("enable_apps").performClick();
        assertEquals(CallAnnouncerInstalledApps.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MyNotificationService.class).flattenToString());
        ShadowDialog.reset();
        Robolectric.buildActivity(AppAnnouncerSettings.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void appAndCallSettingsShowTheIntervalDefaultFromTheFirstOpen() {
        for (int open = 0; open < 2; open++) {
            AppAnnouncerSettings screen = Robolectric.buildActivity(AppAnnouncerSettings.class).setup().get();
            assertEquals("500", prefs.getString("middle_app_interval", null));
            assertEquals("Half a second", fragment(screen).findPreference("middle_app_interval").getSummary().toString());
        }
        CallAnnouncerCallSettings call = Robolectric.buildActivity(CallAnnouncerCallSettings.class).setup().get();
        assertEquals("1000", prefs.getString("middle_interval", null));
        assertEquals("1 second", fragment(call).findPreference("middle_interval").getSummary().toString());
    }

    @Test
    public void troubleshootOpensTheSystemSpeechSettings() {
        CallAnnoucerTtsSettings screen = Robolectric.buildActivity(CallAnnoucerTtsSettings.class).setup().get();
        fragment(screen).findPreference("troubleshoot_app").performClick();
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());
    }
}
