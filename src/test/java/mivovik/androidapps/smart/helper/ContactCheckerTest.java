/*
 * Tests ContactChecker's phone-number rule and its contact-name lookup. The lookup runs against a
 * stub provider registered under the contacts authority. The stub returns fixed rows for every
 * query.
 */
package mivovik.androidapps.smart.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactCheckerTest {

    /** Contacts holding an empty name before the real one for every number looked up. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] proj, String sel, String[] args, String sort) {
            // addRow throws unless each row matches the column count, so these two-value rows
            // require the checker to query exactly two columns.
            MatrixCursor cursor = new MatrixCursor(proj);
            // The empty name comes first, so returning "Ann" rather than "" or "Bob" shows empty
            // names are skipped and the first real one wins.
            cursor.addRow(new Object[]{"", 1});
            cursor.addRow(new Object[]{"Ann", 2});
            cursor.addRow(new Object[]{"Bob", 3});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    @Test
    public void numberIsUnusableOutsideSixToFourteenCharsOrWithALetter() {
        assertTrue(ContactChecker.isUnusablePhoneNumber(null));
        // Length bounds: 5 characters is unusable and 6 usable. "+" plus 13 digits is 14 and
        // usable, while 15 characters is unusable.
        assertTrue(ContactChecker.isUnusablePhoneNumber("12345"));
        assertFalse(ContactChecker.isUnusablePhoneNumber("123456"));
        assertFalse(ContactChecker.isUnusablePhoneNumber("+1234567890123"));
        assertTrue(ContactChecker.isUnusablePhoneNumber("+12345678901234"));
        assertTrue(ContactChecker.isUnusablePhoneNumber("12345a"));
    }

    @Test
    public void lookupGivesFirstNonEmptyNameAndSkipsUnusableNumbers() {
        // Registering under ContactsContract.AUTHORITY routes the checker's contacts queries to
        // the stub above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        assertEquals("Ann", ContactChecker.getContactName(RuntimeEnvironment.getApplication(), "5551234"));
        // "VODAFONE" contains letters, so it is rejected before the provider is asked, even though
        // the stub would return names.
        assertNull(ContactChecker.getContactName(RuntimeEnvironment.getApplication(), "VODAFONE"));
    }
}
