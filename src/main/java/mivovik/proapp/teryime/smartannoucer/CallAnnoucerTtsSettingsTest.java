/*
 * Previews the announcer voice. When the screen opens, and on each tap of play, it applies the
 * saved speech language, pitch and rate to a TextToSpeech engine and speaks that language's test
 * sentence. The engine is created in onCreate and shut down in onDestroy.
 */
package mivovik.proapp.teryime.smartannoucer;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import mivovik.androidapps.calltalking.sp.Helper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleHelper;

/**
 * Speaks the test sentence of the saved speech language, with the saved pitch and rate. Done
 * tells the language screen to close too.
 */
public class CallAnnoucerTtsSettingsTest extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private TextToSpeech mTextToSpeech;
    private SharedPreference mSharePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog theme must be set before super.onCreate so this screen is drawn with it.
        super.setTheme(Utils.sThemeSelectedDialog);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tts_settings_test);
        mSharePref = SharedPreference.GetInstance(getApplicationContext());
        Helper.getInstance();
        // The engine starts asynchronously. onInit speaks the sentence once it reports SUCCESS, so
        // the test plays by itself when the screen opens.
        mTextToSpeech = new TextToSpeech(getApplicationContext(), this);

        ImageButton mPlay = (ImageButton) findViewById(R.id.test_play);
        // The play and done backgrounds come from the current theme's drawables in Utils.
        mPlay.setBackgroundResource(Utils.sPlayDrawable);
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakTest();
            }
        });

        Button mDone = (Button) findViewById(R.id.test_done);
        mDone.setBackgroundResource(Utils.sButtonDrawable);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LanguageSetUpActivity finishes itself on resume when it finds this flag.
                mSharePref.saveSettingsBoolean("finishActivityTest", true);
                finish();
            }
        });
    }

    @Override
    public void onInit(int status) {
        // On any status other than SUCCESS nothing is spoken.
        if (status == TextToSpeech.SUCCESS)
            speakTest();
    }

    private void speakTest() {
        // Falls back to "en_US" when no speech language is saved. Utils.checkLocal then turns the
        // string into the Locale given to the engine.
        String locale = mSharePref.getSettingsStringDefault("select_locale", "en_US");
        mTextToSpeech.setLanguage(Utils.checkLocal(getApplicationContext(), locale, mTextToSpeech));
        // Pitch and rate are kept in tenths, as the announcer services read them.
        mTextToSpeech.setPitch(Float.valueOf(mSharePref.getSettingsStringDefault("speech_pitch_key", "10")) / 10);
        // For example, a stored rate of "15" gives 15/10 = 1.5, and the default "10" gives the
        // normal rate 1.0.
        mTextToSpeech.setSpeechRate(Float.valueOf(mSharePref.getSettingsStringDefault("speech_rate_key", "10")) / 10);
        // QUEUE_FLUSH drops anything still being spoken, so a second tap on play restarts the
        // sentence rather than queueing it.
        mTextToSpeech.speak(getString(Helper.getTestMessage(Utils.strFromLocale(locale))), TextToSpeech.QUEUE_FLUSH, null);
    }

    @Override
    protected void onDestroy() {
        // Shuts the engine down with the screen, so its service binding does not outlive the
        // activity.
        mTextToSpeech.shutdown();
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the saved app language, or in English when none is saved.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }
}
