/*
 * Checks that a language saved through LocaleHelper is read back over the given default, and that
 * onAttach returns a context whose configuration uses it.
 */
package mivovik.androidapps.smart.helper;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    private final Locale mDefault = Locale.getDefault();

    @After
    public void tearDown() {
        // Locale.setDefault is process-wide, so restoring the saved value keeps any change made
        // during the test from reaching later tests.
        Locale.setDefault(mDefault);
    }

    @Test
    public void persistedLanguageIsReadBackAndAttached() {
        Context context = RuntimeEnvironment.getApplication();
        // With nothing saved yet, the default passed in is returned.
        assertEquals("en", LocaleHelper.getPersistedData(context, "en"));

        LocaleHelper.persist(context, "de");

        assertEquals("de", LocaleHelper.getPersistedData(context, "en"));
        Context attached = LocaleHelper.onAttach(context, "en");
        // onAttach is given "en" but the saved "de" wins.
        assertEquals("de", attached.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
