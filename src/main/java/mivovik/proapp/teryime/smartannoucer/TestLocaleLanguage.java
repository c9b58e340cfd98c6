/*
 * Lets the user pick a text-to-speech locale, confirm the engine has voice data for it, hear a
 * test phrase, choose one of five themes, and then go on to the permission or main screen.
 * onCreate starts the TextToSpeech engine, and its onInit callback seeds mSelLocale. The play
 * button runs checkDataInstalled, which either launches the engine's data check (answered in
 * onActivityResult by speakWords or showDialogDownload) or shows the download dialog directly. The
 * install button sets the static sCheckData, so the next onResume shows showDialogWarning. That
 * dialog's Done button saves locale-specific messages and leaves through launchActivity. mTestDone
 * is set by the play button and cleared by a list pick, and it gates both the install button and
 * Done.
 */
package mivovik.proapp.teryime.smartannoucer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import androidx.appcompat.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.BadTokenException;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mivovik.androidapps.calltalking.sp.Helper;
import mivovik.androidapps.calltalking.sp.PermissionsHelper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleStringHelper;

import java.util.Locale;

/***
 * This class is use verify tts installed and test the tts
 */
@SuppressLint("NewApi")
public class TestLocaleLanguage extends Activity implements OnInitListener {

    /**
     * Request code for the engine's ACTION_CHECK_TTS_DATA activity; onActivityResult ignores
     * results carrying any other code.
     */
    protected static final int MY_DATA_CHECK_CODE = 100;
    private SharedPreference mSharePref;
    private TextToSpeech mTestToSpeak;
    /**
     * installMsg and mInstallTTS switch between an "install" wording (after a list pick) and a
     * "verify" wording (after the play button).
     */
    private TextView mDefaultLang, installMsg;
    private RelativeLayout mInstalCheckLay, mDefaultLangLay;
    /**
     * Snapshot of Utils.listItemsEntry taken in onCreate; a row position here is used as an index
     * into Utils.listItemsValue when an item is clicked.
     */
    private String[] mCountryList;
    /**
     * Replaced with a new window on every showPopup call; dismissed by a list pick or a touch
     * outside it.
     */
    protected PopupWindow mShowView;
    /**
     * Inflated once in onCreate and reused as the content of every language popup.
     */
    private View mSetLanguageView;
    private ImageButton mPlaySound;
    private Context mContext;
    private Button mInstallTTS;
    /**
     * Theme key taken from Utils.sThemeAvaliable by the theme buttons and persisted in changeSkin.
     */
    private String mThemeSet;
    /**
     * True after the play button, false after a new language is picked; the install button and the
     * Done button act only while it is true.
     */
    private boolean mTestDone = false;
    /**
     * Applied to the message view in showDialogWarning only when it is non-null.
     */
    private Typeface font;

    /**
     * Locale under test; stays null until onInit succeeds or the user picks a list entry, and is
     * reset to Locale.US by the download dialog's OK button.
     */
    private Locale mSelLocale;
    /**
     * Static so it survives while the engine's installer activity is in front; onResume shows the
     * warning dialog while it is true, and onCreate clears it.
     */
    public static boolean sCheckData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so the inflated
        // layout is styled with it.
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_locale);
        // The application context is kept in mContext and is what the preference store, the TTS
        // engine and the audio service lookup receive.
        mContext = getApplicationContext();
        mDefaultLang = (TextView) findViewById(R.id.default_msg);
        mDefaultLangLay = (RelativeLayout) findViewById(R.id.default_msg_lay);
        mSharePref = SharedPreference.GetInstance(mContext);
        // initView sets the typeface and click listener on mDefaultLang, so mDefaultLang has to be
        // found first.
        initView();
        setLanguageAndLocale();
        changeTheme();
        Helper.getInstance();
        // Clears a flag an earlier instance may have left set, so the first onResume here does not
        // open the warning dialog.
        sCheckData = false;
        // Engine setup is asynchronous; mSelLocale stays null until onInit reports success, unless
        // the user picks a language first.
        mTestToSpeak = new TextToSpeech(mContext, this);
        mPlaySound = (ImageButton) findViewById(R.id.testlocale);
        mPlaySound.setBackgroundResource(Utils.sPlayDrawable);
        mInstalCheckLay = (RelativeLayout) findViewById(R.id.install_lay);
        font = Utils.getFont(getApplicationContext());
        final Animation anim = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        // Marks the test as played, starts the availability check chain, and slides in the install
        // panel in its "verify" wording.
        mPlaySound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTestDone = true;
                checkDataInstalled();
                installMsg.setText(R.string.install_txt);
                mInstallTTS.setText(R.string.verify);
                mInstalCheckLay.setVisibility(View.VISIBLE);
                mInstalCheckLay.startAnimation(anim);
            }
        });

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        mSetLanguageView = inflater.inflate(R.layout.language_popupview, null, false);
        ListView mLangList = (ListView) mSetLanguageView.findViewById(R.id.langlist);
        // The language list lives in static Utils collections and is built only when empty, using
        // the engine created just above.
        if(Utils.listItemsEntry.size() == 0)
            Utils.createList(getApplicationContext(), mTestToSpeak);
        mCountryList = Utils.listItemsEntry.toArray(new String[Utils.listItemsEntry.size()]);
        // Rows are inflated from simple_listview_items, with each country string placed in its
        // text_item view.
        ListAdapter countryListAdap = new ArrayAdapter<String>(this, R.layout.simple_listview_items, R.id.text_item, mCountryList);
        mLangList.setAdapter(countryListAdap);
        mLangList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mTestDone = false;
                mDefaultLang.setText(mCountryList[position]);
                installMsg.setText(R.string.install_other);
                mInstallTTS.setText(R.string.install);
                // With an empty list the choice falls back to US English. Otherwise the row
                // position picks a key from listItemsValue, and listItemLocale maps that key to
                // the Locale.
                if(Utils.listItemsEntry.size() == 0)
                    mSelLocale = Locale.US;
                else
                mSelLocale = Utils.listItemLocale.get(Utils.listItemsValue.get(position));
                mShowView.dismiss();
            }
        });
    }

    /**
     * Builds a non-cancellable dialog telling the user that voice data is missing. For a French
     * France locale, the language part reads "français (France)": the language is named in its own
     * locale, while the country is named in the device default locale. That text is formatted into
     * language_msg1. A null locale or any exception falls back to language_msg2. language_msg3 is
     * appended when there is no network connection and language_msg2 when there is one.
     */
    protected void showDialogDownload() {
        AlertDialog.Builder alBox = new AlertDialog.Builder(this);
        alBox.setCancelable(false);
        String mNetCheck;
        if (!Utils.haveNetworkConnection(getApplicationContext()))
            mNetCheck = getString(R.string.language_msg3);
        else
            mNetCheck = getString(R.string.language_msg2);
        String mMessage;
        try {
            if (mSelLocale != null) {
                mMessage = mSelLocale.getDisplayLanguage(mSelLocale) + " (" + mSelLocale.getDisplayCountry() + ")";
                mMessage = String.format(getResources().getString(R.string.language_msg1), mMessage);
            } else
                mMessage = getResources().getString(R.string.language_msg2);

        } catch (Exception e) {
            mMessage = getResources().getString(R.string.language_msg2);
        }
        mMessage += mNetCheck;
        alBox.setMessage(mMessage);
        alBox.setTitle(getString(R.string.language_miss));
        // OK switches to US English, saves Utils.DEFAULT_LANG and runs the engine data check
        // again, so a passing result reaches speakWords with Locale.US; a missing check activity
        // only shows a toast.
        alBox.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    mSelLocale = Locale.US;
                    mTestToSpeak.setLanguage(Locale.US);
                    mSharePref.saveSettingsString("select_locale", Utils.DEFAULT_LANG);
                    mDefaultLang.setText("English (United States)");
                    try {
                        // BadTokenException is caught around every toast in this class and
                        // ignored, so a failed toast never interrupts the flow.
                        Toast.makeText(getApplicationContext(), getString(R.string.lang_changed) + " " + getString(R.string.lang_changed_sub), Toast.LENGTH_LONG).show();
                    } catch (BadTokenException e) {
                    }
                    Intent checkIntent = new Intent();
                    checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                    startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);

                } catch (ActivityNotFoundException e) {
                    try {
                        Toast.makeText(getApplicationContext(), R.string.notsupported, Toast.LENGTH_LONG).show();
                    } catch (BadTokenException e1) {
                    }
                }
            }
        });
        // Cancel ends the activity, with the locale left unconfirmed.
        alBox.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        alBox.create();
        alBox.show();

    }

    /**
     * Help dialog shown after returning from the installer or when the installer cannot start.
     * Done finalises the setup only if a test was played; otherwise it only shows a toast. The
     * Install button asks the engine to install its voice data.
     */
    protected void showDialogWarning() {
        AlertDialog.Builder alBox = new AlertDialog.Builder(this);
        alBox.setCancelable(false);
        String mMessage = getString(R.string.action_msg);
        alBox.setMessage(mMessage);
        alBox.setTitle(getString(R.string.help));
        alBox.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (mTestDone) {
                    // Passing "" + mSelLocale hands Utils.strFromLocale the Locale.toString form,
                    // such as "en_US"; the call message lookup also depends on the running SDK
                    // level.
                    String mCallMsg = getString(Helper.getCallMessage(Utils.strFromLocale("" + mSelLocale), Build.VERSION.SDK_INT));
                    String mSmsMsg = getString(Helper.getSmsMessage(Utils.strFromLocale("" + mSelLocale)));
                    String mTimeMsg = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.time_msg, mSelLocale);
                    // Each localized message falls back to its default string resource when the
                    // lookup yields null, so all three preference keys always receive a value.
                    if (mTimeMsg == null)
                        mTimeMsg = getString(R.string.time_msg);
                    mSharePref.saveSettingsString("start_time_msg", mTimeMsg);
                    if (mCallMsg == null)
                        mCallMsg = getString(R.string.call_start_msg);
                    mSharePref.saveSettingsString("start_text", mCallMsg);
                    if (mSmsMsg == null)
                        mSmsMsg = getString(R.string.sms_start_msg);
                    mSharePref.saveSettingsString("start_text_sms", mSmsMsg);
                    // Explicit permissions are checked with getPermissionCheck("All"); when both
                    // conditions hold, the permission screen comes next, otherwise the main
                    // screen.
                    if (PermissionsHelper.areExplicitPermissionsRequired()
                            && PermissionsHelper.getPermissionCheck("All", getApplicationContext())) {
                        Intent intent = new Intent(getApplicationContext(), PremissionReqActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older releases get
                        // CLEAR_TOP and NEW_TASK alone.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        else
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchActivity(intent);
                        // The setup flag is written after launchActivity calls finish(); finish()
                        // does not stop this method, so the write still happens.
                        mSharePref.saveistboolean(SharedPreference.PREF_KEY_LANG_SETUP, true);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SmartAnnouncerMainScreen.class);
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        else
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchActivity(intent);
                        mSharePref.saveistboolean(SharedPreference.PREF_KEY_LANG_SETUP, true);
                        if(Utils.sAndroidGB)
                            finish();
                    }

                } else {
                    try {
                        Toast.makeText(getApplicationContext(), R.string.testpassedcheck, Toast.LENGTH_LONG).show();
                    } catch (BadTokenException e) {
                    }

                }
            }
        });

        alBox.setNegativeButton(R.string.install, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

                PackageManager pm = getPackageManager();
                if (pm == null)
                    return;
                try {
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    // Starts the installer only when some activity resolves for the intent;
                    // otherwise the button does nothing.
                    if (pm.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY) != null)
                        startActivity(installIntent);
                } catch (ActivityNotFoundException ex) {
                }
            }
        });
        AlertDialog dialog = alBox.create();
        dialog.show();
        // The message view can only be looked up after show(); the catch covers a missing view.
        try {
            TextView msgTxt = (TextView) dialog.findViewById(android.R.id.message);
            if (font != null)
                msgTxt.setTypeface(font);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MY_DATA_CHECK_CODE) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                speakWords();
            } else {
                showDialogDownload();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void speakWords() {
        try {
            AudioManager audioService = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioService.getStreamVolume(AudioManager.STREAM_MUSIC);
            int max_vol = audioService.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // The threshold is one third of the maximum, e.g. a max of 15 warns below 5.
            int lowVolume = max_vol / 3;
            if (lowVolume > currentVolume) {
                try {
                    Toast.makeText(getApplicationContext(), R.string.checkvolume, Toast.LENGTH_LONG).show();
                } catch (BadTokenException e) {
                }
            }
            // Stores Locale.toString(), for example "en_US", under select_locale.
            mSharePref.saveSettingsString("select_locale", ""+mSelLocale);

            // Helper maps the locale string to a string resource id, and the fixed test_line
            // resource is used if the text comes back null.
            String mTestMsg = getString(Helper.getTestMessage(Utils.strFromLocale("" + mSelLocale)));
            if (mTestMsg == null)
                mTestMsg = getString(R.string.test_line);
            // QUEUE_FLUSH drops anything the engine still has queued, so repeated taps restart the
            // phrase.
            mTestToSpeak.speak(mTestMsg, TextToSpeech.QUEUE_FLUSH, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Labels the default locale in its own language. A German (Germany) default gives "Deutsch
     * (Deutschland)"; an empty country name leaves the language alone; any exception shows the
     * fixed US English label.
     */
    private void setLanguageAndLocale() {
        try {
            String mLang = Utils.DEFAULT_LOCALE.getDisplayLanguage(Utils.DEFAULT_LOCALE);
            String mCountry = Utils.DEFAULT_LOCALE.getDisplayCountry(Utils.DEFAULT_LOCALE);
            if(mCountry != null && mCountry.length() > 0) {
                mCountry = " (" + mCountry + ")";
                mDefaultLang.setText(mLang  +mCountry);
            } else
            mDefaultLang.setText(mLang);
        } catch (Exception e) {
            mDefaultLang.setText("English (United States)");
        }
    }
    @Override
    protected void onDestroy() {
        if (mTestToSpeak != null) {
            mTestToSpeak.stop();
            mTestToSpeak.shutdown();

        }
        super.onDestroy();
    }

    /**
     * Sets fonts on the static labels, wires the install button and the language label, and starts
     * the info animation except when Utils.sAndroidGB is set.
     */
    private void initView() {
        ((TextView) findViewById(R.id.default_set)).setTypeface(font);
        installMsg = (TextView) findViewById(R.id.install_tts_msg);
        installMsg.setTypeface(font);
        TextView infoView = (TextView) findViewById(R.id.playtest_info);
        infoView.setTypeface(font);
        ((TextView) findViewById(R.id.select_th_txt)).setTypeface(font);
        try {
            if (!Utils.sAndroidGB) {
                final Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale);
                infoView.startAnimation(anim);
            }
        } catch (Exception e) {
        }
        mInstallTTS = (Button) findViewById(R.id.install_tts);
        mInstallTTS.setTypeface(font);
        mInstallTTS.setBackgroundResource(Utils.sButtonDrawable);
        mInstallTTS.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a test, this opens the engine's installer and sets sCheckData even when no
                // installer resolves, so the next resume still shows the warning dialog.
                if (mTestDone) {
                    try {
                        PackageManager pm = getPackageManager();
                        if (pm == null)
                            return;
                        Intent installIntent = new Intent();
                        installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                        if (pm.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY) != null)
                            startActivity(installIntent);
                    } catch (ActivityNotFoundException ex) {
                        // If no activity handles the intent, the help dialog opens at once instead
                        // of waiting for a resume.
                        showDialogWarning();
                    }
                    sCheckData = true;
                } else {
                    try {
                        Toast.makeText(getApplicationContext(), R.string.testpassedcheck, Toast.LENGTH_LONG).show();
                    } catch (BadTokenException e) {
                    }
                }

            }
        });
        mDefaultLang.setTypeface(font);
        // Tapping the language label opens the language list popup under mDefaultLangLay.
        mDefaultLang.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                showPopup(mSetLanguageView, mDefaultLangLay);
                                            }
                                        }

        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sCheckData is not cleared here, so each later resume of this instance shows the dialog
        // again.
        if (sCheckData) {
            showDialogWarning();
        }

    }

    /**
     * Starts the next screen, stops and releases the engine, nulls it so onDestroy skips it, then
     * finishes this activity.
     */
    private void launchActivity(Intent intent) {
        startActivity(intent);
        if (mTestToSpeak != null) {
            mTestToSpeak.stop();
            mTestToSpeak.shutdown();
            mTestToSpeak = null;
        }
        finish();
    }

    @Override
    public void onInit(int status) {
        // The preselected locale is the app default, unless the user has already picked one. On
        // failure mSelLocale is left as it was.
        if (status == TextToSpeech.SUCCESS && mSelLocale == null)
            mSelLocale = Utils.DEFAULT_LOCALE;
    }
    /**
     * isLanguageAvailable returns 0, 1 or 2 when the language (with country or variant) is usable,
     * and -1 for missing data or -2 for an unsupported language. Any non-negative result sets the
     * engine language (Locale.US for a null or rejected locale) and launches the data check. A
     * negative result, or an exception that leaves -1, opens the download dialog.
     */
    private void checkDataInstalled() {
        Locale loc = mSelLocale;
        int mResult = -1;
        try {
           mResult = mTestToSpeak.isLanguageAvailable(loc);
        } catch (Exception e) {
        }
        if (mResult >= 0) {
            try {
                if (loc == null)
                    mTestToSpeak.setLanguage(Locale.US);
                else
                   mTestToSpeak.setLanguage(loc);
            } catch (Exception e) {
                mTestToSpeak.setLanguage(Locale.US);
            }
            try {
                Intent checkIntent = new Intent();
                checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
                startActivityForResult(checkIntent, MY_DATA_CHECK_CODE);
            } catch (ActivityNotFoundException e) {
            }

        } else {
            showDialogDownload();
        }
    }

    /**
     * Creates a fresh focusable window sized to its content, with a touch interceptor that
     * dismisses it on ACTION_OUTSIDE. The dropdown is shifted right by a quarter of the anchor
     * width, so a 400 px anchor gives 100 px. The gravity overload is used only from KitKat on.
     */
    private void showPopup(View popupView, View view) {

        mShowView = null;
        mShowView = new PopupWindow(getApplicationContext());
        if (mShowView != null) {
            mShowView.setWidth(LayoutParams.WRAP_CONTENT);
            mShowView.setHeight(LayoutParams.WRAP_CONTENT);
            mShowView.setTouchable(true);
            mShowView.setContentView(popupView);
            mShowView.setFocusable(true);
            mShowView.setOutsideTouchable(true);
            mShowView.setTouchInterceptor(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        mShowView.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            if (Utils.SDK_VERSION >= Build.VERSION_CODES.KITKAT) {
                mShowView.showAsDropDown(view, view.getWidth() / 4, 0, Gravity.CENTER_HORIZONTAL);
            } else {
                mShowView.showAsDropDown(view, view.getWidth() / 4, 0);
            }
        }
    }

    /***
     * selection of the theme
     */
    protected void changeTheme() {
        // Theme index 0 is the starting choice, so only its highlight is shown at first.
        mThemeSet = Utils.sThemeAvaliable[0];
        final View theme1lay = findViewById(R.id.view_thm_1);
        final Button theme_1 = (Button) findViewById(R.id.theme_sel1);
        final View theme2lay = findViewById(R.id.view_thm_2);
        final Button theme_2 = (Button) findViewById(R.id.theme_sel2);
        final View theme3lay = findViewById(R.id.view_thm_3);
        final Button theme_3 = (Button) findViewById(R.id.theme_sel3);
        final View theme4lay = findViewById(R.id.view_thm_4);
        final Button theme_4 = (Button) findViewById(R.id.theme_sel4);
        final View theme5lay = findViewById(R.id.view_thm_5);
        final Button theme_5 = (Button) findViewById(R.id.theme_sel5);
        theme1lay.setVisibility(View.VISIBLE);
        // Each of the five buttons stores the theme at its own index (0 to 4), shows only its own
        // highlight, and applies the theme through changeSkin.
        theme_1.setOnClickListener(new OnClickListener() {

                                       @Override
                                       public void onClick(View v) {
                                           mThemeSet = Utils.sThemeAvaliable[0];
                                           theme1lay.setVisibility(View.VISIBLE);
                                           theme2lay.setVisibility(View.INVISIBLE);
                                           theme3lay.setVisibility(View.INVISIBLE);
                                           theme4lay.setVisibility(View.INVISIBLE);
                                           theme5lay.setVisibility(View.INVISIBLE);
                                           changeSkin();
                                       }
                                   }

        );
        theme_2.setOnClickListener(new OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           mThemeSet = Utils.sThemeAvaliable[1];
                                           theme2lay.setVisibility(View.VISIBLE);
                                           theme1lay.setVisibility(View.INVISIBLE);
                                           theme3lay.setVisibility(View.INVISIBLE);
                                           theme4lay.setVisibility(View.INVISIBLE);
                                           theme5lay.setVisibility(View.INVISIBLE);
                                           changeSkin();
                                       }
                                   }

        );
        theme_3.setOnClickListener(new OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           mThemeSet = Utils.sThemeAvaliable[2];
                                           theme3lay.setVisibility(View.VISIBLE);
                                           theme1lay.setVisibility(View.INVISIBLE);
                                           theme2lay.setVisibility(View.INVISIBLE);
                                           theme4lay.setVisibility(View.INVISIBLE);
                                           theme5lay.setVisibility(View.INVISIBLE);
                                           changeSkin();
                                       }
                                   }

        );

        theme_4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mThemeSet = Utils.sThemeAvaliable[3];
                theme4lay.setVisibility(View.VISIBLE);
                theme1lay.setVisibility(View.INVISIBLE);
                theme3lay.setVisibility(View.INVISIBLE);
                theme2lay.setVisibility(View.INVISIBLE);
                theme5lay.setVisibility(View.INVISIBLE);
                changeSkin();
            }
        });

        theme_5.setOnClickListener(new OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           mThemeSet = Utils.sThemeAvaliable[4];
                                           theme5lay.setVisibility(View.VISIBLE);
                                           theme1lay.setVisibility(View.INVISIBLE);
                                           theme3lay.setVisibility(View.INVISIBLE);
                                           theme2lay.setVisibility(View.INVISIBLE);
                                           theme4lay.setVisibility(View.INVISIBLE);
                                           changeSkin();
                                       }
                                   }

        );
    }

    /***
     * change the skin
     */
    protected void changeSkin() {
        // Persists the choice before Utils.selectTheme runs. The lines below then read
        // Utils.sButtonDrawable, sPlayDrawable and the colour fields, so they show whatever
        // selectTheme leaves there. Status and action bar colours change only when Utils.sAndroidL
        // is set; any exception there, such as a missing action bar, is ignored.
        mSharePref.saveSettingsString("theme_select", mThemeSet);
        Utils.selectTheme(getApplicationContext());
        mInstallTTS.setBackgroundResource(Utils.sButtonDrawable);
        mPlaySound.setBackgroundResource(Utils.sPlayDrawable);
        try {
            if (Utils.sAndroidL) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Utils.sStatusBarColor);
                getActionBar().setBackgroundDrawable(new ColorDrawable(Utils.sActionBarColor));
            }
        } catch (Exception e) {
        }
    }
}
