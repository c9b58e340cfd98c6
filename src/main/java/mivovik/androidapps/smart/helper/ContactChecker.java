/*
 * Looks up a contact's display name for a phone number through the ContactsContract PhoneLookup
 * provider. Numbers rejected by isUnusablePhoneNumber return null without a query.
 */
package mivovik.androidapps.smart.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

public class ContactChecker {
    public static String getContactName(Context context, String num) {

        if (isUnusablePhoneNumber(num)) {
            return null;
        }

        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(num));
        String[] proj = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};

        Cursor contact = context.getContentResolver().query(uri, proj, null, null, null);

        String finalName = null;
        if (contact != null) {
            // Returns the first non-empty name it finds. With no rows the result is null; if every
            // row has an empty or null name, the name from the last row is returned.
            while (contact.moveToNext()) {
                String name = contact.getString(contact
                        .getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));

                finalName = name;
                if (name != null && !TextUtils.isEmpty(name)) {
                    break;
                }
            }
            contact.close();
        }

        return finalName;
    }

    // Returns true when the number is unusable for a contact lookup
    public static boolean isUnusablePhoneNumber(String num) {

        // The allowed length is 6 to 14 characters inclusive. "12345" has 5 characters and is
        // unusable; "1234567" has 7 and passes.
        if (num != null && num.length() >= 6 && num.length() <= 14) {
            // Any ASCII letter anywhere makes the number unusable, for example "12ab567".
            if (num.matches(".*[a-zA-Z].*")) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

}
