/*
 * Runs the text-to-speech audio settings screen from R.xml.soundsettings_tts. onStart fetches the
 * SharedPreference helper and links items to other screens (language setup, test playback,
 * troubleshooting) and to a volume dialog. onResume shows the stored pitch, rate and volume as
 * summaries. The volume dialog keeps a SeekBar, its label and mProgressPercent in step, and stores
 * the value only when OK is pressed. TimePickerPref items get their own dialog fragment; every
 * other preference dialog is handled by the base class.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.proapp.teryime.smartannoucer.CallAnnoucerTtsSettings;
import mivovik.proapp.teryime.smartannoucer.CallAnnoucerTtsSettingsTest;
import mivovik.proapp.teryime.smartannoucer.LanguageSetUpActivity;
import mivovik.proapp.teryime.smartannoucer.R;
import mivovik.proapp.teryime.smartannoucer.TimePickerPref;

/**
 * Serves as the change listener for the pitch and rate lists, so their summaries follow each new
 * value.
 */
public class AudioSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    private Context mContext;
    private ListPreference mSpeechPitch;
    private ListPreference mSpeechRate;
    private PreferenceScreen mTestPlay;
    private PreferenceScreen mVolumePref;
    /**
     * Holds the seek bar position as text; the bar listener writes it and the OK button reads it,
     * so OK stores the last position shown.
     */
    private String mProgressPercent;
    private PreferenceScreen mTroubleshoot;
    private SharedPreference mSharePref;
    public static final String FRAGMENT_TAG = "AudioSettingsFragment";

    /**
     * Left empty; onCreate adds the preferences instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.soundsettings_tts);

    }

    @Override
    public void onStart() {
        super.onStart();
        // There is no constructor that sets the context, so the context and helper always come
        // from here on first start.
        if (mContext == null) {
            mContext = getActivity().getApplicationContext();
            mSharePref = SharedPreference.GetInstance(mContext);
        }
        mTestPlay = (PreferenceScreen)findPreference("test_settings");
        mVolumePref = (PreferenceScreen)findPreference("volume_settings_pref");
        mTroubleshoot = (PreferenceScreen)findPreference("troubleshoot_app") ;
        mSpeechPitch = (ListPreference)findPreference( "speech_pitch_key");
        mSpeechRate = (ListPreference)findPreference("speech_rate_key");
        findPreference("select_tts_lang").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent langIntent = new Intent(getActivity(), LanguageSetUpActivity.class);
                startActivity(langIntent);
                return false;
            }
        });

        // Casts the host to CallAnnoucerTtsSettings, so this item works only inside that activity.
        mTroubleshoot.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((CallAnnoucerTtsSettings)getActivity()).doTroubleShoot();
                return false;
            }
        });


        mTestPlay.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent testPlayIntent = new Intent(getActivity(), CallAnnoucerTtsSettingsTest.class);
                startActivity(testPlayIntent);
                return false;
            }
        });

        mVolumePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CreateCustomPosition();
                return false;
            }
        });

        mSpeechPitch.setOnPreferenceChangeListener(this);
        mSpeechRate.setOnPreferenceChangeListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // If the helper is null these stay empty, and the volume summary shows an empty string.
        String volume_settings_value = "";
        String rate_settings_value = "";
        String pitch_settings_value = "";

        if (mSharePref != null){
            // Each value defaults to "10" when nothing is stored under its key.
            volume_settings_value = mSharePref.getSettingsStringDefault("volume_settings", "10");
            rate_settings_value = mSharePref.getSettingsStringDefault("speech_rate_key", "10");
            pitch_settings_value = mSharePref.getSettingsStringDefault("speech_pitch_key", "10");
        }
        setSummary(mSpeechPitch,pitch_settings_value);
        setSummary(mSpeechRate,rate_settings_value);
        mVolumePref.setSummary(volume_settings_value);
    }



    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        setSummary((ListPreference)preference,newValue.toString());
        return true;
    }


    /**
     * Finds the value's index among the list values and shows the entry at that index; with -1, or
     * any other preference, the summary stays as it was.
     */
    private void setSummary(ListPreference pref, String value){

        int index = pref.findIndexOfValue(value);
        CharSequence[] entries = pref.getEntries();

        if(pref == mSpeechPitch){
            if (index >= 0) {
                mSpeechPitch.setSummary(entries[index]);
            }
        }else if (pref == mSpeechRate){
            if (index >= 0) {
                mSpeechRate.setSummary(entries[index]);
            }

        }

    }


    /**
     * Builds and shows the volume dialog. The bar starts at the stored volume and its maximum is
     * the music stream's maximum volume.
     */
    protected void CreateCustomPosition(){

        View myView = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialogonly2, null);
        final SeekBar seek = (SeekBar)myView.findViewById(R.id.slider_callerpos);
        final TextView tv = (TextView)myView.findViewById(R.id.percenttext);
        int progressValue = 0;
        // A missing value starts the bar at 0, and text that does not parse starts it at 14.
        String volumeValue = mSharePref.getFontString("volume_settings");


        if (volumeValue != null){
            try{
                progressValue = Integer.parseInt(volumeValue);

            }catch (Exception e){
                progressValue = 14;
                e.printStackTrace();
            }
        }

        // 15 stays in use if the AudioManager lookup throws.
        int streamMaxVolume = 15;
        try {
            AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }catch (Exception e){

        }


        // The maximum is set before the progress, and setProgress clamps to it. Example: a stored
        // "20" with a maximum of 15 puts the bar at 15, but the label and mProgressPercent still
        // read "20" until the bar moves.
        seek.setMax(streamMaxVolume);
        seek.setProgress(progressValue);
        tv.setText("" + progressValue);
        mProgressPercent = "" + progressValue;
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mProgressPercent = "" + progress;
                tv.setText("" + mProgressPercent);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        AlertDialog.Builder volumeDialog = new AlertDialog.Builder(getActivity());
        volumeDialog.setView(myView);
        volumeDialog.setIcon(android.R.drawable.ic_menu_info_details);
        volumeDialog.setTitle(R.string.select_vol);
        // Only OK saves the value and updates the summary; Cancel leaves both unchanged.
        volumeDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mSharePref.saveSettingsString("volume_settings",mProgressPercent + "");
                mVolumePref.setSummary(mProgressPercent + "");
            }
        });

        volumeDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });



        volumeDialog.create();
        volumeDialog.show();
    }

    /**
     * Gives a TimePickerPref a TimePickerPrefDialogFragmentCompat, passing the key as an argument
     * and this fragment as the target so the dialog can find the preference again. Any other
     * preference type goes to the base implementation.
     */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment dialogFragment = null;

        if (preference instanceof TimePickerPref) {
            dialogFragment = new TimePickerPrefDialogFragmentCompat();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", preference.getKey());
            dialogFragment.setArguments(bundle);
        }
        if (dialogFragment != null){
            dialogFragment.setTargetFragment(this, 0 /* Request code */);
            dialogFragment.show(getFragmentManager(), "android.support.v7.preference.PreferenceFragment.DIALOG");
        }else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

    /**
     * Builds a MAIN intent for the system text-to-speech settings. It tries the first class name,
     * then the second, and returns null if neither activity is found.
     */
    private Intent getTtsIntent() {
        Intent ttsIntent = new Intent(
                "android.intent.action.MAIN");//Intent.ACTION_MAIN

        if (checkActivityExist("com.android.settings.TextToSpeechSettings")) {
            ttsIntent.setClassName("com.android.settings",
                    "com.android.settings.TextToSpeechSettings");

        } else if (checkActivityExist("com.android.settings.Settings$TextToSpeechSettingsActivity")) {
            ttsIntent
                    .setClassName("com.android.settings",
                            "com.android.settings.Settings$TextToSpeechSettingsActivity");

        } else {
            return null;
        }

        return ttsIntent;
    }

    /**
     * Takes the package name as everything before the last dot. Example:
     * "com.android.settings.Settings$TextToSpeechSettingsActivity" gives "com.android.settings".
     * It then looks for an exact match among that package's declared activities, and returns false
     * if the package is not found or no activity matches.
     */
    private boolean checkActivityExist(String activityName) {

        try {
            PackageInfo activityInfo = getActivity().getPackageManager().getPackageInfo(
                    activityName.substring(0,
                            activityName.lastIndexOf(".")),
                    PackageManager.GET_ACTIVITIES);

            // get activity by name
            if (null != activityInfo.activities) {
                for (int i = 0; i < activityInfo.activities.length; i++) {
                    if (activityInfo.activities[i].name.equals(activityName)) {
                        return true;
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        return false;
    }
}
