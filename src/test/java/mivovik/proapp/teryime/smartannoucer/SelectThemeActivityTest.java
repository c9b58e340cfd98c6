/*
 * Picks the second row of SelectThemeActivity. It checks that Red is saved under theme_select, set
 * in Utils.sThemeSelected, marked in the list and used as colorPrimary by a main screen built
 * afterwards.
 */
package mivovik.proapp.teryime.smartannoucer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

import mivovik.androidapps.calltalking.sp.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectThemeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * sThemeSelected is static, so Blue is written back and applied again after the test for
     * screens built later.
     */
    @After
    public void backToBlue() {
        prefs.edit().putString("theme_select", "Blue").commit();
        Utils.selectTheme(app);
    }

    @Test
    public void pickingRedSavesAndAppliesIt() throws Exception {
        SettingsScreensTest.freshPrefs();
        SelectThemeActivity screen = Robolectric.buildActivity(SelectThemeActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.theme_list);
        // Row 1 is the Red theme; idling runs the work the click posted.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Red", prefs.getString("theme_select", null));
        assertEquals(R.style.AppTheme_Red, Utils.sThemeSelected);
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.theme_sel).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.theme_sel).getVisibility());

        SettingsScreensTest.batteryPresent();
        // A main screen built after the pick resolves colorPrimary to redPrimaryColor, so new
        // screens take the saved theme.
        SmartAnnouncerMainScreen main = Robolectric.buildActivity(SmartAnnouncerMainScreen.class).setup().get();
        TypedValue primary = new TypedValue();
        main.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(app.getColor(R.color.redPrimaryColor), primary.data);
    }
}
