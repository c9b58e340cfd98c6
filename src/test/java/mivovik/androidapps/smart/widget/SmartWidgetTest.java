/*
 * Robolectric tests for the home-screen widget of SmartWidgetProvider. Each test sets permissions
 * and preferences, then places one widget. It then reads the drawables behind the widget's
 * ImageViews, or clicks its views and checks the preferences, icons, alarm, toast or started
 * activity that follow. The Widgets shadow passes a provider-wide update on to each placed id, so
 * getViewFor shows what the provider pushed by component. place stores the id that image and tap
 * read, so it must run before either of them, and after the permissions and preferences the placed
 * icons should show.
 */
package mivovik.androidapps.smart.widget;

import android.Manifest;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import mivovik.proapp.teryime.smartannoucer.AppAnnouncerSettings;
import mivovik.proapp.teryime.smartannoucer.PremissionReqActivity;
import mivovik.proapp.teryime.smartannoucer.R;

import static mivovik.androidapps.calltalking.service.Speech.app;
import static mivovik.androidapps.calltalking.service.Speech.freshProcess;
import static mivovik.androidapps.calltalking.service.Speech.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmartWidgetTest.Widgets.class)
public class SmartWidgetTest {

    /** The home screen as Android runs it: an update for the provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class Widgets extends ShadowAppWidgetManager {
        /**
         * Passes the views to every id that getAppWidgetIds returns for the provider; with no
         * widget placed the id array is empty and nothing is updated.
         */
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Shadow of the app's AppWidgetManager, taken in setUp; it creates widgets and returns their
     * current views.
     */
    private ShadowAppWidgetManager mWidgets;
    /**
     * Id of the widget that place created; image and tap look up views under it.
     */
    private int mId;

    @Before
    public void setUp() {
        freshProcess();
        mWidgets = shadowOf(AppWidgetManager.getInstance(app()));
    }

    /**
     * Creates the widget from R.layout.widget_layout, and the provider draws it from the
     * preferences as they stand at this call.
     */
    private void place() {
        mId = mWidgets.createWidget(SmartWidgetProvider.class, R.layout.widget_layout);
    }

    /**
     * Grants both runtime permissions and lists the app's notification service in
     * enabled_notification_listeners; the last test leaves this out, and the same buttons then
     * open screens instead of toggling.
     */
    private static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                app().getPackageName() + "/mivovik.androidapps.calltalking.service.MyNotificationService");
    }

    private int image(int viewId) {
        ImageView view = mWidgets.getViewFor(mId).findViewById(viewId);
        // Compares by resource id, the id the drawable was created from, such as
        // R.drawable.on_state, not by bitmap.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void tap(int viewId) {
        mWidgets.getViewFor(mId).findViewById(viewId).performClick();
        // Idling runs the work the click posted to the main looper, so preferences, views and
        // alarms are updated before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void placedWidgetShowsEachFeatureFromTheSettings() {
        grantAll();
        prefs().edit().putBoolean("enable_tts_settings", false).putBoolean("enable_tts_sms_settings", true)
                .putBoolean("enable_time_tts", true).putBoolean("enable_app_tts", false).commit();
        place();

        // global_enable is not set here, yet the master switch shows on; a feature icon shows its
        // _dis form when its key is false, and the caller, SMS and app rows also show on_state or
        // off_state.
        assertEquals(R.drawable.ic_switch_on_wid, image(R.id.wgt_caller_pref_image5));
        assertEquals(R.drawable.widget_callannounce_dis, image(R.id.wgt_caller_pref_image1));
        assertEquals(R.drawable.off_state, image(R.id.wgt_caller_state));
        assertEquals(R.drawable.widget_smsannounce, image(R.id.wgt_caller_pref_image2));
        assertEquals(R.drawable.on_state, image(R.id.wgt_sms_state));
        assertEquals(R.drawable.widget_timeannounce, image(R.id.wgt_caller_pref_image3));
        assertEquals(R.drawable.widget_appannounce_dis, image(R.id.wgt_caller_pref_image4));
        assertEquals(R.drawable.off_state, image(R.id.wgt_app_state));
    }

    @Test
    public void buttonsToggleTheirSettingAndIconAndTimeArmsTheAlarm() {
        grantAll();
        // SMS and time unset, as on a fresh install: the widget shows them off, so a tap turns them on.
        prefs().edit().putBoolean("enable_tts_settings", true).putBoolean("enable_app_tts", false).commit();
        place();
        AlarmManager alarms = app().getSystemService(AlarmManager.class);

        // Both the time row and its icon toggle enable_time_tts: the first tap turns it on and
        // schedules an alarm, and the tap on the icon turns it off and empties the alarm queue
        // again.
        tap(R.id.wgt_time_pref);
        assertTrue(prefs().getBoolean("enable_time_tts", false));
        assertEquals(R.drawable.widget_timeannounce, image(R.id.wgt_caller_pref_image3));
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        tap(R.id.wgt_caller_pref_image3);
        assertFalse(prefs().getBoolean("enable_time_tts", true));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        tap(R.id.wgt_caller_pref);
        assertFalse(prefs().getBoolean("enable_tts_settings", true));
        assertEquals(R.drawable.widget_callannounce_dis, image(R.id.wgt_caller_pref_image1));
        tap(R.id.wgt_sms_pref);
        assertTrue(prefs().getBoolean("enable_tts_sms_settings", false));
        assertEquals(R.drawable.on_state, image(R.id.wgt_sms_state));
        tap(R.id.wgt_all_app);
        assertTrue(prefs().getBoolean("enable_app_tts", false));
        assertEquals(R.drawable.widget_appannounce, image(R.id.wgt_caller_pref_image4));

        // The master switch clears global_enable, and the app icon then shows disabled although
        // enable_app_tts is still true.
        tap(R.id.wgt_launch_app);
        assertFalse(prefs().getBoolean("global_enable", true));
        assertEquals(R.drawable.ic_switch_off_wid, image(R.id.wgt_caller_pref_image5));
        assertEquals(R.drawable.widget_appannounce_dis, image(R.id.wgt_caller_pref_image4));
        // With global_enable off, tapping the app button leaves enable_app_tts true and shows the
        // enable_app_global toast instead.
        tap(R.id.wgt_all_app);
        assertTrue(prefs().getBoolean("enable_app_tts", false));
        assertEquals(app().getString(R.string.enable_app_global), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAccessTheButtonsOpenThePermissionAndSettingsScreens() {
        // No grantAll here: the caller button opens PremissionReqActivity with ToLaunch set to
        // CallAnc, and the SMS and app buttons open AppAnnouncerSettings.
        place();
        tap(R.id.wgt_caller_pref);
        Intent screen = shadowOf(app()).getNextStartedActivity();
        assertEquals(PremissionReqActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("CallAnc", screen.getStringExtra("ToLaunch"));

        tap(R.id.wgt_sms_pref);
        assertEquals(AppAnnouncerSettings.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.wgt_all_app);
        assertEquals(AppAnnouncerSettings.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // With a default of true, this passes only if enable_tts_settings was not written as
        // false, so the caller tap did not turn the feature off.
        assertTrue(prefs().getBoolean("enable_tts_settings", true));
    }
}
