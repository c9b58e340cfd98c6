/*
 * Lets the user pick the app theme from Utils.sThemeAvaliable. showThemes builds one ThemeData per
 * name, marks the saved one and hands the list to ThemeAdapter, which reports taps back through
 * onItemClicked. A tap saves the name, reloads the theme statics in Utils and logs the choice. It
 * then recolours this screen's toolbar and status bar and rebuilds the list.
 */
package mivovik.proapp.teryime.smartannoucer;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MenuItem;

import mivovik.androidapps.calltalking.sp.SharedPreference;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.adapter.ThemeAdapter;
import mivovik.androidapps.smart.helper.LocaleHelper;
import mivovik.androidapps.smart.interfaces.onGenericListener;
import mivovik.androidapps.smart.model.ThemeData;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme chooser: one row per theme; a tap saves and applies it at once.
 */
public class SelectThemeActivity extends AppCompatActivity implements onGenericListener {

    private Toolbar mToolbar;
    private ThemeAdapter mAdapter;
    private SharedPreference mSharePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is read from the Utils statics before super.onCreate so that the inflated
        // views take its colours.
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_theme);
        mSharePref = SharedPreference.GetInstance(getApplicationContext());

        mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(R.string.select_thm);

        RecyclerView mThemeList = (RecyclerView) findViewById(R.id.theme_list);
        mThemeList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this activity as its onGenericListener, so row taps arrive in
        // onItemClicked with the row's position.
        mAdapter = new ThemeAdapter(this);
        mThemeList.setAdapter(mAdapter);
        showThemes();
    }

    /** Lists every theme with its toolbar colour, marking the saved one. */
    private void showThemes() {
        // When nothing is saved, the first theme in the array counts as chosen.
        String selected = mSharePref.getSettingsStringDefault("theme_select", Utils.sThemeAvaliable[0]);
        List<ThemeData> themes = new ArrayList<>();
        for (String name : Utils.sThemeAvaliable) {
            // Rows follow the array's order, and a row is marked only when its name equals the
            // saved one.
            themes.add(new ThemeData(Utils.getThemeColor(name, 1), name, name.equals(selected)));
        }
        mAdapter.updateDataSet(themes);
    }

    @Override
    public void onItemClicked(int position) {
        // The position indexes sThemeAvaliable directly. This holds only because showThemes builds
        // the rows in that same array order.
        String theme = Utils.sThemeAvaliable[position];
        mSharePref.saveSettingsString("theme_select", theme);
        // The statics are updated here, so every screen created from now on uses the new theme.
        Utils.selectTheme(getApplicationContext());
        SmartAnnouncerApplication.getInstance().trackEvent("THEME", "CHOOSE_THEME", "THEME_USED: " + theme);
        // This screen's views were inflated with the old theme, so its toolbar and status bar are
        // recoloured by hand from the new statics.
        mToolbar.setBackgroundColor(Utils.sActionBarColor);
        // Window.setStatusBarColor exists only from API 21, so older devices keep their status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Utils.sStatusBarColor);
        }
        // The list is rebuilt so the mark moves to the row just chosen.
        showThemes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen and returns to the one that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the saved app language, or in English when none is saved.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }
}
