/*
 * Robolectric tests that post notifications to MyNotificationService and run the announcer service
 * it asks for, as the system would. Each test goes through the Speech helpers in a fixed order.
 * post hands the notification to the listener and idles the main looper. nextStart takes the
 * queued start intent for one announcer class. start runs that intent and reports the engine
 * ready. said advances the looper clock and collects the non-empty texts. Static state such as
 * prevTime and preMsg lives across posts, so the tests reset it by hand where a second post must
 * be handled on its own.
 */
package mivovik.androidapps.calltalking.service;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import mivovik.androidapps.smart.provider.DataManager;
import mivovik.proapp.teryime.smartannoucer.R;

import static java.util.Arrays.asList;
import static mivovik.androidapps.calltalking.service.Speech.app;
import static mivovik.androidapps.calltalking.service.Speech.freshProcess;
import static mivovik.androidapps.calltalking.service.Speech.nextStart;
import static mivovik.androidapps.calltalking.service.Speech.post;
import static mivovik.androidapps.calltalking.service.Speech.prefs;
import static mivovik.androidapps.calltalking.service.Speech.said;
import static mivovik.androidapps.calltalking.service.Speech.start;
import static mivovik.androidapps.smart.provider.DataManagerTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyNotificationServiceTest {

    @Before
    public void setUp() {
        // Without this, singletons, prevTime or preMsg left by an earlier test could change what
        // is spoken, or whether a post is handled at all.
        freshProcess();
    }

    @Test
    public void smsIsSpokenWithSenderAndBodyAfterTheSmsDelay() {
        // Makes com.android.messaging the default SMS package, so its posts are handled as texts
        // and their start is looked for on CallAnnoucerSMSSer.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        // start_interval_sms is 3000 ms. Nothing may be said by 2900 ms, and all three texts must
        // appear in the next 200 ms, by 3100 ms in total.
        prefs().edit().putString("start_text_sms", "Message from").putBoolean("speak_sms_content", true)
                .putString("start_interval_sms", "3000").putString("start_interval", "0").commit();
        post("com.android.messaging", "Mum", "Hello There");

        TextToSpeech tts = start(CallAnnoucerSMSSer.class, nextStart(CallAnnoucerSMSSer.class));
        assertEquals(0, said(tts, 2900).size());
        // Sender and body come back lower-cased ("Mum" becomes "mum"), with the msg_is_en word
        // spoken between them as its own utterance.
        assertEquals(asList("Message from mum", app().getString(R.string.msg_is_en), "hello there"), said(tts, 200));

        // Contacts only, from a bare number: nothing is said and the announcer is not left busy.
        prefs().edit().putBoolean("alert_contacts_numbers_sum", true).putBoolean("speak_sms_content", false).commit();
        // prevTime is cleared so this second post is handled independently of the one just before
        // it.
        ReflectionHelpers.setStaticField(MyNotificationService.class, "prevTime", 0L);
        post("com.android.messaging", "5551234567", "Hi");
        // said gives an empty list for a null engine too, so this passes whether the service made
        // an engine and stayed quiet or made none.
        assertEquals(0, said(start(CallAnnoucerSMSSer.class, nextStart(CallAnnoucerSMSSer.class)), 4000).size());
        // The default passed is true, so this passes only if annoucer_sms was actually written as
        // false.
        assertEquals(false, prefs().getBoolean("annoucer_sms", true));
    }

    @Test
    public void smsEndsAfterItsLastDigitOrWhenTurnedFaceDown() {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        // A zero SMS interval lets speaking start on the first queued looper task, with no clock
        // advance needed.
        prefs().edit().putString("start_text_sms", "Message from").putString("start_interval_sms", "0").commit();
        post("com.android.messaging", "5551234", "Hi");
        TextToSpeech tts = start(CallAnnoucerSMSSer.class, nextStart(CallAnnoucerSMSSer.class));
        // Runs just one queued task rather than idling, so the listener below is attached before
        // the remaining utterances are handed to the engine.
        shadowOf(Looper.getMainLooper()).runOneTask();

        // The utterances that report an id, as the engine does once each is said.
        List<String> ends = new ArrayList<>();
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            public void onStart(String id) { }
            public void onDone(String id) { ends.add(id); }
            public void onError(String id) { }
        });
        // A sender with no contact name is read digit by digit, "5551234" giving seven
        // single-digit utterances after the heading.
        assertEquals(asList("Message from", "5", "5", "5", "1", "2", "3", "4"), said(tts, 0));
        // Only the last utterance carries an id, "Done", so completion is reported once, after the
        // final digit.
        assertEquals(asList("Done"), ends);

        // Turned face down while it speaks: the announcement ends there.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        SensorManager sensors = app().getSystemService(SensorManager.class);
        // The accelerometer must be registered with the shadow SensorManager before the service
        // starts, or the service has no sensor to listen to.
        shadowOf(sensors).addSensor(accelerometer);
        ReflectionHelpers.setStaticField(MyNotificationService.class, "prevTime", 0L);
        post("com.android.messaging", "Mum", "Hi");
        // The controller is kept here instead of using the class form of start, so the same
        // service instance can be checked for stopping itself.
        ServiceController<CallAnnoucerSMSSer> sms = Robolectric.buildService(CallAnnoucerSMSSer.class).create();
        start(sms, nextStart(CallAnnoucerSMSSer.class));
        shadowOf(Looper.getMainLooper()).runOneTask();
        // A z reading of -9.8 is gravity pointing out through the screen, as an accelerometer
        // reports for a phone lying face down.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {0, 0, -9.8f}).build());
        assertTrue(shadowOf(sms.get()).isStoppedBySelf());
    }

    /**
     * Registers a fake installed package, so the announcer can read its label from the
     * PackageManager.
     */
    private static void install(String pkg, String label) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        // nonLocalizedLabel is returned as the label without any resource lookup, so "Chat" is
        // spoken as given.
        info.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = info;
        shadowOf(app().getPackageManager()).installPackage(pi);
    }

    /**
     * Shared setup: Chat is installed, stored enabled in DataManager, app announcements are on and
     * each is spoken twice.
     */
    private static void chatTickedAndSpokenTwice() {
        install("com.example.chat", "Chat");
        DataManager data = new DataManager(app());
        data.blukInsert(asList(row("com.example.chat", 1)));
        data.close();
        prefs().edit().putBoolean("enable_app_tts", true).putString("repeat_app_num", "2").commit();
    }

    @Test
    public void eachRepeatIsSpokenAndARepeatedTextIsSkippedBothEndingTheService() {
        chatTickedAndSpokenTwice();

        ServiceController<CallAnnoucerNotificationSer> service = Robolectric.buildService(CallAnnoucerNotificationSer.class).create();
        post("com.example.chat", "Anna", "See you");
        // Two utterances per notification (title line and message line) times repeat_app_num 2
        // gives four texts within 5000 ms.
        assertEquals(4, said(start(service, nextStart(CallAnnoucerNotificationSer.class)), 5000).size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        prefs().edit().putString("repeat_app_num", "1").commit();
        service = Robolectric.buildService(CallAnnoucerNotificationSer.class).create();
        // The same title and text as the previous post, so nothing is spoken, yet the service must
        // still stop itself.
        post("com.example.chat", "Anna", "See you");
        assertEquals(0, said(start(service, nextStart(CallAnnoucerNotificationSer.class)), 3000).size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void messagesLeaveTheMusicVolumeAsTheUserHadIt() {
        AudioManager audio = app().getSystemService(AudioManager.class);
        // Music volume 3 is the user's level that every later check compares against.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        chatTickedAndSpokenTwice();

        // An app notification comes in the pause between the two plays of another.
        ServiceController<CallAnnoucerNotificationSer> apps = Robolectric.buildService(CallAnnoucerNotificationSer.class).create();
        post("com.example.chat", "Anna", "See you");
        // 1500 ms places the next post between the two plays of the first one.
        said(start(apps, nextStart(CallAnnoucerNotificationSer.class)), 1500);
        post("com.example.chat", "Bob", "Hi");
        // A further start goes to the same running controller, as the system delivers it to a live
        // service.
        said(start(apps, nextStart(CallAnnoucerNotificationSer.class)), 5000);
        // Destroying the service must leave the music volume at the user's 3, even though the
        // speech was interrupted mid-repeat.
        apps.destroy();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A text message comes while another is read.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.android.messaging");
        prefs().edit().putString("start_interval_sms", "0").commit();
        post("com.android.messaging", "Mum", "Hello");
        // The first SMS start is taken before the second post, so the next nextStart call returns
        // the Dad start.
        Intent first = nextStart(CallAnnoucerSMSSer.class);
        // Cleared so the Dad post is not treated as coming too close after the Mum post.
        ReflectionHelpers.setStaticField(MyNotificationService.class, "prevTime", 0L);
        post("com.android.messaging", "Dad", "Hi");
        ServiceController<CallAnnoucerSMSSer> sms = Robolectric.buildService(CallAnnoucerSMSSer.class).create();
        start(sms, first);
        // Runs one task, enough to start reading the first message but not to finish it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Handed over at once, before the first is done; the controller would run the looper first.
        sms.get().onStartCommand(nextStart(CallAnnoucerSMSSer.class), 0, 2);
        // The direct onStartCommand call bypasses Speech.start, so the new engine's init is
        // reported by hand.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // A null engine only idles the looper, letting both messages play out before the volume
        // check.
        said(null, 0);
        sms.destroy();
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Shut off before they are spoken, the notification by a text and the text by a call.
        apps = Robolectric.buildService(CallAnnoucerNotificationSer.class).create();
        post("com.example.chat", "Cleo", "Later");
        start(apps, nextStart(CallAnnoucerNotificationSer.class));
        ReflectionHelpers.setStaticField(MyNotificationService.class, "prevTime", 0L);
        post("com.android.messaging", "Mum", "Bye");
        start(apps, nextStart(CallAnnoucerNotificationSer.class));
        // A 3000 ms delay keeps the text unspoken when the shut intent arrives.
        prefs().edit().putString("start_interval_sms", "3000").commit();
        sms = Robolectric.buildService(CallAnnoucerSMSSer.class).create();
        start(sms, nextStart(CallAnnoucerSMSSer.class));
        // The android.calling.shut extra is the shut request the text announcer receives when a
        // call comes in.
        start(sms, new Intent(app(), CallAnnoucerSMSSer.class).putExtra("android.calling.shut", "shut"));
        apps.destroy();
        sms.destroy();
        // Idling 4000 ms runs past the 3000 ms delay, so any step still queued after the shut
        // would run before the volume check.
        said(null, 4000);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void onlyTickedAppsAreSpokenWithLabelAndTitleAndOnlyWhenSwitchedOn() {
        install("com.example.chat", "Chat");
        install("com.example.other", "Other");
        DataManager data = new DataManager(app());
        // Other is stored with enabled 0, so only Chat may be announced.
        data.blukInsert(asList(row("com.example.chat", 1), row("com.example.other", 0)));
        data.close();
        prefs().edit().putBoolean("enable_app_tts", true).commit();

        post("com.example.chat", "Anna", "See you");
        List<String> spoken = said(start(CallAnnoucerNotificationSer.class, nextStart(CallAnnoucerNotificationSer.class)), 3000);
        // The first utterance joins the app label, the app_middle_msg_en word and the title. The
        // second joins msg_is_en and the text, without lower-casing.
        assertEquals(asList("Chat " + app().getString(R.string.app_middle_msg_en) + " Anna",
                app().getString(R.string.msg_is_en) + " See you"), spoken);

        // A process the notification started: the speech language's own words, not English.
        freshProcess();
        // freshProcess writes en_US, so de_DE must be written after it to take effect.
        prefs().edit().putString("select_locale", "de_DE").commit();
        post("com.example.chat", "Anna", "Bis dann");
        spoken = said(start(CallAnnoucerNotificationSer.class, nextStart(CallAnnoucerNotificationSer.class)), 3000);
        // With de_DE selected, the middle word comes from the German string, not the English one.
        assertEquals("Chat " + app().getString(R.string.app_middle_msg_deGM) + " Anna", spoken.get(0));

        post("com.example.other", "Bob", "Hi");
        // start returns null because no new engine was made for an app stored disabled.
        assertNull(start(CallAnnoucerNotificationSer.class, nextStart(CallAnnoucerNotificationSer.class)));
        prefs().edit().putBoolean("enable_app_tts", false).commit();
        post("com.example.chat", "Anna", "Later");
        // With enable_app_tts off, even the enabled Chat produces no engine.
        assertNull(start(CallAnnoucerNotificationSer.class, nextStart(CallAnnoucerNotificationSer.class)));
    }
}
