/*
 * Lists other apps as preference entries, and tapping one opens its store page. Each entry is
 * looked up in onStart and shares the single click handler, which maps the tapped preference to a
 * fixed store address and starts a view intent.
 */
package mivovik.androidapps.calltalking.preffrags;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import android.view.View;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.proapp.teryime.smartannoucer.R;

public class TopAppsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener  {


    public static final String FRAGMENT_TAG = "TopAppsFragment";
    /**
     * Each field holds one entry from top_apps_preference. They are looked up again on every
     * onStart.
     */
    private PreferenceScreen mSaveContact, mNames,mWordmint,mGame2048,mGuessTheEmoji,mIciApp, mlogoQuiz, mSnake2048, mFollowDots;

    public TopAppsFragment() {

    }
    /**
     * The context argument is not stored. Both constructors leave all setup to the lifecycle
     * methods.
     */
    public TopAppsFragment(Context context) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is loaded here, so onCreatePreferences stays empty.
        addPreferencesFromResource(R.xml.top_apps_preference);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets a light background color on the list's view.
        view.setBackgroundColor(ContextCompat.getColor(getContext(), com.google.android.material.R.color.background_material_light));
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {

    }

        /**
         * The lookups run on every start, so the fields always point at the preferences currently
         * shown.
         */
        @Override
    public void onStart() {
        super.onStart();
        mSaveContact = (PreferenceScreen) findPreference("savecontact");
        mNames = (PreferenceScreen) findPreference("noblenames");
        mSnake2048 = (PreferenceScreen) findPreference("snake2048");
        mGame2048 = (PreferenceScreen) findPreference("game2048");
        mGuessTheEmoji = (PreferenceScreen) findPreference("guesstheemoji");
        mlogoQuiz = (PreferenceScreen) findPreference("logoquiz");
        mIciApp = (PreferenceScreen) findPreference("iciapp");
        mWordmint = (PreferenceScreen) findPreference("wordmint");
        mFollowDots = (PreferenceScreen) findPreference("followdots");

        mSaveContact.setOnPreferenceClickListener(this);
        mNames.setOnPreferenceClickListener(this);
        // These two entries are hidden, though they still get the shared listener, so their
        // branches run only if they are made visible again.
        mGuessTheEmoji.setVisible(false);
        mlogoQuiz.setVisible(false);
        mSnake2048.setOnPreferenceClickListener(this);
        mGame2048.setOnPreferenceClickListener(this);
        mGuessTheEmoji.setOnPreferenceClickListener(this);
        mlogoQuiz.setOnPreferenceClickListener(this);
        mIciApp.setOnPreferenceClickListener(this);
        mWordmint.setOnPreferenceClickListener(this);
        mFollowDots.setOnPreferenceClickListener(this);



    }

    /**
     * Each branch sets a different store address on the same ACTION_VIEW intent.
     * Utils.decAdsCounter is called on every click, before the entry is matched.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        Utils.decAdsCounter();
        // Entries are matched by reference against the fields set in onStart.
        if(preference== mSaveContact){
            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=mivovik.androidapps.save.contacts.views"));

        }else if(preference == mWordmint){
            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zebu.wordmint&referrer=utm_source%3Dindiancallerinfo%26utm_medium%3Dmoreapps%26utm_campaign%3Dcrosspromo"));

        }else if(preference == mFollowDots){
            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zebu.followthedots&referrer=utm_source%3Dindiancallerinfo%26utm_medium%3Dmoreapps%26utm_campaign%3Dcrosspromo"));

        }else if(preference == mIciApp){
            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=mivovik.androidapps.callerinfo.views"));
        }
        else if(preference == mNames){
            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=mivovik.androidapps.prophet"));
        } else if (preference == mSnake2048){
            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pandimension.snake2048"));
        }else if (preference == mGame2048){
            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=mivovik.androidgame.twozero.views"));
        }else if (preference == mGuessTheEmoji){
            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=mivovik.androidgames.guess.emoji.views"));
        }else if (preference == mlogoQuiz){
            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=mivovik.androidgames.logos.quiz.guess.game"));
        }
        // Runs for every click. A preference that matches no branch would start the intent without
        // data.
        startActivity(browserIntent);

        // Returns false once the activity has been started.
        return false;
    }
}
