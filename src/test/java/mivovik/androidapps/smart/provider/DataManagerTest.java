/*
 * Tests DataManager's app table. Each test starts with three apps stored disabled and covers
 * reading enabled packages, presence checks and deleting one or every row. row builds a row as the
 * app list stores it and is shared with other tests.
 */
package mivovik.androidapps.smart.provider;

import android.content.ContentValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

    private DataManager mDataManager;

    @Before
    public void setUp() {
        // A new DataManager for each test. The rows inserted below are the starting state each
        // assertion depends on.
        mDataManager = new DataManager(RuntimeEnvironment.getApplication());
        // New apps are stored disabled, as the installed-apps screen stores them.
        mDataManager.blukInsert(Arrays.asList(row("a.app", 0), row("b.app", 0), row("c.app", 0)));
    }

    @After
    public void tearDown() {
        mDataManager.close();
    }

    /** A stored app row, as the app list writes it. */
    public static ContentValues row(String pkg, int enabled) {
        ContentValues values = new ContentValues();
        values.put(DataManager.PACKAGE_NAME, pkg);
        // The label is the package name, since only name and enabled flag are checked.
        values.put(DataManager.PACKAGE_LABEL, pkg);
        values.put(DataManager.PACKAGE_ENABLED, enabled);
        return values;
    }

    @Test
    public void enabledAppsAreTheSwitchedOnOnesAndNoneGivesNull() {
        // With no row enabled, the result is null, not an empty list.
        assertNull(mDataManager.fetchEnabledApps("pkg_enable = 1"));

        mDataManager.updateSingle("b.app", 1);
        List<ContentValues> nameless = new ArrayList<>();
        nameless.add(row(null, 1));
        // An enabled row with a null package name must not show up among the enabled apps.
        mDataManager.blukInsert(nameless);

        assertEquals(Arrays.asList("b.app"), mDataManager.fetchEnabledApps("pkg_enable = 1"));
    }

    @Test
    public void presenceAndDeleteOfOneAndOfAll() {
        assertTrue(mDataManager.checkAppPresent("pkg_name = 'a.app'"));
        assertFalse(mDataManager.checkAppPresent("pkg_name = 'z.app'"));

        mDataManager.delete("a.app");
        assertFalse(mDataManager.checkAppPresent("pkg_name = 'a.app'"));
        assertTrue(mDataManager.checkAppPresent("pkg_name = 'b.app'"));

        // A null package deletes every row, and a null selection then checks the whole table,
        // false meaning it is empty.
        mDataManager.delete(null);
        assertFalse(mDataManager.checkAppPresent(null));
    }
}
