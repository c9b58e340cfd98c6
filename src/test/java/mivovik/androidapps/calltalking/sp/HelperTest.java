/*
 * Checks how Helper maps a language code, and for the call text the SDK level, to a string
 * resource id, falling back to an English id when the language has no entry.
 */
package mivovik.androidapps.calltalking.sp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivovik.proapp.teryime.smartannoucer.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {

    @Before
    public void setUp() {
        Helper.getInstance();
    }

    @Test
    public void callMessageTakesPieTableFromSdk28AndFallsBackToEnglish() {
        // Padding around "de" still selects German, so the code is trimmed before lookup. Below 28
        // the plain table is used.
        assertEquals(R.string.call_start_msg_deGM, Helper.getCallMessage(" de ", 27));
        assertEquals(R.string.call_start_msg_deGM_pie, Helper.getCallMessage("de", 28));
        // Portuguese has no entry. SDK 27 gives call_start_msg and 28 gives call_start_msg_en_pie,
        // and a null language falls back the same way.
        assertEquals(R.string.call_start_msg, Helper.getCallMessage("pt", 27));
        assertEquals(R.string.call_start_msg_en_pie, Helper.getCallMessage("pt", 28));
        assertEquals(R.string.call_start_msg_en_pie, Helper.getCallMessage(null, 28));
    }

    @Test
    public void eachTableGivesItsLanguageOrTheEnglishString() {
        assertEquals(R.string.sms_start_msg_frFR, Helper.getSmsMessage("fr"));
        assertEquals(R.string.sms_start_msg_en, Helper.getSmsMessage("pt"));
        // The French id must resolve to different text than English, so the entry points to a real
        // translation.
        assertNotEquals(RuntimeEnvironment.getApplication().getString(R.string.sms_start_msg_en),
                RuntimeEnvironment.getApplication().getString(Helper.getSmsMessage("fr")));
        // Romanian has an hour word and a minute word; AM is only in en, ja, ko and zh.
        assertEquals(R.string.m_hour_roRO, Helper.getHour("ro"));
        assertEquals(R.string.m_min_roRO, Helper.getMin("ro"));
        assertEquals(R.string.am_hrs_jaJP, Helper.getAM("ja"));
        assertEquals(R.string.am_hrs, Helper.getAM("de"));
    }
}
