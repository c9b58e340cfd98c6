package mivovik.proapp.teryime.smartannoucer;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import android.view.MenuItem;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleHelper;

/**
 * A settings screen: the toolbar with Up, and one preference fragment added on the first create.
 */
public abstract class SettingsHostActivity extends AppCompatActivity {

    /**
     * A string resource id for the toolbar title.
     */
    private final int mTitle;

    /**
     * Subclasses need a public no-arg constructor passing their title, because the system creates
     * activities through it.
     */
    protected SettingsHostActivity(int title) {
        mTitle = title;
    }

    /** The fragment this screen shows, built with its no-arg constructor. */
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so that the layout uses it.
        super.setTheme(Utils.sThemeSelected);
        super.onCreate(savedInstanceState);
        // The layout must contain toolbar_view and settings_container, both used below.
        setContentView(R.layout.settings_layout);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_view));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(mTitle);

        // After a restore the fragment manager has brought the fragment back already.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, createFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up finishes rather than navigating, so the user returns to whichever screen opened
            // this one.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every screen wraps its context the same way. "en" applies only while no app language has
        // been saved.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }
}
