package mivovik.proapp.teryime.smartannoucer;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.helper.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CallAnnouncerShareClass extends AppCompatActivity {

	private Context mContext;
	private ShareAppListAdapter mAdapter;
	/**
	 * Shared by the grid adapter and the item click listener, which both index it by position.
	 */
	private ArrayList<ResolveInfo> mShareApplList = new ArrayList<ResolveInfo>();
	private Toolbar mToolbar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setTheme(Utils.sThemeSelected);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_app_list);
		mContext = getBaseContext();

		mToolbar = (Toolbar) findViewById(R.id.toolbar_view);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// mContext is replaced with the application context. The adapter's inflater and the
		// package manager lookups in getView use it.
		mContext = getApplicationContext();



/** populate the app list */
		initShareIntent("text/*");
		// Returning here leaves the grid without an adapter, so the screen stays open and empty
		// apart from the toast.
		if (mShareApplList.size() == 0) {
			try {
				Toast.makeText(getApplicationContext(), "No Application Installed Supporting Share Operation", Toast.LENGTH_SHORT).show();
			} catch (WindowManager.BadTokenException e) {
			}
			return;
		}
		GridView mGridView = (GridView) findViewById(R.id.share_popup);
		mGridView.setFocusable(true);
		mGridView.setClickable(true);
		mGridView.setFocusableInTouchMode(true);
		mAdapter = new ShareAppListAdapter(mContext);
		mGridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetInvalidated();
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ResolveInfo mResolveInfo = mShareApplList.get(position);
				try {
					// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, which
					// getShareIntent sets.
					getApplicationContext().startActivity(getShareIntent(mResolveInfo.activityInfo.packageName));
				} catch (ActivityNotFoundException ex) {
					try {
						Toast.makeText(getApplicationContext(), "No Application Installed Supporting Share Operation", Toast.LENGTH_SHORT).show();
					} catch (WindowManager.BadTokenException e) {
					}
				}
				// finish runs whether or not the share started, so the screen closes after any
				// tap.
				finish();
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * change the language of the app to the English
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mToolbar.setTitle(R.string.share_app);
	}

	private class ShareAppListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;


		public ShareAppListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */

		@Override
		public int getCount() {
			return mShareApplList.size();
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			// Returns the position, not the ResolveInfo. Callers read mShareApplList directly.
			return position;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/*
		 * (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through a ViewHolder stored as the view's tag. The font is applied
			// only when a row is first inflated, since a recycled row keeps it.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.shareapp_layout_item, null);
				holder = new ViewHolder();
				holder.mShareAppText = (TextView) convertView.findViewById(R.id.shareapptext);
				holder.mShareAppIcon = (ImageView) convertView.findViewById(R.id.shareapplogo);
				convertView.setTag(holder);
				Typeface mFont = Utils.getFont(getApplicationContext());
				if (mFont != null) {
					holder.mShareAppText.setTypeface(mFont);
				}
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ResolveInfo mResolveInfo = mShareApplList.get(position);
			String appLabel = mResolveInfo.loadLabel(mContext.getPackageManager()).toString();
			holder.mShareAppText.setText(appLabel);
			holder.mShareAppIcon.setImageDrawable(mResolveInfo.loadIcon(mContext.getPackageManager()));
			// The package name is stored on the icon's tag so the click handler below can read it
			// back.
			holder.mShareAppIcon.setTag(mResolveInfo.activityInfo.packageName);

			// Below KitKat the icon gets its own click handler that shares to the package in its
			// tag. Newer releases rely on the grid's item listener alone.
			if (Utils.SDK_VERSION < Build.VERSION_CODES.KITKAT) {
				holder.mShareAppIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						/** share intent */
						try {
							getApplicationContext().startActivity(getShareIntent(holder.mShareAppIcon.getTag().toString()));
						} catch (ActivityNotFoundException ex) {
							try {
								Toast.makeText(getApplicationContext(), "No Application Installed Supporting Share Operation", Toast.LENGTH_SHORT).show();
							} catch (WindowManager.BadTokenException e) {
							}
						}
						finish();
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			TextView mShareAppText;
			ImageView mShareAppIcon;
		}

	}

	/**
	 * Builds a text/plain ACTION_SEND limited to pkgName, with a subject plus a text made of the
	 * share string and the app's store page address.
	 */
	private Intent getShareIntent(String pkgName) {
		Intent mShareIntent = new Intent(Intent.ACTION_SEND);
		mShareIntent.setType("text/plain");
		mShareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.extra_text));
		mShareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " https://play.google.com/store/apps/details?id=mivovik.proapp.teryime.smartannoucer");
		mShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// setPackage limits resolution to that one app. If the app no longer handles the intent,
		// startActivity throws ActivityNotFoundException, which both callers turn into a toast.
		mShareIntent.setPackage(pkgName);
		return mShareIntent;
	}

	/**
	 * initilaize the share intent
	 */
	private void initShareIntent(String type) {
		mShareApplList.clear();
		Intent mShareIntent = new Intent(Intent.ACTION_SEND);
		mShareIntent.setType(type);
		PackageManager mPackageManager = getApplicationContext().getApplicationContext().getPackageManager();
		// With flags 0, every matching activity is returned, so several matching activities of one
		// app each get their own grid cell.
		List<ResolveInfo> mApplMgrList = mPackageManager.queryIntentActivities(mShareIntent, 0);
		if (!mApplMgrList.isEmpty()) {
			for (ResolveInfo mResolveInfo : mApplMgrList) {
				mShareApplList.add(mResolveInfo);
			}
		}
	}
}
