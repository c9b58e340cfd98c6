/*
 * Robolectric tests that send the broadcasts the app's receivers handle: phone state, the time
 * alarm, boot, battery, power and connectivity. Each test follows the start a receiver asks for
 * into the announcer service through the Speech helpers. They check what is spoken, when the next
 * time alarm is set, which switches and silent hours stop an announcement, and that music and ring
 * volumes return to the user's levels. send idles the looper after each broadcast, so a start or
 * alarm a receiver makes is queued before it is read.
 */
package mivovik.androidapps.smart.receivers;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

import mivovik.androidapps.calltalking.service.BatteryService;
import mivovik.androidapps.calltalking.service.BatteryStepChargeService;
import mivovik.androidapps.calltalking.service.CallAnnoucerIncomingSer;
import mivovik.androidapps.calltalking.service.InternetConnectedService;
import mivovik.androidapps.calltalking.service.TimeAnnouncementService;
import mivovik.proapp.teryime.smartannoucer.R;

import static java.util.Arrays.asList;
import static mivovik.androidapps.calltalking.service.Speech.app;
import static mivovik.androidapps.calltalking.service.Speech.freshProcess;
import static mivovik.androidapps.calltalking.service.Speech.nextStart;
import static mivovik.androidapps.calltalking.service.Speech.prefs;
import static mivovik.androidapps.calltalking.service.Speech.said;
import static mivovik.androidapps.calltalking.service.Speech.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementReceiversTest {

    @Before
    public void setUp() {
        freshProcess();
    }

    private static void send(Intent intent) {
        app().sendBroadcast(intent);
        // Idling delivers the broadcast and runs what the receiver posts, so the start it asks for
        // is queued before nextStart looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone-state broadcast; the call announcer start it led to, or null. */
    private static Intent phone(String state) {
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        // nextStart consumes queued starts, so starts for other services made by this broadcast
        // are dropped.
        return nextStart(CallAnnoucerIncomingSer.class);
    }

    private static ScheduledAlarm nextAlarm() {
        // Null when no alarm is scheduled, which the boot test relies on.
        return shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    /** The alarm is on the next whole multiple of the interval and goes to the time receiver. */
    private static void assertAlarmOnNext(int minutes) {
        ScheduledAlarm alarm = nextAlarm();
        Calendar at = Calendar.getInstance();
        long now = at.getTimeInMillis();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(0, at.get(Calendar.MINUTE) % minutes);
        assertEquals(0, at.get(Calendar.SECOND));
        // Example at 10:07:30 with 15: the only moment after now, within 15 minutes, on a multiple
        // of 15 and at second 0 is 10:15:00. The 60000L makes the product long, like
        // triggerAtTime.
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + minutes * 60000L);
        // The alarm's PendingIntent must target TimeClockReciever, so each alarm leads to the next
        // announcement and the next alarm.
        assertEquals(TimeClockReciever.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void ringingSpeaksTheCallTextRepeatedAndHangingUpStopsIt() {
        prefs().edit().putString("start_text", "Call for you").putString("repeat_num", "2")
                .putString("start_interval", "0").commit();

        TextToSpeech tts = start(CallAnnoucerIncomingSer.class, phone(TelephonyManager.EXTRA_STATE_RINGING));
        // repeat_num 2 with a zero start interval gives the text twice within 3000 ms.
        assertEquals(asList("Call for you", "Call for you"), said(tts, 3000));
        // Read with default false, so annoucer_call must actually be written true while the call
        // is announced.
        assertTrue(prefs().getBoolean("annoucer_call", false));

        phone(TelephonyManager.EXTRA_STATE_OFFHOOK);
        // Going idle after off-hook must shut the ringing engine and write annoucer_call false,
        // checked against a default of true.
        start(CallAnnoucerIncomingSer.class, phone(TelephonyManager.EXTRA_STATE_IDLE));
        assertTrue(shadowOf(tts).isShutdown());
        assertFalse(prefs().getBoolean("annoucer_call", true));
    }

    @Test
    public void aWaitingCallWithAnEmptyCallTextSpeaksTheDefaultOnce() {
        prefs().edit().putString("start_text", "").putBoolean("speak_during_waiting", true)
                .putString("start_interval", "0").commit();
        ServiceController<CallAnnoucerIncomingSer> call = Robolectric.buildService(CallAnnoucerIncomingSer.class).create();
        // With the call text empty, the English default from Helper's SDK 28+ table is spoken.
        String once = app().getString(R.string.call_start_msg_en_pie);

        assertEquals(asList(once), said(start(call, phone(TelephonyManager.EXTRA_STATE_RINGING)), 3000));
        start(call, phone(TelephonyManager.EXTRA_STATE_OFFHOOK));
        // A second ringing after off-hook is a waiting call, spoken because speak_during_waiting
        // is on. said reads only the new engine, so it holds just this one text.
        assertEquals(asList(once), said(start(call, phone(TelephonyManager.EXTRA_STATE_RINGING)), 3000));
    }

    @Test
    public void callLeavesTheMusicAndRingVolumesAsTheUserHadThem() {
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Headphones only and none plugged in: nothing is said and nothing is changed.
        prefs().edit().putString("start_text", "Call").putBoolean("only_on_headphones", true)
                .putString("start_interval", "0").commit();
        ServiceController<CallAnnoucerIncomingSer> call = Robolectric.buildService(CallAnnoucerIncomingSer.class).create();
        // Without a headset and with only_on_headphones on, nothing is said within 1000 ms.
        assertEquals(0, said(start(call, phone(TelephonyManager.EXTRA_STATE_RINGING)), 1000).size());
        start(call, phone(TelephonyManager.EXTRA_STATE_IDLE));
        call.destroy();
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

        // Low volume halves the ring for the announcement; a call missed between repeats puts it back.
        prefs().edit().putBoolean("only_on_headphones", false).putBoolean("low_tts_volume", true)
                .putString("repeat_num", "2").commit();
        audio().setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        call = Robolectric.buildService(CallAnnoucerIncomingSer.class).create();
        // At 500 ms only the first of two repeats is out, so going idle next is a call missed
        // between repeats.
        assertEquals(asList("Call"), said(start(call, phone(TelephonyManager.EXTRA_STATE_RINGING)), 500));
        start(call, phone(TelephonyManager.EXTRA_STATE_IDLE));
        call.destroy();
        // Ring volume must be back at the user's 5 after the missed call.
        assertEquals(5, audio().getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void callIsSilentWhenSwitchedOffOrInSilentHours() {
        prefs().edit().putString("start_text", "Call").putBoolean("global_enable", false).commit();
        // start gives null because no new engine was made while global_enable is off.
        assertNull(start(CallAnnoucerIncomingSer.class, phone(TelephonyManager.EXTRA_STATE_RINGING)));

        prefs().edit().putBoolean("global_enable", true).putBoolean("enable_tts_settings", false).commit();
        assertNull(start(CallAnnoucerIncomingSer.class, phone(TelephonyManager.EXTRA_STATE_RINGING)));

        prefs().edit().putBoolean("enable_tts_settings", true).putBoolean("silent_hrs_audioa", true)
                .putString("start_hrs_ad", "00:00").putString("end_hrs_ad", "23:59").commit();
        // Silent hours covering 00:00 to 23:59: the receiver asks for no start at all, so phone
        // itself returns null.
        assertNull(phone(TelephonyManager.EXTRA_STATE_RINGING));
    }

    /** Runs the time announcer started by the alarm as if the clock read hour:minute. */
    private static String timeSpokenAt(Intent start, int hour, int minute) {
        // Each call builds a new service from the same alarm start, so each run speaks on its own
        // engine.
        TextToSpeech tts = start(TimeAnnouncementService.class, start);
        Calendar clock = Calendar.getInstance();
        clock.set(Calendar.HOUR_OF_DAY, hour);
        clock.set(Calendar.MINUTE, minute);
        // The fake clock is set after the start but before the looper runs, so the time must be
        // read when the queued speaking task runs.
        ReflectionHelpers.setStaticField(TimeAnnouncementService.class, "cal", clock);
        return said(tts, 1000).get(0);
    }

    @Test
    public void alarmSetsTheNextOneAndTheTimeIsSpokenIn12And24HourForm() {
        prefs().edit().putString("when_annouce", "15").putString("start_time_msg", "It is").commit();
        send(new Intent(app(), TimeClockReciever.class));
        assertAlarmOnNext(15);
        Intent start = nextStart(TimeAnnouncementService.class);

        String am = app().getString(R.string.am_hrs);
        // Midnight is spoken as 12 with the AM word.
        assertEquals("It is 12 " + am, timeSpokenAt(start, 0, 0));
        // 13:05 in 12-hour form: hour 13 becomes 1, the minute is spoken as 5 with no leading
        // zero, then the PM word.
        assertEquals("It is 1 5 " + app().getString(R.string.pm_hrs), timeSpokenAt(start, 13, 5));
        prefs().edit().putBoolean("time_format_ann", true).commit();
        // With time_format_ann on, the same time is "13", the hours word, "5" and the minutes
        // word.
        assertEquals("It is 13 " + app().getString(R.string.m_hours) + " 5 " + app().getString(R.string.m_mins),
                timeSpokenAt(start, 13, 5));
    }

    @Test
    public void aOneMinuteIntervalSetsTheNextAlarmOnTheNextMinute() {
        prefs().edit().putString("when_annouce", "1").commit();
        send(new Intent(app(), TimeClockReciever.class));
        // With a one-minute interval, every minute is a multiple, so this checks second 0 and a
        // trigger within the next 60 s.
        assertAlarmOnNext(1);
    }

    @Test
    public void inSilentHoursTheAlarmSpeaksNothingButSetsTheNextOne() {
        prefs().edit().putBoolean("silent_hrs", true).putString("start_hrs", "00:00").putString("end_hrs", "23:59").commit();
        send(new Intent(app(), TimeClockReciever.class));
        assertNull(nextStart(TimeAnnouncementService.class));
        // when_annouce is not set in this test, so 10 is the interval used when none is chosen.
        assertAlarmOnNext(10);
    }

    private static void battery(int level) {
        // Sticky, so a receiver registered later still gets it. With scale 100, the level is the
        // percentage.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void afterBootChargerAndLevelStepsAreSpokenAlsoDuringACallWhenAllowed() {
        prefs().edit().putBoolean("enable_bat_tts", true).putBoolean("enable_batstep_tts", true)
                .putString("when_annouce_bat", "10").putString("bat_step", "battery %s percent")
                .putString("chg_con_ac", "charging").commit();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TextToSpeech tts = start(BatteryStepChargeService.class, nextStart(BatteryStepChargeService.class));
        // Boot alone says nothing within 3500 ms. Speaking waits for a battery or charger change.
        assertEquals(0, said(tts, 3500).size());

        battery(57);
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The charger text for AC is put before the step text, with 57 filled into the %s of
        // bat_step.
        assertEquals(asList("charging battery 57 percent"), said(tts, 4000));
        battery(60);
        // said returns everything this engine has spoken so far, so index 1 is the second
        // announcement.
        assertEquals("battery 60 percent", said(tts, 2000).get(1));

        // annoucer_call true stands for a call being announced. speak_in_call_bat lets the charger
        // text through anyway.
        prefs().edit().putBoolean("annoucer_call", true).putBoolean("speak_in_call_bat", true).commit();
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals("charging battery 60 percent", said(tts, 2000).get(2));
        prefs().edit().putBoolean("speak_in_call_bat", false).commit();
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        // With speak_in_call_bat off, a charger connected during the call adds nothing, so the
        // count stays 3.
        assertEquals(3, said(tts, 2000).size());
    }

    @Test
    public void connectivityChangeSpeaksDataOnOrOff() {
        prefs().edit().putString("data_on", "data on").putString("data_off", "data off").commit();
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric starts with a connected active network, so the first change speaks the
        // data-on text.
        assertEquals(asList("data on"), said(start(InternetConnectedService.class, nextStart(InternetConnectedService.class)), 1000));

        // No active network makes the next change speak the data-off text.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(asList("data off"), said(start(InternetConnectedService.class, nextStart(InternetConnectedService.class)), 1000));
    }

    @Test
    public void bootSetsTheTimeAlarmAndStartsTheBatteryServiceOnlyWhenOn() {
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the default switches off, boot sets no time alarm and starts no battery service.
        assertNull(nextAlarm());
        assertNull(nextStart(BatteryStepChargeService.class));

        prefs().edit().putBoolean("enable_time_tts", true).putString("when_annouce", "15").putBoolean("enable_bat_tts", true).commit();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertAlarmOnNext(15);
        // The boot start carries "hello" in the android.step.shut extra.
        assertEquals("hello", nextStart(BatteryStepChargeService.class).getStringExtra("android.step.shut"));
    }

    private static AudioManager audio() {
        return app().getSystemService(AudioManager.class);
    }

    @Test
    public void theBatteryStepServiceStartedAgainSpeaksOnANewEngineAndPutsTheUsersVolumeBack() {
        prefs().edit().putBoolean("enable_batstep_tts", true).putString("when_annouce_bat", "10")
                .putString("bat_step", "battery %s percent").commit();
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent boot = nextStart(BatteryStepChargeService.class);
        ServiceController<BatteryStepChargeService> step = Robolectric.buildService(BatteryStepChargeService.class).create();
        // The controller is kept so the service can be destroyed and its volume checked.
        TextToSpeech tts = start(step, boot);
        // 3500 ms lets the quiet period after boot pass, as in the test above, before the level
        // changes.
        said(tts, 3500);
        battery(70);
        assertEquals(asList("battery 70 percent"), said(tts, 2000));
        step.destroy();
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

        // A new service built from the same boot intent must create a new engine and still
        // announce the next step.
        tts = start(BatteryStepChargeService.class, boot);
        said(tts, 3500);
        battery(80);
        assertEquals(asList("battery 80 percent"), said(tts, 2000));
    }

    @Test
    public void aSecondConnectivityChangeWhileTheFirstIsSpokenIsSpokenOnANewEngineAndTheVolumeIsPutBack() {
        prefs().edit().putString("data_on", "data on").putString("data_off", "data off").putString("repeat_data", "2").commit();
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        ServiceController<InternetConnectedService> data = Robolectric.buildService(InternetConnectedService.class).create();
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TextToSpeech first = start(data, nextStart(InternetConnectedService.class));
        // At 100 ms only the first of the two repeats has been spoken.
        assertEquals(asList("data on"), said(first, 100));

        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TextToSpeech second = start(data, nextStart(InternetConnectedService.class));
        // A second start on the running service shuts the first engine. The remaining repeat of
        // "data on" is not spoken on the new one.
        assertTrue(shadowOf(first).isShutdown());
        assertEquals(asList("data off", "data off"), said(second, 2000));
        data.destroy();
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Runs the start, lets the speech engine fail to start and tells whether the service stopped itself. */
    private static boolean stopsWhenTheEngineFails(Class<? extends Service> service, Intent intent) {
        // The service is built with the intent and started at once. Its init listener is taken
        // from the last engine created, so the start must have made one.
        ServiceController<? extends Service> running = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        return shadowOf(running.get()).isStoppedBySelf();
    }

    @Test
    public void aSpeechEngineThatFailsToStartEndsTheAnnouncer() {
        // Both battery switches are on, so each announcer gets as far as creating an engine.
        prefs().edit().putBoolean("enable_bat_tts", true).putBoolean("enable_batstep_tts", true).commit();
        Intent low = new Intent(app(), BatteryService.class).putExtra(BatteryService.BATTERY_ACT, BatteryService.LOW_BATTERY);
        assertTrue(stopsWhenTheEngineFails(BatteryService.class, low));
        send(new Intent(app(), TimeClockReciever.class));
        assertTrue(stopsWhenTheEngineFails(TimeAnnouncementService.class, nextStart(TimeAnnouncementService.class)));
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(stopsWhenTheEngineFails(BatteryStepChargeService.class, nextStart(BatteryStepChargeService.class)));
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(stopsWhenTheEngineFails(InternetConnectedService.class, nextStart(InternetConnectedService.class)));
    }

    @Test
    public void anUtteranceTheEngineFailsToSpeakEndsTheBatteryAnnouncerAsASpokenOneWould() {
        prefs().edit().putBoolean("enable_bat_tts", true).putString("bat_low", "battery low").commit();
        ServiceController<BatteryService> bat = Robolectric.buildService(BatteryService.class).create();
        TextToSpeech tts = start(bat, new Intent(app(), BatteryService.class).putExtra(BatteryService.BATTERY_ACT, BatteryService.LOW_BATTERY));
        // Two single tasks are run, just enough for the low-battery text to reach the engine
        // without idling further.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("battery low", shadowOf(tts).getLastSpokenText());
        // An error reported for utterance SmartAnnouncer1 must end the service the same way a
        // finished utterance would.
        shadowOf(tts).getUtteranceProgressListener().onError("SmartAnnouncer1", TextToSpeech.ERROR_SYNTHESIS);
        assertTrue(shadowOf(bat.get()).isStoppedBySelf());
    }
}
