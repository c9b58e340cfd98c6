/*
 * Shows the about screen in the saved theme and app language and fills the version line from the
 * package manager. Up closes the screen.
 */
package mivovik.proapp.teryime.smartannoucer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleHelper;

/**
 * Shows the app's name and version.
 */
public class AboutUs extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated toolbar
		// and views take its colours.
		super.setTheme(Utils.sThemeSelected);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		setTitle(R.string.about_title);

		TextView mVersion = (TextView) findViewById(R.id.about_version);
		try {
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// The about_version string takes the version name as its format argument. If the
			// lookup throws, the text stays as the layout has it.
			mVersion.setText(getString(R.string.about_version, version));
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
