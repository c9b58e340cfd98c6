/*
 * Shows the launcher apps stored in a local database table as a checkable, searchable list, and
 * saves each tap as 0 or 1 in that app's pkg_enable column. On the first resume it empties the
 * table and refills it from the package manager's launcher activities, with every app disabled. A
 * swipe to refresh adds newly found launcher apps and deletes stored rows whose package no longer
 * has a launch intent. Every display goes through showData, which rebuilds the shared
 * mUpdatedAppList from a fresh query, optionally filtered by a label LIKE clause, and passes it to
 * the adapter. The ad banner is loaded only when a network connection is reported.
 */
package mivovik.proapp.teryime.smartannoucer;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import mivovik.androidapps.calltalking.sp.AppInfoInstall;
import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.adapter.InstalledAppsAdapter;
import mivovik.androidapps.smart.helper.LocaleHelper;
import mivovik.androidapps.smart.interfaces.onRecyclerViewInterface;
import mivovik.androidapps.smart.provider.DataManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class CallAnnouncerInstalledApps extends AppCompatActivity {

    /**
     * Base context, used by the DataManager instances opened while searching and reloading the
     * list.
     */
    private Context mContext;
    private InstalledAppsAdapter mAppsAdapter;
    private RecyclerView mAppsCheckRcy;
    private Toolbar mToolbar;
    private SharedPreference mSharePref;
    private RelativeLayout mEmptyView;
    private AdView mAdView;
    private RelativeLayout mAdLayout;
    private Typeface mFont;
    /**
     * Backing list for the adapter. initShareIntent clears and refills it on every showData call,
     * so a position from the click listener indexes the latest query result.
     */
    private List<AppInfoInstall> mUpdatedAppList;

    private SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.installed_app_list);
        mContext = getBaseContext();
        mAdView = (AdView) findViewById(R.id.google_add);
        mAdLayout = (RelativeLayout) findViewById(R.id.adlayout);
        mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
        mSharePref = SharedPreference.GetInstance(getApplicationContext());
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mFont = Utils.getFont(getApplicationContext());

        mUpdatedAppList = new ArrayList<>();
        mEmptyView = (RelativeLayout) findViewById(R.id.emptylayout);

        TextView emptyText = (TextView) findViewById(R.id.empty_txtview);
        TextView emptyDesc = (TextView) findViewById(R.id.textdesc);
        // Utils.getFont can yield null, and the default typeface is then kept.
        if (mFont != null) {
            emptyText.setTypeface(mFont);
            emptyDesc.setTypeface(mFont);
        }

        mAppsCheckRcy = (RecyclerView) findViewById(R.id.apps_enabled_rcy);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        mAppsCheckRcy.setLayoutManager(mLayoutManager);

        // Tells the RecyclerView that its own size does not depend on the adapter contents, so
        // dataset updates do not resize the view itself.
        mAppsCheckRcy.setHasFixedSize(true);

        mAppsAdapter = new InstalledAppsAdapter();
        mAppsAdapter.setListener(new onRecyclerViewInterface() {
            @Override
            public void onItemClicked(int position) {
                // The position comes from the adapter and is read against mUpdatedAppList, which
                // must still hold the rows the adapter is showing.
                boolean selectState = mUpdatedAppList.get(position).isSelected();
                // cState is the state after the toggle: an item that was selected stores 0, an
                // unselected one stores 1.
                int cState = selectState ? 0 : 1;
                // The in-memory item is flipped and the adapter updated before the database write,
                // so the row changes without a new query.
                mUpdatedAppList.get(position).setSelected(!selectState);
                mAppsAdapter.updateDataset(mUpdatedAppList);
                String pName = mUpdatedAppList.get(position).getPkgName();
                // A new DataManager is opened for each tap and closed right after the single-row
                // update. For example, tapping a selected app writes 0 for its pkgName.
                DataManager mDataManager = new DataManager(getApplicationContext());
                if (mDataManager != null) {
                    /** update the value to the database */
                    mDataManager.updateSingle(pName, cState);
                    /** close the connection */
                    mDataManager.close();
                }
            }
        });

        mAppsCheckRcy.setAdapter(mAppsAdapter);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                /** first refresh the data */
                refreshTheData();

                // The Handler is created on the main thread, so after 2000 ms the spinner is
                // stopped and the list is re-read on the UI thread. That re-read picks up the rows
                // refreshTheData added or deleted.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stop animation (This will be after 2 seconds)
                        swipeLayout.setRefreshing(false);
                        showData(null);
                    }
                }, 2000); // Delay in millis
            }
        });

        // Scheme colors for animation
        swipeLayout.setColorSchemeColors(
                getResources().getColor(android.R.color.holo_blue_bright),
                getResources().getColor(android.R.color.holo_green_light),
                getResources().getColor(android.R.color.holo_orange_light),
                getResources().getColor(android.R.color.holo_red_light)
        );

        /** if the network is connected than load the google ads */
        initAdMobXML();

    }

    /**
     * on the Destroy
     */
    @Override
    protected void onDestroy() {
        // The banner is torn down only if it was found in the layout, and before super.onDestroy.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * change the language of the app to the English
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    /**
     * init adMob content to the screen
     */
    private void initAdMobXML() {
        /** check for the network connectivity */
        boolean haveNetworkConnection = Utils.haveNetworkConnection(getApplicationContext());
        // Without a connection the ad container is hidden at once instead of leaving an empty
        // slot.
        if (haveNetworkConnection) {
            /** make the ads visible*/
            mAdLayout.setVisibility(View.VISIBLE);
            if (mAdView != null) {
                AdRequest mAdRequest = new AdRequest.Builder().build();
                mAdView.loadAd(mAdRequest);
                // The listener is attached after loadAd. A load failure hides the whole ad
                // container so no blank space remains, while a successful load leaves the layout
                // visible as set above.
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        mAdLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
            }
        } else {
            mAdLayout.setVisibility(View.GONE);
        }
    }

    /**
     * on create the option menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The value returned by the final super call decides whether the inflated search menu is
        // shown.
        super.onCreateOptionsMenu (menu);
        MenuInflater mMenuInflater = getMenuInflater();
        mMenuInflater.inflate(R.menu.search_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * on prepare of the option menu
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        /** using search manager */
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The action view of the search item is cast to the AppCompat SearchView, so the menu
        // resource must declare that class.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search_menu));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more because the list is already filtered on each
                // keystroke. Returning true marks the event handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each text change re-queries the database. For example, typing "ma" shows rows
                // whose label contains "ma", and clearing the text shows every row.
                refreshListData(newText);
                /** decrease the ads counters */
                Utils.decAdsCounter();
                return true;
            }
        });
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * on option item selector
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * On the pause function so that ads will behave properly
     */
    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * On resume function
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The title is set on each resume, not only once in onCreate.
        getSupportActionBar().setTitle(R.string.enable_apps);
        // The flag defaults to true, so on the first resume the table is rebuilt and the flag is
        // stored as false. Later resumes only re-read the table.
        boolean isFirstVisit = mSharePref.getSettingsBooleanDefault("Pref_1st_visit_app2", true);
        if (isFirstVisit) {
            try {
                // A BadTokenException from the toast is caught so the population below still runs.
                Toast.makeText(getApplicationContext(), getApplication().getResources().getString(R.string.getting_ready), Toast.LENGTH_LONG).show();
            } catch (WindowManager.BadTokenException e) {
            }
            // populate1stTime runs synchronously on the UI thread before showData, so the first
            // list shown already contains the inserted rows.
            populate1stTime();
            mSharePref.saveSettingsBoolean("Pref_1st_visit_app2", false);
        }
        showData(null);
    }

    /**
     * show the data after refresh
     */
    private void showData(String query) {
        // initShareIntent refills mUpdatedAppList, so the empty check below sees the fresh result.
        // A null query means no filter.
        initShareIntent(query);
        if (mUpdatedAppList == null || mUpdatedAppList.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            // When nothing matched, the adapter receives null instead of the list while the empty
            // view is shown.
            mAppsAdapter.updateDataset(null);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mAppsAdapter.updateDataset(mUpdatedAppList);
        }
    }

    /**
     * filter the list after the search query change.
     */
    private void refreshListData(String query) {
        /** change the query to the char array */
        int queryCharSize = query.length();
        char[] queryCharArray = query.toCharArray();
        // An empty query shows the unfiltered list and returns before any LIKE clause is built.
        if (queryCharSize < 1) {
            DataManager mDataManager = new DataManager(mContext);
            if (mDataManager != null) {
                showData(null);
                mDataManager.close();
                return;
            }
        }

        /** escape single quotes for the SQL literal */
        String newQuery = new String(queryCharArray).replace("'", "''");

        DataManager mDataManager = new DataManager(mContext);
        // The escaped text is wrapped in % wildcards. A search for it's becomes pkg_label LIKE
        // '%it''s%', which matches labels that contain the text anywhere.
        showData("pkg_label LIKE '%" + newQuery + "%' ");
        mDataManager.close();
    }

    private void initShareIntent(String query) {
        // Clearing first means a null or empty result leaves the list empty, which showData then
        // reports through the empty view.
        mUpdatedAppList.clear();
        DataManager mDataManager = new DataManager(mContext);
        if (mDataManager != null) {
            Cursor mCursor = mDataManager.fetchDistAll(query, "pkg_enableDESC");
            // With no cursor or no rows, the connection is closed and the method returns early,
            // leaving mUpdatedAppList empty.
            if ((mCursor == null) || (mCursor.getCount() == 0)) {
                mDataManager.close();
                return;
            }
            if (mCursor.moveToFirst()) {
                do {
                    int isAppEnabled;
                    boolean isSelected;
                    String pkgName = mCursor.getString(mCursor.getColumnIndexOrThrow("pkg_name"));
                    String pkgLabel = mCursor.getString(mCursor.getColumnIndexOrThrow("pkg_label"));
                    isAppEnabled = mCursor.getInt(mCursor.getColumnIndexOrThrow("pkg_enable"));
                    // Any non-zero pkg_enable counts as selected. The click listener writes only 0
                    // or 1.
                    isSelected = (isAppEnabled != 0);

                    AppInfoInstall mInstallAppInfo = new AppInfoInstall(pkgName, pkgLabel, isSelected);
                    mUpdatedAppList.add(mInstallAppInfo);

                } while (mCursor.moveToNext());
            }
            // The cursor is closed before the DataManager that produced it.
            mCursor.close();
            mDataManager.close();
        }
    }

    /**
     * populate on app 1st time.
     */
    protected boolean populate1stTime() {
        try {
            /** delete all the content from the db */
            DataManager mDataManager = new DataManager(getApplicationContext());
            // Once this delete has run, the loop below rebuilds every row with pkg_enable 0, so
            // the first visit starts with no app enabled.
            mDataManager.delete(null);

            /** add the data again to the db */
            PackageManager mPackageManager = getPackageManager();
            // A MAIN plus LAUNCHER query lists only activities shown in the launcher, so apps
            // without a launcher entry are never stored.
            Intent mMainIntent = new Intent(Intent.ACTION_MAIN, null);
            mMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> mResolveInfos = mPackageManager.queryIntentActivities(mMainIntent, PackageManager.GET_META_DATA);
            List<ContentValues> mValues = new ArrayList<>();
            for (ResolveInfo resolveInfo : mResolveInfos) {
                ContentValues values = new ContentValues();
                String pkgName = null;
                String pkgLabel = null;
                int pkgIcon = 0;

                if (resolveInfo != null) {
                    pkgName = resolveInfo.activityInfo.packageName;
                    pkgLabel = resolveInfo.activityInfo.loadLabel(mPackageManager).toString();
                    pkgIcon = resolveInfo.activityInfo.icon;
                }
                // Matching is by substring of the package name, so any package containing phone
                // anywhere, or .mms, .sms, .contacts or .smart.annoucer, is left out.
                if (pkgName.contains("phone")
                        || pkgName.contains(".mms")
                        || pkgName.contains(".sms")
                        || pkgName.contains(".contacts")
                        || pkgName.contains(".smart.annoucer")) {
                    /** skip the telephony, messaging and own apps */
                    continue;
                }

                values.put("pkg_name", pkgName);
                values.put("pkg_label", pkgLabel);
                values.put("pkg_icon", pkgIcon);
                // New apps start disabled (0) until the user taps them.
                values.put("pkg_enable", 0);

                /** add to the values */
                mValues.add(values);

                /** check for the number of installed apps for bulk insertion */
                if (mValues != null && mValues.size() > 30) {
                    if (mDataManager != null) {
                        // A batch is flushed once it passes 30 rows. With 75 kept apps the inserts
                        // hold 31, then 31, then the final 13 in the flush below.
                        mDataManager.blukInsert(mValues);
                    }
                    /** clear the values */
                    mValues.clear();
                }
            }
            /** check if any values have to be inserted in the database */
            if (mValues != null && mValues.size() > 0) {
                if (mDataManager != null) {
                    mDataManager.blukInsert(mValues);
                }
                /** clear the values */
                mValues.clear();
            }
            // Closed whether or not rows remained to flush, for example exactly 31 rows.
            mDataManager.close();
            // Any exception from the package manager or the database is caught here, and the
            // method reports it only as false.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * refresh the stored app list from the installed launcher apps
     */
    protected void refreshTheData() {
        // Unlike populate1stTime, this keeps existing rows and their pkg_enable values. It only
        // adds unseen packages and removes those that are gone.
        try {
            PackageManager mPackageManager = getPackageManager();
            Intent mMainIntent = new Intent(Intent.ACTION_MAIN, null);
            mMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> mResolveInfos = mPackageManager.queryIntentActivities(mMainIntent, PackageManager.GET_META_DATA);
            List<ContentValues> mValues = new ArrayList<>();

            DataManager mDataManager = new DataManager(getApplicationContext());

            for (ResolveInfo resolveInfo : mResolveInfos) {
                ContentValues values = new ContentValues();
                String pkgName = null;
                String pkgLabel = null;
                int pkgIcon = 0;

                if (resolveInfo != null) {
                    pkgName = resolveInfo.activityInfo.packageName;
                    pkgLabel = resolveInfo.activityInfo.loadLabel(mPackageManager).toString();
                    pkgIcon = resolveInfo.activityInfo.icon;
                }
                if (pkgName == null
                        || pkgName.contains("phone")
                        || pkgName.contains(".mms")
                        || pkgName.contains(".sms")
                        || pkgName.contains(".contacts")
                        || pkgName.contains(".smart.annoucer")) {
                    /** skip the telephony, messaging and own apps */
                    continue;
                }

                /** check if the package name is in the database already  */
                String queryString = "pkg_name = '" + pkgName + "'";
                // Each launcher app costs one database lookup before an insert is queued.
                boolean isPackagePresent = mDataManager.checkAppPresent(queryString);

                if (isPackagePresent) {
                    // do nothing
                } else {
                    values.put("pkg_name", pkgName);
                    values.put("pkg_label", pkgLabel);
                    values.put("pkg_icon", pkgIcon);
                    values.put("pkg_enable", 0);

                    /** add to the values */
                    mValues.add(values);
                }
            }

            // All new apps go into one bulk insert, unlike the 30-row batches of populate1stTime.
            if (mValues.size() > 0) {
                /** insert the values in to the database */
                mDataManager.blukInsert(mValues);
                /** clean the values */
                mValues.clear();
            }

            /** check if any apps need to be deleted from the database */
            List<String> mApps = mDataManager.fetchEnabledApps(null);
            // Removal walks the names returned by fetchEnabledApps(null) and checks each package
            // for a launch intent. A null intent means the package is gone or has no launcher
            // activity, and its row is deleted.
            for (String pkgName : mApps) {
                /** check if the following app is present or not */
                Intent mLaunchIntent = mPackageManager.getLaunchIntentForPackage(pkgName);
                /** if null than it is not install.  May be uninstalled by the user*/
                if (null == mLaunchIntent) {
                    /** delete this app from the database */
                    mDataManager.delete(pkgName);
                }
            }

            /** close the database connection */
            mDataManager.close();

        } catch (Exception e) {
            /** catch in debug */
            e.printStackTrace();
        }
    }

}
