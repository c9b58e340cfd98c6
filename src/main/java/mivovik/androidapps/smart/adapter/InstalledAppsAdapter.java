/*
 * Shows installed apps as RecyclerView rows with a label, an icon and a switch, and stores each
 * switch change through DataManager. updateDataset replaces the held list and triggers a full
 * rebind. onBindViewHolder fills a row from the AppInfoInstall at its position and attaches fresh
 * listeners. Row clicks go to the listener set by setListener, which receives the row position.
 */
package mivovik.androidapps.smart.adapter;

import android.os.Build;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import mivovik.androidapps.calltalking.sp.AppInfoInstall;
import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.holder.InstalledAppsView;
import mivovik.androidapps.smart.interfaces.onRecyclerViewInterface;
import mivovik.androidapps.smart.provider.DataManager;
import mivovik.proapp.teryime.smartannoucer.R;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsAdapter extends
		RecyclerView.Adapter<InstalledAppsView> {

	private List<AppInfoInstall> mShareApplList = new ArrayList<>();
	private onRecyclerViewInterface mListener;

	public void setListener(onRecyclerViewInterface listener) {
		mListener = listener;
	}

	/**
	 * Entries are copied into the adapter's own list, so later changes to the caller's list are
	 * not seen; null or empty input leaves the adapter empty.
	 */
	public void updateDataset(List<AppInfoInstall> list) {
		mShareApplList.clear();
		if (list != null && list.size() > 0) {
			mShareApplList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public InstalledAppsView onCreateViewHolder(ViewGroup parent, int viewType) {
		View listItem = null;
		// Devices below API 17 get extraapp_list, and API 17 and later get the _rtl layout.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			listItem = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.extraapp_list, parent, false);
		} else {
			listItem = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.extraapp_list_rtl, parent, false);
		}
		return new InstalledAppsView(listItem);
	}

	@Override
	public void onBindViewHolder(final InstalledAppsView holder, int position) {
		final AppInfoInstall mItem = mShareApplList.get(position);

		holder.getmAppTiltle().setText(mItem.getLabel());
		holder.getmAppLogo().setImageDrawable(
				Utils.getIconFromPackageName(mItem.getPkgName(),
						holder.itemView.getContext()));
		// The package name kept as the switch tag is what the change listener reads back to know
		// which app to update.
		holder.getmAppEnabled().setTag(mItem.getPkgName());
		// The listener left over from the previous bind is removed first, so setting the checked
		// state writes nothing.
		holder.getmAppEnabled().setOnCheckedChangeListener(null);
		holder.getmAppEnabled().setChecked(mItem.isSelected());

		holder.getmAppEnabled().setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						int mIsChecked = 0;
						// The checked state is stored as 1 or 0. The item object is updated too,
						// so a later rebind shows the same state.
						if (isChecked) {
							mIsChecked = 1;
						}
						mItem.setSelected(isChecked);
						String pkgName = buttonView.getTag().toString();
						DataManager dm = new DataManager(
								holder.itemView.getContext());
						if (dm != null) {
							dm.updateSingle(pkgName, mIsChecked);
							dm.close();
						}
					}
				});

		// The view id is set to the adapter position so the click handler can report it; the id is
		// fixed at bind time.
		holder.itemView.setId(position);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int id = v.getId();
				if (mListener != null) {
					mListener.onItemClicked(id);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mShareApplList != null ? mShareApplList.size() : 0;
	}
}
