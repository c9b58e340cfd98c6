/*
 * Lets the user pick the text-to-speech language from a single-choice list built from the parallel
 * Utils lists, with the saved "select_locale" entry checked. Tapping an entry saves that locale
 * and the announcement texts for it into shared preferences, then opens the TTS settings test
 * screen. The install button starts the platform's install-TTS-data screen. The mLaunched flag
 * makes the next onResume create a TextToSpeech engine, and its onInit rebuilds the list through
 * Utils.createList. The ad card is shown only while a network connection exists, and is hidden
 * again if the ad fails to load.
 */
package mivovik.proapp.teryime.smartannoucer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import mivovik.androidapps.calltalking.sp.Helper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleHelper;
import mivovik.androidapps.smart.helper.LocaleStringHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

//Language setup activity
public class LanguageSetUpActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
  /**
   * Created only in onResume after the install screen was launched; any earlier engine is shut
   * down before it is replaced, and again in onDestroy.
   */
  private TextToSpeech mTexttoSpeech;
  private SharedPreference mSharedPref;
  private ListView mListView;
  /**
   * Set together with mDefLocale in onCreate when the saved locale matches a list value; both stay
   * null when nothing matches.
   */
  private String mDefLanguage;
  private ArrayAdapter<String> mAdapter;
  private Locale mDefLocale;
  private CardView mAdLayout;
  private AdView mAdView;
  private Context mContext;
  private Toolbar mToolbar;
  /**
   * True from starting the install-data screen until onInit finishes rebuilding the list; it gates
   * both the engine creation in onResume and the rebuild in onInit.
   */
  private boolean mLaunched = false;
  private boolean mInitial = false;
  private boolean optionPressed = false;  // set true if option is selected

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // The theme is applied before super.onCreate so the layout inflated below uses it.
    super.setTheme(Utils.sThemeSelected);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.language_setup);

    mContext = getApplicationContext();

    mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
	setSupportActionBar(mToolbar);
	mLaunched = false;
	mInitial = false;
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
			
	mListView = (ListView) findViewById(R.id.lang_list);
    mAdLayout = (CardView)findViewById(R.id.ad_layout); 
    mAdView =(AdView)findViewById(R.id.google_add);
    Button mInsLangUtton = (Button) findViewById(R.id.inst_more_lang);
    mSharedPref = SharedPreference.GetInstance(getApplicationContext());
    // Clearing the flag here keeps a stale true value from closing this screen on its first
    // onResume.
    mSharedPref.saveSettingsBoolean("finishActivityTest", false);             							
    
    // Row positions index Utils.listItemsEntry for display and Utils.listItemsValue for locale
    // keys, so both lists must have the same order and length.
    mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, Utils.listItemsEntry);

    mListView.setAdapter(mAdapter);
		
    mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE); //Enable radio buttons
		
    String selectedLocale = mSharedPref.getSettingsStringDefault("select_locale", "en_US");
		
    if(selectedLocale != null)
    {
    	// Stays -1 when no value matches, which leaves no row checked. The match ignores case, so
    	// a saved "EN_us" checks the row whose value is "en_US".
    	int intPos = -1;
			
		int totalCount = Utils.listItemsValue != null ? Utils.listItemsValue.size() : 0;
		
    	for(int i=0;i<totalCount;i++)
		{
            if(!selectedLocale.equalsIgnoreCase(Utils.listItemsValue.get(i)))
                continue;

            intPos = i;
            
            break;
		}

		if(intPos != -1)
		{
			mListView.setItemChecked(intPos, true);
			mListView.setSelection(intPos);
			
			mDefLanguage = selectedLocale;
			// The locale object is looked up in listItemLocale by the matched key string.
			mDefLocale = Utils.listItemLocale.get(Utils.listItemsValue.get(intPos));
		}
    }  	
		
    //Event listener
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String localeString = null;

        // The clicked position picks the key. When listItemLocale has no entry for it, Locale.US
        // is used, and a null key becomes "en_US".
        localeString = Utils.listItemsValue.get(position);

        Locale locale = Utils.listItemLocale.get(Utils.listItemsValue.get(position));

        if(locale == null)
          locale= Locale.US;

        if(localeString == null)
          localeString = "en_US";
          		
        // The new locale is stored before the message strings are resolved.
        mSharedPref.saveSettingsString("select_locale", localeString);
                    
        optionPressed = true;           		
            
        mSharedPref.saveSettingsBoolean("check1st_time", false);
                    
        Helper.getInstance();

        // Helper returns resource ids: the call text depends on the locale string and the SDK
        // level, the SMS text on the locale string only.
        String strCallTalk = getString(Helper.getCallMessage(Utils.strFromLocale(localeString), Build.VERSION.SDK_INT));

        String strSMSTalk = getString(Helper.getSmsMessage(Utils.strFromLocale(localeString)));

                    
        // Each announcement text is first read for the chosen locale; a null result falls back to
        // getString in this activity's own locale. The same pattern is repeated for every battery
        // and data string saved below.
        String strTimeMsg = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.time_msg, locale);    					
                    	
        if(strTimeMsg == null)
        {
          strTimeMsg = getString(R.string.time_msg);	
        }
        
        		String mStrLowBat = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.low_battery, locale);
                      
               if(mStrLowBat == null)
               {
           	   	mStrLowBat = getString(R.string.low_battery);	
               }
               
               mSharedPref.saveSettingsString("bat_low", mStrLowBat);
               
               String mStrBatStep = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.bat_step_toanounce, locale);
                 
               if(mStrBatStep == null)
               {
               	mStrBatStep = getString(R.string.bat_step_toanounce);	
               }
               
               mSharedPref.saveSettingsString("bat_step", mStrBatStep);
               
               String mStrBatDisChg = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.disconnected_charging, locale);
             
               if(mStrBatDisChg == null)
               {
               	mStrBatDisChg = getString(R.string.disconnected_charging);	
               }
               
               mSharedPref.saveSettingsString("chg_dis", mStrBatDisChg);
               
               String mStrBatChgUSB = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging_usb, locale);
                
               if(mStrBatChgUSB == null)
               {
               	mStrBatChgUSB = getString(R.string.charging_usb);	
               }
               
               mSharedPref.saveSettingsString("chg_con_usb", mStrBatChgUSB);
               
               String mStrBatChgWL = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging_wl, locale);
               
               if(mStrBatChgWL == null)
               {
               	mStrBatChgWL = getString(R.string.charging_wl);	
               }
               
               mSharedPref.saveSettingsString("chg_con_wr", mStrBatChgWL);
               
               String mStrBatChgWCGStr = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging, locale);
               
               if(mStrBatChgWCGStr == null)
               {
            	   mStrBatChgWCGStr = getString(R.string.charging);	
               }
               
               mSharedPref.saveSettingsString("chg_con_chrg", mStrBatChgWCGStr);
                
               String mStrBatChgAC = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.charging_ac, locale);
                 
               if(mStrBatChgAC == null)
               {
               	mStrBatChgAC = getString(R.string.charging_ac);	
               }
               
               mSharedPref.saveSettingsString("chg_con_ac", mStrBatChgAC);
               
               String mStrDataOnStr = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.data_connected, locale);
               
               if(mStrDataOnStr == null)
               {
               	mStrDataOnStr = getString(R.string.data_connected);	
               }
               
               mSharedPref.saveSettingsString("data_on", mStrDataOnStr);
               
               String mStrDataOffStr = LocaleStringHelper.getStringByLocal(getApplicationContext(), R.string.data_disconnected, locale);
               
               if(mStrDataOffStr == null)
               {
               	mStrDataOffStr = getString(R.string.data_disconnected);	
               }
               
               mSharedPref.saveSettingsString("data_off", mStrDataOffStr);
        
                    
        // The time, call and SMS texts are written last. All preferences are written before the
        // next screen is started.
        mSharedPref.saveSettingsString("start_time_msg", strTimeMsg);
        mSharedPref.saveSettingsString("start_text", strCallTalk);
        mSharedPref.saveSettingsString("start_text_sms", strSMSTalk);
                    
        // The test screen is opened on top, so this list stays on the back stack under it.
        Intent i = new Intent(getApplicationContext(), CallAnnoucerTtsSettingsTest.class);
        startActivity(i);
				
      }
    });
      	
     	mInsLangUtton.setBackgroundResource(Utils.sButtonDrawable);
    	
    	mInsLangUtton.setOnClickListener(new View.OnClickListener() {
        
            @Override
            public void onClick(View v) {
            	// Without a network connection only a toast is shown. A BadTokenException from it
            	// is swallowed so the click cannot crash the screen.
            	if(Utils.haveNetworkConnection(getApplicationContext()))
            	{
                    PackageManager pm = mContext.getPackageManager();
                    // A null package manager ends the click without any action.
                    if (pm == null) {
                        return;
                    }
                
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    // resolveActivity checks that some app handles the install action; if none
                    // does, nothing starts and mLaunched stays false.
                    ResolveInfo resolveInfo = pm.resolveActivity(installIntent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfo != null) {
                        // Set before startActivity so the onResume that follows the return creates
                        // the engine.
                        mLaunched = true;
                        startActivity(installIntent);
                    }
            	}
            	else
            	{
            			try
            			{
            				Toast.makeText(getApplicationContext(), R.string.data_disconnected, Toast.LENGTH_SHORT).show();
            			}
            			catch (WindowManager.BadTokenException e)
            			{
            				
            			}
            	}
            }
        });
     	
    	
    
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId()) {
			
			case android.R.id.home:
				// The Up arrow decrements the ad counter and closes the screen; every other item
				// goes to the superclass.
				Utils.decAdsCounter();
				finish();
				break;

			default:
				return super.onOptionsItemSelected(item);
		}
		return true;		
	}
	
	
    @Override
    protected void onResume() {
        super.onResume();

        getSupportActionBar().setTitle(R.string.locale);
        
        // finish() does not return early, so the rest of onResume, including the ad load, still
        // runs.
        if(mSharedPref.getSettingsBooleanDefault("finishActivityTest", false))
        {
        	mSharedPref.saveSettingsBoolean("finishActivityTest", false);
        	finish();
        }
        
        // The engine is built only after the install screen. Its readiness comes through onInit,
        // which does the list rebuild.
        if(mLaunched)
        {
            if (mTexttoSpeech != null) {
              mTexttoSpeech.shutdown();
              mTexttoSpeech = null;
            }
          
            mTexttoSpeech = new TextToSpeech(mContext, this);
        }

        // The ad is requested again on every resume.
        initAdMobXML();
    }
    
   @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mTexttoSpeech != null) {
            mTexttoSpeech.shutdown();
            mTexttoSpeech = null;
        }
        
    }
	
	private void initAdMobXML()
	{
        // Hidden first so the card stays hidden when there is no network.
        mAdLayout.setVisibility(View.GONE);
		
		if(Utils.haveNetworkConnection(this.getApplication()))
		{
			mAdLayout.setVisibility(View.VISIBLE);
            // Load a request into the AdView.
            mAdView.loadAd(new AdRequest.Builder().addNetworkExtras(Utils.getAdMobExtras()).build());
            
            // The listener only toggles the card: a failed load hides it, and a successful load
            // shows it.
            mAdView.setAdListener(new AdListener() {

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						mAdLayout.setVisibility(View.GONE);
					}
					
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						mAdLayout.setVisibility(View.VISIBLE);
					}
					
				});
            
		}
		else
		{
			mAdLayout.setVisibility(View.GONE);
		}
		
	}

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context passes through LocaleHelper.onAttach with "en" before the activity uses
        // it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    public void onInit(int status) {
        // A failed init does nothing and leaves mLaunched true, so the next onResume builds
        // another engine and tries again.
        if (status == TextToSpeech.SUCCESS) {
            // Ignores an init that did not follow a return from the install screen.
            if (!mLaunched) {
                return;
            }

            // The progress dialog covers Utils.createList, which rebuilds the language lists from
            // the new engine; it is dismissed once the adapter is set.
            ProgressDialog mDialog = new ProgressDialog(this);
            mDialog.show();

            Utils.createList(mContext, mTexttoSpeech);


            // A new adapter is bound over the refreshed Utils.listItemsEntry.
            mAdapter = new ArrayAdapter<>
            (this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, Utils.listItemsEntry);

            mListView.setAdapter(mAdapter);
            
            mDialog.dismiss();
             
            // The saved locale is checked again in the rebuilt list. Unlike onCreate, this path
            // does not update mDefLanguage or mDefLocale.
            String selectedLocale = mSharedPref.getSettingsStringDefault("select_locale", "en_US");
            
            if(selectedLocale != null)
            {
    		int totalCount = Utils.listItemsValue != null ? Utils.listItemsValue.size() : 0;

    		for(int i=0;i<totalCount;i++)
    		{
    			if(selectedLocale.equalsIgnoreCase(Utils.listItemsValue.get(i)))
    			{
    				mListView.setItemChecked(i, true);
        					
    				mListView.setSelection(i);
    				
    				break;
    			}
    			
    		}	
            }
            // Reset so later resumes and inits do not rebuild the list again.
            mLaunched = false;
        }
    }

}
