/*
 * Dialog that edits a TimePickerPref with a platform TimePicker. The picker is created in
 * onCreateDialogView and loaded from the preference's mHour and mMinute in onBindDialogView. On a
 * positive close, the picked time is written back to those fields and persisted as the string
 * built by TimePickerPref.toTime.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.Context;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.widget.TimePicker;

import mivovik.proapp.teryime.smartannoucer.TimePickerPref;

public class TimePickerPrefDialogFragmentCompat extends PreferenceDialogFragmentCompat implements DialogPreference.TargetFragment{

    /**
     * Set in onCreateDialogView and read by the later bind and close callbacks, which need it
     * built first.
     */
    TimePicker timePicker = null;

    @Override
    protected View onCreateDialogView(Context context) {

        timePicker = new TimePicker(context);
        return (timePicker);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Uses a 12-hour display. The hour is still set from pref.mHour as stored.
        timePicker.setIs24HourView(false);

        TimePickerPref pref = (TimePickerPref) getPreference();
        timePicker.setCurrentHour(pref.mHour);
        timePicker.setCurrentMinute(pref.mMinute);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // The fields are updated before the change listener is asked, so they hold the picked
            // time even if the listener returns false and nothing is persisted. A cancelled dialog
            // changes nothing.
            TimePickerPref pref = (TimePickerPref) getPreference();
            pref.mHour = timePicker.getCurrentHour();
            pref.mMinute = timePicker.getCurrentMinute();

            String time = TimePickerPref.toTime(pref.mHour, pref.mMinute);

            if (pref.callChangeListener(time)) {
                pref.persistStringValue(time);
            }
        }
    }

    /**
     * Returns this dialog's own preference for any key, which satisfies
     * DialogPreference.TargetFragment.
     */
    @Override
    public Preference findPreference(CharSequence key) {
        return getPreference();
    }
}
