/*
 * Runs the app's home screen: a three-column grid of announcer feature tiles, a global on/off
 * switch, a rotating status banner with page dots, a navigation drawer and an ad card. onCreate
 * builds the views and starts a TextToSpeech engine, and that engine's onInit seeds default
 * announcement strings once. It also prepares an interstitial ad whose close callback finishes the
 * navigation a tile tap started. onResume reloads enabled flags and banner data from
 * SharedPreference, reapplies a changed theme and starts a 4-second banner loop that onPause
 * stops. The language dialogs persist a locale and restart the app, and preference flags chain the
 * app-language and TTS-language prompts across launches.
 */
package mivovik.proapp.teryime.smartannoucer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import mivovik.androidapps.calltalking.sp.GridSpacingItemDecoration;
import mivovik.androidapps.calltalking.sp.Helper;
import mivovik.androidapps.calltalking.sp.PermissionsHelper;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.adapter.MainViewAdapter;
import mivovik.androidapps.smart.adapter.StatusBannerAdapter;
import mivovik.androidapps.smart.appintro.AnnouncerAppIntro;
import mivovik.androidapps.smart.helper.GlobalFeatureOnOff;
import mivovik.androidapps.smart.helper.LocaleHelper;
import mivovik.androidapps.smart.helper.LocaleStringHelper;
import mivovik.androidapps.smart.helper.StatusBanner;
import mivovik.androidapps.smart.interfaces.onRecyclerViewInterface;
import mivovik.androidapps.smart.model.ScreenData;
import mivovik.androidapps.smart.model.StatusData;
import mivovik.androidapps.smart.navigation.NavigationDrawerCallbacks;
import mivovik.androidapps.smart.navigation.NavigationDrawerFragment;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own TTS init listener, drawer callback, banner page listener and grid click
 * receiver, so each of those callbacks lands in one of the methods below.
 */
public class SmartAnnouncerMainScreen extends AppCompatActivity implements TextToSpeech.OnInitListener,
        NavigationDrawerCallbacks, ViewPager.OnPageChangeListener,onRecyclerViewInterface{

    private SharedPreference mSharePref;
    /**
     * Theme name read in onCreate; onResume compares the saved theme against it to learn whether
     * the theme changed while another screen was open.
     */
    private String themeChangeCheck;
    private RecyclerView mSettingRecyclerView;
		/**
		 * Built in onCreate over mOptionData, so that list must already be filled by setTheView
		 * before the adapter is created.
		 */
		private MainViewAdapter mAdapter = null;
		private SwitchCompat mEnableSwitch;

    private AdView mAdView;
		private RelativeLayout mBackDropLayout;
    private LinearLayout mAdLinearView;
    private Context mContext;

		private Toolbar mToolbar;
		/**
		 * Created in onCreate and released in onDestroy; its initialisation result arrives
		 * asynchronously in onInit.
		 */
		private TextToSpeech mTextToSpeech;
		private List<StatusData> mStatusList;
		private ViewPager mStatusPageViewer;
		private StatusBannerAdapter mStatusAdapter = null;
    /**
     * Tile labels, index-aligned with Utils.mResourceDrawable in setTheView and with the selection
     * numbers handled in onItemClickLaunch: 0 battery, 1 time, 2 other apps, 3 SMS, 4 call, 5
     * data, 6 action settings, 7 locale, 8 profile, 9 theme, 10 rate. Holds 11 entries, so the
     * drawable array must not be longer.
     */
    public static int [] mResourceStrings = {
            R.string.bat_set,R.string.time_settings,
            R.string.other_apps,R.string.sms_settings,
            R.string.call_settings,R.string.data_set,
            R.string.action_settings, R.string.locale,
            R.string.profilesettings, R.string.select_thm,
            R.string.rate_apps};

    private CardView mAdLayout;
		private LinearLayout mEnableAllOpt;
		private GlobalFeatureOnOff mEnableAllOptionHelper;


    private NavigationDrawerFragment mNavigationDrawerFragment;
    private String mThemeSet;
    private InterstitialAd mInterstitialAds;
    /**
     * Which tile was tapped before an interstitial was shown; onAdClosed reads it to open the
     * matching screen, and onItemClickLaunch resets it to -1 on every tap.
     */
    private int mSelectionVal;


    private List<ScreenData> mOptionData;
    private ImageView mEnableAllImage;
    /**
     * Banner page index shared by the auto-rotation loop and onPageSelected; checkPage holds 0
     * while moving forward and dotsCount while moving back.
     */
    private int currentPage = 0;
    private int checkPage = 0;
    private ImageView[] dots;
     private int dotsCount;
     private LinearLayout pager_indicator;
     /**
      * Message code for the banner rotation loop run by mLauchHandler.
      */
     private static final int CHANGE_BANNER = 23190;
    private NativeBannerAd mFacebookNativeAd;
    /**
     * Index into the locale values array picked in a language dialog; -1 means nothing has been
     * picked yet.
     */
    private int langValSel= -1;
    private LinearLayout mBannerGoogleLay,mRateUS;
    /**
     * True only after an AdMob banner has loaded, so onResume resumes the AdMob view only when it
     * is the ad on screen.
     */
    private boolean mAdmobShowing = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
			// The theme must be set before super.onCreate and setContentView so the inflated views
			// pick it up.
			super.setTheme(Utils.sThemeSelected);
			super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_main_layout);

			mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
			Utils.checkVersion();
			setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
			mBackDropLayout = (RelativeLayout)findViewById(R.id.backdrop_arc_view);
        mAdLayout=(CardView)findViewById(R.id.ad_layout);
        mAdLinearView = (LinearLayout)findViewById(R.id.google_add);
			mBannerGoogleLay = (LinearLayout)findViewById(R.id.google_banner_add);
			mOptionData = new ArrayList<ScreenData>();
			mStatusList = new ArrayList<StatusData>();
        // The application context is kept so the TTS engine and later launches do not hold onto
        // this activity.
        mContext = getApplicationContext();
			// Initialisation is asynchronous; the engine reports through onInit, which then seeds
			// default strings or shows the unsupported dialog.
			mTextToSpeech = new TextToSpeech(mContext,this);
			mEnableAllOptionHelper = new GlobalFeatureOnOff(getApplicationContext());
			mSharePref = SharedPreference.GetInstance(getApplicationContext());
			// Fills mOptionData using mEnableAllOptionHelper, which is why the helper is created
			// on the line before.
			setTheView();

			themeChangeCheck = mSharePref.getSettingsStringDefault("theme_select",Utils.sThemeAvaliable[0]);

			mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
					.findFragmentById(R.id.fragment_drawer);
			mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById
					(R.id.drawer), mToolbar);
			mNavigationDrawerFragment.setNavigationDrawerCallbacks(this);

			mSettingRecyclerView = (RecyclerView)findViewById(R.id.settings_recy);
			mEnableAllOpt = (LinearLayout)findViewById(R.id.enable_all_lay);
			mEnableAllImage = (ImageView)findViewById(R.id.enable_all_image);
			mEnableSwitch = (SwitchCompat)findViewById(R.id.enable_switch_opt);
        mSettingRecyclerView.setHasFixedSize(true);

			// Three columns, matching the three-column spacing decoration below with a 1 dp gap
			// that also applies at the edges.
			RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this,3);
			mSettingRecyclerView.setLayoutManager(layoutManager);
			mSettingRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3,
					dpToPx(1),true));
			mSettingRecyclerView.setItemAnimator(new DefaultItemAnimator());
			mAdapter = new MainViewAdapter(mOptionData,this);
        setColorFilterView(mEnableAllImage ,Color.DKGRAY);

			// Toggling the master switch persists global_enable, hands the flag to the adapter so
			// tiles redraw, tints the switch and icon dark grey when on and light grey when off,
			// and then refreshes home screen widgets.
			mEnableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					mSharePref.saveSettingsBoolean("global_enable",isChecked);
					mAdapter.mEnabled  = isChecked;
					refreshViewAdapter();
					if (isChecked){
						mEnableSwitch.setTextColor(Color.DKGRAY);
            		setColorFilterView(mEnableAllImage ,Color.DKGRAY);
					}
					else{
						mEnableSwitch.setTextColor(Color.LTGRAY);
            		setColorFilterView(mEnableAllImage ,Color.LTGRAY);
					}
        			Utils.updateWidgets(getApplicationContext());
				}
			});

			mSettingRecyclerView.setAdapter(mAdapter);
			mStatusPageViewer = (ViewPager)findViewById(R.id.pager_introduction);
			pager_indicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
			// Starts the native ad first; the AdMob banner is only used as a fallback from its
			// callbacks.
			loadFbAds();

        mInterstitialAds = new InterstitialAd(this);
        mInterstitialAds.setAdUnitId(getString(R.string.admob_interstitial));
        // Once an interstitial is dismissed, a fresh one is requested and the screen for
        // mSelectionVal is opened: 6 opens TTS settings, 4 call settings (through the permission
        // screen when needed), 0 battery settings. Any exception while launching is swallowed.
        mInterstitialAds.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                try {
                    if (mSelectionVal == 6) {
                        Intent intent = new Intent(SmartAnnouncerMainScreen.this, CallAnnoucerTtsSettings.class);
                        startActivity(intent);
                    } else if (mSelectionVal == 4) {
                        Intent intent = null;
                        // Where explicit permissions are required and the Call check returns true,
                        // the permission request screen opens with ToLaunch=CallAnc instead of the
                        // call settings screen.
                        if (PermissionsHelper.areExplicitPermissionsRequired()) {

                            if (PermissionsHelper.getPermissionCheck("Call", getApplicationContext())) {
                                intent = new Intent(SmartAnnouncerMainScreen.this, PremissionReqActivity.class);
                                intent.putExtra("ToLaunch", "CallAnc");
                                Utils.decAdsCounter();
                            } else {
                                intent = new Intent(SmartAnnouncerMainScreen.this, CallAnnouncerCallSettings.class);
                                Utils.decAdsCounter();
                            }
                        } else {
                            intent = new Intent(SmartAnnouncerMainScreen.this, CallAnnouncerCallSettings.class);
                            Utils.decAdsCounter();
                        }
                        startActivity(intent);

                    } else if (mSelectionVal == 0) {
                        Intent intent = new Intent(SmartAnnouncerMainScreen.this, CallAnnouncerBatSettings.class);
                        startActivity(intent);
                    }
                }catch (Exception ex){

                }
            }
        });
        // Loads the first interstitial so it can be shown on a later tile tap.
        requestNewInterstitial();
        //Change language
        if (mSharePref!=null && mSharePref.getSettingsBooleanDefault("check_lang",true)){
            changeAppLangaugeIstTime();
        }
        //Change TTS language
        if (mSharePref!=null && mSharePref.getSettingsBooleanDefault("change_lang_1st",true) && !mSharePref.getSettingsBooleanDefault("check_lang",true)){
            setTTSlangauge();
        }

        // Set by changeAppLangauge before the app restarts, so the TTS-language prompt reappears
        // after a manual language change.
        if (mSharePref.getSettingsBooleanDefault("change_lang_again",false)){
            setTTSlangauge();
        }
		}

    /**
     * Seeds the default spoken messages once. populateString is set to false before any work, so
     * it never runs again even if it stops early, and nothing is written when data_on already
     * holds a value. Each string is looked up for the chosen locale, falling back to the default
     * resource when the lookup returns null. Example: an unknown select_locale code maps to null
     * and Locale.US is used.
     */
    private void firstTimeSetUp(){
        if (mSharePref.getSettingsBooleanDefault("populateString",true)){
            mSharePref.saveSettingsBoolean("populateString",false);
            String startTimeMsg = null;
            // data_on serves as the marker that the messages were already stored.
            if (mSharePref.getSettingsStringDefault("data_on",null) == null){
                String locale = mSharePref.getSettingsStringDefault("select_locale", "en_US");
                // The saved locale code is mapped to a Locale through Utils.listItemLocale; with
                // no saved value the key is en_US.
                Locale mLocale = Utils.listItemLocale.get(locale);
                if (mLocale==null){
                    mLocale = Locale.US;
                }
                Helper.getInstance();
                // The call greeting resource is picked from the locale and the running SDK level,
                // so the stored text can differ between devices.
                String startCallMsg = getString(Helper.getCallMessage(Utils.strFromLocale(locale),Build.VERSION.SDK_INT));
                String startSmsMsg = getString(Helper.getSmsMessage(Utils.strFromLocale(locale)));
                String localised =  LocaleStringHelper.getStringByLocal(getApplicationContext(),R.string.time_msg,mLocale);
                String message = localised==null?getString(R.string.time_msg):localised;
                // Held back and saved together with the call and SMS start texts at the end.
                startTimeMsg = message; //Start Time
                localised =  LocaleStringHelper.getStringByLocal(getApplicationContext(),R.string.low_battery,mLocale);
                message = localised==null?getString(R.string.low_battery):localised;
                mSharePref.saveSettingsString("bat_low",message);
                localised =  LocaleStringHelper.getStringByLocal(getApplicationContext(),R.string.bat_step_toanounce,mLocale);
                message = localised==null?getString(R.string.bat_step_toanounce):localised;
                mSharePref.saveSettingsString("bat_step",message);
                localised =  LocaleStringHelper.getStringByLocal(getApplicationContext(),R.string.disconnected_charging,mLocale);
                message = localised==null?getString(R.string.disconnected_charging):localised;
                mSharePref.saveSettingsString("chg_dis",message);
                localised =  LocaleStringHelper.getStringByLocal(getApplicationContext(),R.string.charging_usb,mLocale);
                message = localised==null?getString(R.string.charging_usb):localised;
                mSharePref.saveSettingsString("chg_con_usb",message);
                localised =  LocaleStringHelper.getStringByLocal(getApplicationContext(),R.string.charging_wl,mLocale);
                message = localised==null?getString(R.string.charging_wl):localised;
                mSharePref.saveSettingsString("chg_con_wr",message);
                localised =  LocaleStringHelper.getStringByLocal(getApplicationContext(),R.string.charging,mLocale);
                message = localised==null?getString(R.string.charging):localised;
                mSharePref.saveSettingsString("chg_con_chrg",message);
                localised =  LocaleStringHelper.getStringByLocal(getApplicationContext(),R.string.charging_ac,mLocale);
                message = localised==null?getString(R.string.charging_ac):localised;
                mSharePref.saveSettingsString("chg_con_ac",message);
                localised =  LocaleStringHelper.getStringByLocal(getApplicationContext(),R.string.data_connected,mLocale);
                message = localised==null?getString(R.string.data_connected):localised;
                mSharePref.saveSettingsString("data_on",message);
                localised =  LocaleStringHelper.getStringByLocal(getApplicationContext(),R.string.data_disconnected,mLocale);
                message = localised==null?getString(R.string.data_disconnected):localised;
                mSharePref.saveSettingsString("data_off",message);
                mSharePref.saveSettingsString("start_time_msg",startTimeMsg);
                mSharePref.saveSettingsString("start_text",startCallMsg);
                mSharePref.saveSettingsString("start_text_sms",startSmsMsg);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
			// Every context this activity sees is wrapped by LocaleHelper, so the locale persisted
			// by the language dialogs takes effect from the next launch.
			super.attachBaseContext(LocaleHelper.onAttach(newBase,"en"));
    }

		/**
		 * SRC_ATOP paints the colour over the image's opaque pixels and keeps its transparency, so
		 * the icon shape stays but its colour changes.
		 */
		private void setColorFilterView (ImageView imageView,int color){
			if (imageView!=null && imageView instanceof ImageView){
				imageView.setColorFilter(color,PorterDuff.Mode.SRC_ATOP);
			}
		}

		/**
		 * Called from each onResume: reloads the banner data, puts a new adapter on the pager,
		 * resets it to the first page and rebuilds the dots so they match the new page count.
		 */
		public void setReference(){
			mStatusList.clear();
			mStatusList = new StatusBanner(getApplicationContext()).getStatusData();
			mStatusAdapter = new StatusBannerAdapter(mStatusList);
			mStatusPageViewer.setAdapter(mStatusAdapter);
			mStatusPageViewer.setCurrentItem(0);
			mStatusPageViewer.setOnPageChangeListener(this);
         /*
        Set up UI counter
         */
			setUiPageViewController();
		}

    /**
     * Moves the banner one page per call. While checkPage is 0 it goes forward and increments
     * currentPage; once currentPage reaches dotsCount, checkPage flips to dotsCount and later
     * calls go back until currentPage reaches 0 and the direction flips again. The postfix
     * operators pass the page index from before the step. onPageSelected also writes currentPage,
     * so manual swipes change where the next step starts.
     */
    public void makeStatusBannerChange(){
        if ( currentPage<= dotsCount && checkPage == dotsCount){
            mStatusPageViewer.setCurrentItem(currentPage--,true);
            if (currentPage == 0){
                checkPage = 0;
            }
        }else if ( currentPage >= 0 && checkPage == 0){
            mStatusPageViewer.setCurrentItem(currentPage++,true);
            //Check the count
            if (currentPage == dotsCount){
                checkPage=dotsCount;
            }
        }

    }

    /**
     * Rebuilds one dot per page, all unselected, then marks the first dot to match
     * setCurrentItem(0) in setReference. Returns early when there is no adapter yet.
     */
    private void setUiPageViewController() {
			if (mStatusAdapter==null){
				return;
			}

        // dotsCount is also the bound used by makeStatusBannerChange and onPageSelected, so it
        // must be updated before either runs.
        dotsCount = mStatusAdapter.getCount();
			if (pager_indicator!=null)
				pager_indicator.removeAllViews();
			dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable
                    .nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // Leaves 4 px on each side of every dot; the value is in pixels, not dp.
            params.setMargins(4, 0, 4, 0);
					pager_indicator.addView(dots[i], params);
        }

        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    /**
     * Shown when the TTS engine fails to start. It cannot be cancelled, and OK closes this
     * activity, because the announcer features depend on speech.
     */
    protected void showDialogDownload() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.notsupported));
        builder.setTitle(getString(R.string.help));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
							SmartAnnouncerMainScreen.this.finish();
            }
        });

        // 3. Get the AlertDialog from create()
        AlertDialog dialog = builder.create();
        dialog.show();
    }


			/**
			 * Creates one tile per entry in Utils.mResourceDrawable, using the label at the same
			 * index. Only the first six tiles, the switchable features, get an on/off state from
			 * the helper's enabled array; the rest keep the ScreenData default.
			 */
			private void setTheView(){
				mOptionData.clear();
				boolean [] mEnabled = mEnableAllOptionHelper.getEnabledState();
				for (int i = 0; i< Utils.mResourceDrawable.length;i++){
					ScreenData mData = new ScreenData();
					mData.setmResource(Utils.mResourceDrawable[i]);
					mData.setSettingName(getResources().getString(mResourceStrings[i]));
					if (i<6) mData.setSettignOn(mEnabled[i]);
					mOptionData.add(mData);
				}
			}


			@Override
			public void onBackPressed() {
				// Back first closes an open drawer; only a second press leaves the screen, and
				// widgets are refreshed on the way out.
				if(mNavigationDrawerFragment.isDrawerOpen()){
					mNavigationDrawerFragment.closeDrawer();
				}else {
					super.onBackPressed();
        			Utils.updateWidgets(getApplicationContext());
				}

			}

    /*
    Option menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
			return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each ad object shows one loaded ad, so a new load is requested at setup and after every
     * close.
     */
    private void requestNewInterstitial() {
        AdRequest.Builder adRequest = new AdRequest.Builder();
        mInterstitialAds.loadAd(adRequest.build());
    }

	 @Override
    public void onInit(int status) {
			// On success the TTS engine is passed to Utils.createList, and the first-run message
			// seeding runs only after that.
			if (status == TextToSpeech.SUCCESS) {
            Utils.createList(getApplicationContext(),mTextToSpeech);
            firstTimeSetUp();
			} else {
				showDialogDownload();
    }

	}

	@Override
    public void onNavigationDrawerItemSelected(final int position) {
        // The selection runs 200 ms later on the main thread instead of inside the drawer
        // callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectItem(position);
            }
        }, 200);

    }
    /**
     * Drawer positions 0 to 5 open start settings, the intro, sharing, the rating dialog, the
     * privacy page and About; 30 opens the app's store page and is sent by the rating dialog's
     * Done button; 51 opens AndroidTopApps. Other values do nothing.
     */
    private void selectItem(int position) {
        switch (position){
            case 0:
                Utils.decAdsCounter();
                Intent mIntent = new Intent(SmartAnnouncerMainScreen.this, StartApplicationSettings.class);
                mIntent.putExtra("launchAct",true);
                startActivity(mIntent);
                break;
            case 1:
                Utils.decAdsCounter();
                mIntent = new Intent(SmartAnnouncerMainScreen.this, AnnouncerAppIntro.class);
                startActivity(mIntent);
                break;
            case 2:
                mIntent = new Intent(SmartAnnouncerMainScreen.this, CallAnnouncerShareClass.class);
                startActivity(mIntent);
                break;
            case 3:
                Utils.decAdsCounter();
                 selectRating();
                break;
            case 4:
                // The privacy page is shown in a WebView inside a dialog only when there is a
                // network connection; otherwise a toast shows the data-disconnected string.
                if (Utils.haveNetworkConnection(getApplicationContext())){
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SmartAnnouncerMainScreen.this);
                    WebView myWebView = new WebView(SmartAnnouncerMainScreen.this);
                    myWebView.loadUrl( "https://app-vendor.example/announcer/privacy-policy.html");
                    myWebView.setWebViewClient(new WebViewClient() {

                        // Returning true after loading the URL keeps followed links inside this
                        // WebView instead of handing them to another app.
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }

                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }
                    });

                    builder.setView(myWebView);
                    builder.show();
                }else {
                    try {
                        Toast.makeText(getApplicationContext(),R.string.data_disconnected,Toast.LENGTH_SHORT).show();
                    }catch (WindowManager.BadTokenException ex){

                    }
                }
                break;
            case 5:
                mIntent = new Intent(SmartAnnouncerMainScreen.this, AboutUs.class);
                startActivity(mIntent);
                break;
            case 51:
                Utils.decAdsCounter();
                mIntent = new Intent(SmartAnnouncerMainScreen.this, AndroidTopApps.class);
                startActivity(mIntent);
                break;
            case 30:
                mIntent = new Intent(Intent.ACTION_VIEW);
                mIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=mivovik" +
                        ".proapp" +
                        ".teryime.smartannoucer"));
                startActivity(mIntent);
                break;
        }
    }




	/**
	 * Converts dp to whole pixels using the screen density. Example: 1 dp at density 2.0 is 2.0
	 * px, rounded to 2; at density 1.5 it is 1.5, which rounds to 2.
	 */
	private int dpToPx(int dp) {
		Resources r = getResources();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r
		.getDisplayMetrics()));
	}

	@Override
	protected void onDestroy() {
		// Both ad objects and the speech engine are released before the activity goes away. Either
		// ad may be null if it was never created.
		if (mAdView!=null)
        mAdView.destroy();
     if (mFacebookNativeAd!=null)
            mFacebookNativeAd.destroy();
		mTextToSpeech.shutdown();
		super.onDestroy();
	}

	/**
	 * Resumes the AdMob view only when it is the ad on screen, reloads the banner and switch
	 * state, reapplies theme colours if the saved theme changed, and restarts the banner rotation.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mAdView!=null && mAdmobShowing){
			mAdView.resume();
		}


		setReference();
		 // global_enable defaults to true, so features count as enabled until the user turns them
		 // off.
		 boolean mEnabled = mSharePref.getSettingsBooleanDefault("global_enable",true);
		mAdapter.mEnabled = mEnabled;
		if (!mEnabled){
			mEnableSwitch.setTextColor(Color.LTGRAY);
        setColorFilterView(mEnableAllImage,Color.LTGRAY);
		}else{
			mEnableSwitch.setTextColor(Color.DKGRAY);
        setColorFilterView(mEnableAllImage,Color.DKGRAY);
		}

		mEnableSwitch.setText( mEnableAllOptionHelper.getOptionText(mEnabled));
		// setChecked only triggers the switch listener when the value actually changes; the
		// listener then saves the same value back.
		mEnableSwitch.setChecked(mEnabled);
		refreshViewAdapter();

    	String str_thm = mSharePref.getSettingsStringDefault("theme_select", Utils.sThemeAvaliable[0]);
			// A theme picked on another screen is applied here by recolouring the status bar,
			// toolbar and backdrop; themeChangeCheck is then updated so the work is not repeated
			// on the next resume.
			if (str_thm!=null && !str_thm.equals(themeChangeCheck)){
        // setStatusBarColor needs API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set with
        // translucency cleared for the colour to show.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Utils.sStatusBarColor);
            }catch (Exception ex) {
            }
        }
			mToolbar.setBackgroundColor(Utils.sActionBarColor);
			mBackDropLayout.setBackgroundColor(Utils.sActionBarColor);
        themeChangeCheck = str_thm;
			}
			// Starts the 4-second rotation loop; onPause removes the pending message so the loop
			// does not run while the screen is hidden.
			mLauchHandler.sendEmptyMessageDelayed(CHANGE_BANNER, 4000);
	}

	/**
	 * Sets the switch label from the saved global flag and copies each per-feature flag onto the
	 * tile at the same index. mOptionData must hold at least as many items as the enabled array. A
	 * null or empty array skips the copy, but the adapter is still notified.
	 */
	private void refreshViewAdapter(){
		boolean [] mEnabled = mEnableAllOptionHelper.getEnabledState();
		if(mSharePref.getSettingsBoolean("global_enable")){
			mEnableSwitch.setText( R.string.call_annoucer_enabled);
		}else{
			mEnableSwitch.setText(R.string.call_annoucer_disabled);
		}

		if (mEnabled!=null && mEnabled.length>0) {
			for (int i = 0; i < mEnabled.length; i++) {
				mOptionData.get(i).setSettignOn(mEnabled[i]);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAdView!=null){
			mAdView.pause();
		}
        // Removing the pending CHANGE_BANNER message stops the loop, since each handled message
        // only schedules the next one.
        mLauchHandler.removeMessages(CHANGE_BANNER);
	}

	/**
	 * Saves mThemeSet, applies it through Utils.selectTheme, records an analytics event and
	 * recolours the status bar, drawer, toolbar and backdrop. Exceptions while recolouring are
	 * ignored.
	 */
	protected void changeSkin(){
    	mSharePref.saveSettingsString("theme_select",mThemeSet);
			Utils.selectTheme(this);

        SmartAnnouncerApplication.getInstance().trackEvent("THEME","CHOOSE_THEME", "THEME_USED: "+mThemeSet);

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(Utils.sStatusBarColor);

            }catch (Exception ex) {
            }
        }
        try {
            mNavigationDrawerFragment.changeColor();
            mToolbar.setBackgroundColor(Utils.sActionBarColor);
            mBackDropLayout.setBackgroundColor(Utils.sActionBarColor);
        }catch (Exception ex){

        }
	}

  /**
   * Shows the rate_us_dialog layout; Done calls selectItem(30), which opens the app's store page.
   */
  protected void selectRating() {

      View v = LayoutInflater.from(this).inflate(R.layout.rate_us_dialog,null);

      androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(SmartAnnouncerMainScreen.this);
      alertDialog.setView(v);
      alertDialog.setTitle(R.string.rate_apps);
      alertDialog.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              selectItem(30);
              return;
          }
      });

      alertDialog.create();
      alertDialog.show();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  /**
   * Resets every dot, highlights the one for the new page and records the page so the
   * auto-rotation continues from it.
   */
  @Override
  public void onPageSelected(int position) {

      for (int i = 0; i < dotsCount; i++) {
          dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
      }
      dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
      currentPage = position;
  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }
    public void onItemClicked(int pos){
        onItemClickLaunch(pos);
    }
  /**
   * Routes a tile tap by index; the numbers follow the order of mResourceStrings. Call (4),
   * battery (0) and action (6) settings first show a loaded interstitial when Utils.showAds allows
   * and defer the launch to onAdClosed through mSelectionVal; otherwise they open directly. Most
   * launch paths also call Utils.decAdsCounter.
   */
  public  void onItemClickLaunch(int mSelection){
  	mSelectionVal = -1;
        if(mSelection == 4) {
            mSelectionVal = mSelection;
            try {
                if (mInterstitialAds != null && mInterstitialAds.isLoaded() && Utils.showAds()) {
                    mInterstitialAds.show();
                } else {
                    if (PermissionsHelper.areExplicitPermissionsRequired()) {

                        if (PermissionsHelper.getPermissionCheck("Call",getApplicationContext())) {
                            Intent mIntent = new Intent(SmartAnnouncerMainScreen.this, PremissionReqActivity.class);
                            mIntent.putExtra("ToLaunch", "CallAnc");
                            startActivity(mIntent);
                            Utils.decAdsCounter();
                        } else {
                            startActivity(new Intent(SmartAnnouncerMainScreen.this,CallAnnouncerCallSettings.class));
                            Utils.decAdsCounter();
                        }
                    }else {
                        startActivity(new Intent(SmartAnnouncerMainScreen.this,CallAnnouncerCallSettings.class));
                        Utils.decAdsCounter();
                    }

                }
            }catch(Exception ex){
                startActivity(new Intent(SmartAnnouncerMainScreen.this,CallAnnouncerCallSettings
                        .class));
                Utils.decAdsCounter();
            }
        }else if (mSelection == 3) {
            // SMS settings need API 18 (Jelly Bean MR2); older devices get the not-supported
            // dialog.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
                Intent intent = new Intent(SmartAnnouncerMainScreen.this, CallAnnouncerSmsSettings.class);
                startActivity(intent);
                Utils.decAdsCounter();
            }else{
                //Not supported
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SmartAnnouncerMainScreen.this);
                builder.setMessage(R.string.feature_not_supported);
                builder.setTitle(R.string.help);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // 3. Get the AlertDialog from create()
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else if (mSelection == 2) {
            // The app announcer screen has the same API 18 minimum as SMS settings.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
                Intent intent = new Intent(SmartAnnouncerMainScreen.this, AppAnnouncerSettings.class);
                startActivity(intent);
                Utils.decAdsCounter();
            }else{
                //Not supported
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SmartAnnouncerMainScreen.this);
                builder.setMessage(R.string.feature_not_supported);
                builder.setTitle(R.string.help);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                // 3. Get the AlertDialog from create()
                androidx.appcompat.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else if (mSelection == 1) {
            Utils.decAdsCounter();
            startActivity(new Intent(SmartAnnouncerMainScreen.this,CallAnnouncerTimeSettings.class));
        } else if (mSelection == 0) {
            Utils.decAdsCounter();
  		mSelectionVal = mSelection;
            if (mInterstitialAds != null && mInterstitialAds.isLoaded() && Utils.showAds()) {
                mInterstitialAds.show();
            } else {
        startActivity(new Intent(SmartAnnouncerMainScreen.this,CallAnnouncerBatSettings.class));
            }
        } else if (mSelection == 5) {
        	// The data settings screen is offered only below API 24; from API 24 on, the
        	// not-supported dialog is shown.
        	if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SmartAnnouncerMainScreen.this);
				builder.setMessage(R.string.feature_not_supported);
				builder.setTitle(R.string.help);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.dismiss();
				    }
				});

				// 3. Get the AlertDialog from create()
				androidx.appcompat.app.AlertDialog dialog = builder.create();
				dialog.show();
        	}else {
        		Utils.decAdsCounter();
            startActivity(new Intent(SmartAnnouncerMainScreen.this,CallAnnouncerDataSettings.class));
        	}
        } else if (mSelection == 6) {
            try {
				mSelectionVal = mSelection;
                if (mInterstitialAds != null && mInterstitialAds.isLoaded() && Utils.showAds()) {
                    mInterstitialAds.show();
                } else {
                    startActivity(new Intent(SmartAnnouncerMainScreen.this,CallAnnoucerTtsSettings.class));
                    Utils.decAdsCounter();
                }
            }catch(Exception ex){
                startActivity(new Intent(SmartAnnouncerMainScreen.this,CallAnnoucerTtsSettings
                        .class));
                Utils.decAdsCounter();
            }
        } else if (mSelection == 7) {
            Utils.decAdsCounter();
            changeAppLangauge();
        } else if (mSelection == 8) {
            startActivity(new Intent(mContext,CallAnnoucerProfilePreference.class));
            Utils.decAdsCounter();
        } else if (mSelection == 9) {
        startActivity(new Intent(mContext,SelectThemeActivity.class));
            Utils.decAdsCounter();
        } else if (mSelection == 10) {
			// The rating dialog leads to an online store page, so it opens only with a network
			// connection.
			if (Utils.haveNetworkConnection(getApplicationContext())) {
			    Utils.decAdsCounter();
			    selectRating();
			}else{
			    try {
			        Toast.makeText(getApplicationContext(),R.string
              .data_disconnected,Toast.LENGTH_SHORT).show();
			        }catch(WindowManager.BadTokenException e){

				}
			}
		}

  }

	/**
	 * Cannot be cancelled. OK clears change_lang_again and change_lang_1st so the prompt does not
	 * return on the next onCreate, then opens the TTS language setup screen.
	 */
	private void setTTSlangauge(){
		AlertDialog.Builder builder = new AlertDialog.Builder(SmartAnnouncerMainScreen.this);
		builder.setCancelable(false);
		String tip = getApplicationContext().getResources().getString(R.string.select_tts_lang);
        tip+= "\n\n"+getApplicationContext().getResources().getString(R.string.tts_langauge_ann);
        tip+="\n";
		builder.setMessage(tip);
		builder.setTitle(R.string.tts_languages);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

		    @Override
		    public void onClick(DialogInterface dialog, int which) {
                if (mSharePref!=null && mSharePref.getSettingsBooleanDefault("change_lang_again",false)){
                    mSharePref.saveSettingsBoolean("change_lang_again",false);
                }
                if (mSharePref!=null && mSharePref.getSettingsBooleanDefault("change_lang_1st",true)){
                    mSharePref.saveSettingsBoolean("change_lang_1st",false);
                }
		                dialog.dismiss();
				Intent intent = new Intent(SmartAnnouncerMainScreen.this,LanguageSetUpActivity.class);
				startActivity(intent);
		    }
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

    /**
     * First-run app-language chooser. The loop finds the persisted locale's index in
     * localeLangValues; if it is the third entry, currentIndex is 2, and if none matches, the
     * index ends equal to the array length. The display names in localeLangent must follow the
     * same order as localeLangValues.
     */
    private void changeAppLangaugeIstTime() {
        final String[] array = getResources().getStringArray(R.array.localeLangValues);
        String curLoacle = LocaleHelper.getPersistedData(getApplicationContext(),"en");

        int currentIndex = 0;
        for (String langLocale : array) {
            if (curLoacle.equals(langLocale)) {
                break;
            }
            currentIndex++;
        }
        langValSel = currentIndex;
        AlertDialog.Builder builder = new AlertDialog.Builder(SmartAnnouncerMainScreen.this);
        builder.setTitle(R.string.app_locale);
        builder.setSingleChoiceItems(R.array.localeLangent, currentIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                langValSel = which;
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (langValSel != -1) {
                    // Persisting the locale before the restart lets attachBaseContext apply it
                    // when the app starts again.
                    LocaleHelper.persist(getApplicationContext(),array[langValSel]);
                    if (mSharePref!=null){
                        mSharePref.saveSettingsBoolean("check_lang",false);
                    }
                    dialog.dismiss();
                    try {
                        // Starts the launcher activity as a fresh task, then ends the process so
                        // every screen is rebuilt in the new locale. If building the intent
                        // throws, for example when there is no launch intent, only this activity
                        // is restarted.
                        final Intent restartIntent = Intent.makeRestartActivityTask(getPackageManager()
                                .getLaunchIntentForPackage(getPackageName()).getComponent());
                        startActivity(restartIntent);
                        Runtime.getRuntime().exit(0);
                    } catch (Exception ex) {
                        SmartAnnouncerMainScreen.this.finish();
                        Intent intent = new Intent(SmartAnnouncerMainScreen.this,
                                SmartAnnouncerMainScreen.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // Dismissing the chooser keeps the current language but still marks the question as
        // answered, then moves straight to the TTS-language prompt if it has not been confirmed
        // yet.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mSharePref!=null && mSharePref.getSettingsBooleanDefault("check_lang",true)){
                    mSharePref.saveSettingsBoolean("check_lang",false);
                    //Change the TTS to app language
                    if (mSharePref.getSettingsBooleanDefault("change_lang_1st",true)) {
                        setTTSlangauge();
                    }
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same chooser as the first-run one, opened from the locale tile. It sets change_lang_again
     * instead of check_lang so the TTS-language prompt appears again after the restart, and
     * cancelling does nothing else.
     */
    private void changeAppLangauge() {
        final String[] array = getResources().getStringArray(R.array.localeLangValues);
        String curLoacle = LocaleHelper.getPersistedData(getApplicationContext(),"en");

        int currentIndex = 0;
        for (String langLocale : array) {
            if (curLoacle.equals(langLocale)) {
                break;
            }
            currentIndex++;
        }
        langValSel = currentIndex;
        AlertDialog.Builder builder = new AlertDialog.Builder(SmartAnnouncerMainScreen.this);
        builder.setTitle(R.string.app_locale);
        builder.setSingleChoiceItems(R.array.localeLangent, currentIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                langValSel = which;
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (langValSel != -1) {
                    LocaleHelper.persist(getApplicationContext(),array[langValSel]);
                    if (mSharePref!=null){
                        mSharePref.saveSettingsBoolean("change_lang_again",true);
                    }
                    dialog.dismiss();
                    try {
                        final Intent restartIntent = Intent.makeRestartActivityTask(getPackageManager()
                                .getLaunchIntentForPackage(getPackageName()).getComponent());
                        startActivity(restartIntent);
                        Runtime.getRuntime().exit(0);
                    } catch (Exception ex) {
                        SmartAnnouncerMainScreen.this.finish();
                        Intent intent = new Intent(SmartAnnouncerMainScreen.this,
                                SmartAnnouncerMainScreen.class);
                        startActivity(intent);
                    }
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * AdMob fallback used when the native ad fails. With a network connection it hides the native
     * card, destroys any previous banner, clears the native container and adds a new banner to
     * mBannerGoogleLay; the listener shows or hides that layout and sets mAdmobShowing. Without a
     * connection it only hides the card.
     */
    private void initAdMobXML() {
        if (Utils.haveNetworkConnection(this)) {

            mAdLayout.setVisibility(View.GONE);
            if (mAdView != null) {
                mAdView.destroy();
            }
            mAdView = null;
            if (mAdLinearView != null) {
                mAdLinearView.removeAllViews();
            }
            mAdView = new AdView(this);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(getApplicationContext().getResources().getString(R.string
                    .admob_unit_id));
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);

            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    super.onAdLoaded();
                    mAdmobShowing = true;
                    mBannerGoogleLay.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    mBannerGoogleLay.setVisibility(View.GONE);
                    mAdmobShowing = false;
                }
            });
            mBannerGoogleLay.addView(mAdView);
        }else{
            mAdLayout.setVisibility(View.GONE);
        }

    }

    /**
     * The card is shown before the native ad loads; error and render-failure paths hide it or
     * switch to AdMob.
     */
    private void loadFbAds() {
        mAdLayout.setVisibility(View.VISIBLE);
        showFbNativeAd();
    }

    /**
     * Loads a native banner ad. On error it falls back to initAdMobXML; on success it renders the
     * ad into mAdLinearView with fixed colours at the 100-height template. Any render exception
     * hides the card and falls back to AdMob as well.
     */
    private void showFbNativeAd() {
        mFacebookNativeAd = new NativeBannerAd(getApplicationContext(), "YOUR_PLACEMENT_ID");
        mFacebookNativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                initAdMobXML();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Render the Native Ad Template
                try {
                    // Marks the AdMob banner as not the one on screen, so onResume does not resume
                    // it while the native ad is shown.
                    mAdmobShowing = false;
                    mAdLayout.setVisibility(View.VISIBLE);
                    NativeAdViewAttributes attributes = new NativeAdViewAttributes()
                            .setBackgroundColor(getResources().getColor(R.color.card_shadow_2))
                            .setTitleTextColor(Color.BLACK)
                            .setDescriptionTextColor(Color.BLACK)
                            .setButtonColor(getResources().getColor(android.R.color.holo_green_dark))
                            .setButtonTextColor(Color.WHITE);
                    View view = NativeBannerAdView.render(SmartAnnouncerMainScreen.this, mFacebookNativeAd, NativeBannerAdView.Type
                            .HEIGHT_100, attributes);
                    if (mAdLinearView != null) {
                        mAdLinearView.removeAllViews();
                    }
                    mAdLinearView.addView(view);
                }catch(Exception ex){
                    ex.printStackTrace();
                    mAdLayout.setVisibility(View.GONE);
                    initAdMobXML();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        mFacebookNativeAd.loadAd();
    }

    /**
     * Created on the main thread with the activity, so messages are handled there. Each
     * CHANGE_BANNER advances the banner and schedules the next one 4000 ms later, so the loop runs
     * until onPause removes the pending message.
     */
    private Handler mLauchHandler = new Handler(){

      @Override
      public void handleMessage(Message msg) {
        if (msg.what == CHANGE_BANNER){
          makeStatusBannerChange();
          mLauchHandler.sendEmptyMessageDelayed(CHANGE_BANNER,4000);
        }
      }
    };

}
