package mivovik.proapp.teryime.smartannoucer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import mivovik.androidapps.calltalking.sp.SharedPreference;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host as Android does: the launcher activity from the manifest, then every
 * activity it hands on to, until one stays. Prints that screen's class and texts and saves
 * target/start.png. With -Dsetup=true the first-run flags are set, so the main screen shows.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dsetup=true]
 * (the name keeps it out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads a system property. When -Dsetup is absent it is false, and the
        // app starts as on a first run.
        if (Boolean.getBoolean("setup")) {
            SharedPreference prefs = SharedPreference.GetInstance(app);
            prefs.saveistboolean(SharedPreference.PREF_KEY_APP_IST_LAUNCH, false);
            prefs.saveistboolean(SharedPreference.PREF_KEY_LANG_SETUP, true);
            prefs.saveSettingsBoolean("check_lang", false);
            prefs.saveSettingsBoolean("change_lang_1st", false);
        }
        // A device always has a battery state; the main screen's banner reads it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

        // Needs a launcher activity in the manifest, since the loop starts from it.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity;
        while (true) {
            System.out.println("start: " + intent.getComponent().getClassName());
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Advances the clock half a second, so work a screen posts with a delay of up to 500
            // ms runs before the check. Longer delays are not reached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // A screen is followed only when it started another and is finishing. One that stays
            // open, or starts nothing, is the one reported.
            if (next == null || !activity.isFinishing()) {
                break;
            }
            intent = next;
        }

        System.out.println("screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // This is the latest dialog from the whole run, so it is printed only if it is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }

        // Sized to the laid-out window: at xhdpi, 2 px per dp, the 360 by 720 dp screen gives 720
        // by 1440 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        // Creates target/ when the test runs before anything else has.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE hides its whole subtree, so none of its children are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only what is on the screen: pages and rows scrolled out of sight are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
