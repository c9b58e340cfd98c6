package mivovik.androidapps.calltalking.service;

import android.app.Notification;
import android.app.Service;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mivovik.androidapps.calltalking.sp.Helper;
import mivovik.androidapps.calltalking.sp.SharedPreference;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app's announcers as Android does and reads what the speech engine said. */
public final class Speech {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /** A new process of an app set up for US English speech: statics a previous test left are cleared. */
    public static void freshProcess() {
        // Written before the singletons are cleared, so they read en_US when they are made again.
        prefs().edit().putString("select_locale", "en_US").commit();
        // These statics persist from test to test; they are reset to how a new process would hold
        // them.
        ReflectionHelpers.setStaticField(SharedPreference.class, "mSelf", null);
        ReflectionHelpers.setStaticField(Helper.class, "mSelf", null);
        ReflectionHelpers.setStaticField(Helper.class, "mNotiMid", null);
        ReflectionHelpers.setStaticField(BatteryStepChargeService.class, "mTexttoSpeak", null);
        ReflectionHelpers.setStaticField(MyNotificationService.class, "prevTime", 0L);
        ReflectionHelpers.setStaticField(CallAnnoucerNotificationSer.class, "preMsg", null);
        CallAnnoucerIncomingSer.mServiceCount = 0;
        // The shadow engine only accepts a locale that has been made available, so US must be
        // added.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
    }

    /** The system hands the listener a posted notification. */
    public static void post(String pkg, String title, String text) {
        Notification notification = new Notification.Builder(app(), "any")
                .setContentTitle(title).setContentText(text).build();
        // A new listener instance for each post; the system call is made directly on it.
        Robolectric.buildService(MyNotificationService.class).create().get().onNotificationPosted(
                new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0));
        // Runs what the listener posted, so any service start it asks for is queued before this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next start the app asked for of that service, skipping others; null if none. */
    public static Intent nextStart(Class<? extends Service> service) {
        // Each intent read is consumed, so starts of other services are lost.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(service.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Runs the start command as the system would; returns the engine it made, ready, or null. */
    public static TextToSpeech start(Class<? extends Service> service, Intent intent) {
        return start(Robolectric.buildService(service).create(), intent);
    }

    /** The same, on a service already running, which the system hands every further start. */
    public static TextToSpeech start(ServiceController<?> running, Intent intent) {
        // An engine counts only if the start made a new one; an engine left over from earlier
        // gives null.
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // startId is always 1.
        running.withIntent(intent).startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts == null || tts == before) {
            return null;
        }
        // The shadow engine never reports init by itself; success is reported here so queued
        // speech can run.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** What the engine has said after ms more, empty flushes left out. */
    public static List<String> said(TextToSpeech tts, long ms) {
        // Moves the clock on by ms and runs every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        List<String> texts = new ArrayList<>();
        if (tts != null) {
            for (String text : shadowOf(tts).getSpokenTextList()) {
                // A flush is spoken as empty text and is not counted.
                if (!text.isEmpty()) {
                    texts.add(text);
                }
            }
        }
        return texts;
    }
}
