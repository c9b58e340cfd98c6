/*
 * Stores a time of day as a zero-padded "HH:mm" string and keeps the hour and minute in public
 * fields. onSetInitialValue reads the persisted or default string, and setTime splits it into hour
 * and minute through Utils, persists it and notifies listeners. updateSummary then shows the time
 * in 12-hour form using the static formatting helpers.
 */
package mivovik.proapp.teryime.smartannoucer;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.preference.DialogPreference;
import android.util.AttributeSet;

import mivovik.androidapps.calltalking.sp.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimePickerPref extends DialogPreference {

    /**
     * Updated only by setTime; persistStringValue stores a string without changing these fields.
     */
    public int mHour = 0;
    public int mMinute = 0;

    private final String DEFAULT_VALUE = "00:00";

    public TimePickerPref(Context context) {
        this(context, null);
    }

    public TimePickerPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setPositiveButtonText("Set");
        this.setNegativeButtonText("Cancel");
    }

    public void setTime(int hour, int minute) {
        mHour = hour;
        mMinute = minute;
        persistString(toTime(mHour, mMinute));
        notifyDependencyChange(shouldDisableDependents());
        notifyChanged();
    }

    /**
     * Pads each part to two digits, for example (7, 5) gives "07:05". Values are not
     * range-checked, so (25, 70) gives "25:70".
     */
    public static String toTime(int hour, int minute){
        return ((hour<10?"0"+hour:""+hour)+":"+(minute<10?"0"+minute:""+minute));
    }

    public void updateSummary() {
        // The summary source is not padded, for example 7 and 5 give "7:5", which the HH:mm parser
        // still reads and time24to12 turns into "07:05 AM".
        String mSum = String.valueOf(mHour) + ":" + String.valueOf(mMinute);
        setSummary(time24to12(mSum));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        String time = null;

        // When restoring, both branches read the persisted string with "00:00" as the fallback;
        // otherwise defaultValue is used.
        if(restore){
            if(defaultValue == null) {
                time = getPersistedString(DEFAULT_VALUE);
            }
            else {
                time = getPersistedString(DEFAULT_VALUE);
            }
        }
        else {
            time = defaultValue.toString();
        }
        setTime(Utils.getHour(time), Utils.getMinute(time));
        updateSummary();
    }

    public void persistStringValue(String value)
    {
        persistString(value);
        updateSummary();
    }

    public static Date toDate(String strTime){
        Date date;
        try {
            // Returns null when the text does not match HH:mm.
            date = new SimpleDateFormat("HH:mm", Locale.US).parse(strTime);
            return date;
        } catch (ParseException e) {
        }
        return null;
    }

    /**
     * For "13:30" this gives "01:30 PM"; unparsable input is returned unchanged.
     */
    public static String time24to12(String timeIn){
        Date date = toDate(timeIn);
        String strTime = timeIn;
        if(date!=null) {
            strTime = new SimpleDateFormat("hh:mm a", Locale.US).format(date);
        }
        return strTime;
    }
}
