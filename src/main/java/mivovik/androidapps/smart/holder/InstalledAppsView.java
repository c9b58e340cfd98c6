/*
 * Looks up the row's views once, so the adapter can bind recycled rows without searching the
 * layout again.
 */
package mivovik.androidapps.smart.holder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import mivovik.proapp.teryime.smartannoucer.R;

/**
 * Row of the installed apps list: icon, label and the switch that enables the app.
 */
public class InstalledAppsView extends RecyclerView.ViewHolder {

	private TextView mAppTiltle;
	private ImageView mAppLogo;
	private CompoundButton mAppEnabled;

	public InstalledAppsView(View itemView) {
		super(itemView);
		mAppTiltle = (TextView) itemView.findViewById(R.id.app_title);
		mAppLogo = (ImageView) itemView.findViewById(R.id.app_logo);
		// The switch is held as a CompoundButton, so the layout may use any checkable button
		// there.
		mAppEnabled = (CompoundButton) itemView.findViewById(R.id.app_enabled);
	}

	public TextView getmAppTiltle() {
		return mAppTiltle;
	}

	public ImageView getmAppLogo() {
		return mAppLogo;
	}

	public CompoundButton getmAppEnabled() {
		return mAppEnabled;
	}
}
