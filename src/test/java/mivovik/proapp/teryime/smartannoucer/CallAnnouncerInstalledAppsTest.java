/*
 * Tests CallAnnouncerInstalledApps against two launcher apps added to the shadow package manager.
 * The per-app flag is read straight from the pakageinfo table of the pakagedatabase database, so
 * the test sees what the screen stored when a switch or a row is tapped. It then checks that a
 * notification from each ticked app is handled by CallAnnoucerNotificationSer. It also checks that
 * the toolbar search filters the list and that no pakagedatabase connection is left open.
 */
package mivovik.proapp.teryime.smartannoucer;

import static mivovik.androidapps.calltalking.service.Speech.freshProcess;
import static mivovik.androidapps.calltalking.service.Speech.nextStart;
import static mivovik.androidapps.calltalking.service.Speech.post;
import static mivovik.androidapps.calltalking.service.Speech.prefs;
import static mivovik.androidapps.calltalking.service.Speech.said;
import static mivovik.androidapps.calltalking.service.Speech.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import mivovik.androidapps.calltalking.service.CallAnnoucerNotificationSer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallAnnouncerInstalledAppsTest {

    /**
     * Registers an activity with a MAIN and LAUNCHER filter, so the app shows up in launcher
     * queries; the label becomes the row title that row searches for.
     */
    private static void addLauncherApp(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = new ApplicationInfo();
        activity.applicationInfo.packageName = pkg;
        pm.addOrUpdateActivity(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(new ComponentName(pkg, activity.name), launcher);
    }

    /**
     * Reads pkg_enable for one package and expects the screen to have stored a row for it. The
     * cursor and database are closed here, so the open-connection check at the end finds none from
     * this helper.
     */
    private static int enabled(String pkg) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("pakagedatabase", 0, null);
        Cursor c = db.rawQuery("SELECT pkg_enable FROM pakageinfo WHERE pkg_name = ?", new String[]{pkg});
        c.moveToFirst();
        int flag = c.getInt(0);
        c.close();
        db.close();
        return flag;
    }

    /**
     * Looks only among attached children, which are the rows laid out on screen, and returns null
     * when no row shows the title.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.equals(((TextView) list.getChildAt(i).findViewById(R.id.app_title)).getText().toString()))
                return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void listsLauncherAppsTicksOneAndSearches() throws Exception {
        SettingsScreensTest.freshPrefs();
        addLauncherApp("com.example.notes", "Notes");
        addLauncherApp("com.example.maps", "Maps");
        CallAnnouncerInstalledApps screen = Robolectric.buildActivity(CallAnnouncerInstalledApps.class).setup().get();
        // Idling lets the work the screen posted while loading the list run before any rows are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = screen.findViewById(R.id.apps_enabled_rcy);
        // Newly listed apps are stored with the flag 0.
        assertEquals(0, enabled("com.example.notes"));
        assertEquals(0, enabled("com.example.maps"));

        ((CompoundButton) row(list, "Notes").findViewById(R.id.app_enabled)).performClick();
        assertEquals(1, enabled("com.example.notes"));
        assertEquals(0, enabled("com.example.maps"));

        // A row tap ticks that app and keeps the one the switch ticked.
        row(list, "Maps").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, enabled("com.example.notes"));
        assertEquals(1, enabled("com.example.maps"));
        // The switches are read back from the rows, so the views agree with the table.
        assertTrue(((CompoundButton) row(list, "Notes").findViewById(R.id.app_enabled)).isChecked());
        assertTrue(((CompoundButton) row(list, "Maps").findViewById(R.id.app_enabled)).isChecked());
        // Turns on app announcements for the loop below.
        prefs().edit().putBoolean("enable_app_tts", true).commit();
        // For each package, freshProcess runs, a notification from that package is posted, and the
        // service is started with the intent nextStart returns; said must then return two entries,
        // with 3000 passed to it.
        for (String pkg : new String[]{"com.example.notes", "com.example.maps"}) {
            freshProcess();
            post(pkg, "Anna", "See you");
            assertEquals(2, said(start(CallAnnoucerNotificationSer.class, nextStart(CallAnnoucerNotificationSer.class)), 3000).size());
        }

        Toolbar toolbar = screen.findViewById(R.id.toolbar_view);
        ((SearchView) toolbar.getMenu().findItem(R.id.search_menu).getActionView()).setQuery("Map", false);
        // setQuery without submitting filters as typed; "Map" matches only the Maps row, so one
        // item is left.
        assertEquals(1, list.getAdapter().getItemCount());
        // Each load closes the app list's database again.
        for (SQLiteDatabase db : ReflectionHelpers.<List<SQLiteDatabase>>callStaticMethod(SQLiteDatabase.class, "getActiveDatabases"))
            assertFalse(db.getPath().endsWith("pakagedatabase") && db.isOpen());
    }
}
