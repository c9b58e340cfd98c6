/*
 * Lists ThemeData entries as RecyclerView items, each showing the theme's toolbar background and
 * name, with a marker on the selected theme. updateDataSet replaces the contents and rebinds all
 * items. Item clicks report the position to the onGenericListener given at construction.
 */
package mivovik.androidapps.smart.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mivovik.androidapps.smart.holder.ThemeView;
import mivovik.androidapps.smart.interfaces.onGenericListener;
import mivovik.androidapps.smart.model.ThemeData;
import mivovik.proapp.teryime.smartannoucer.R;

import java.util.ArrayList;
import java.util.List;

public class ThemeAdapter extends
		RecyclerView.Adapter<ThemeView> {

	private List<ThemeData> mThemeList;
	private onGenericListener mListener;

	public ThemeAdapter(onGenericListener listener) {
		mListener = listener;
		// The list starts empty and is filled only by updateDataSet, so getItemCount returns 0
		// until then.
		mThemeList = new ArrayList<>();
	}

	public void updateDataSet(List<ThemeData> list) {
		// Entries are copied into the adapter's own list; a null list simply clears it.
		mThemeList.clear();
		if (list != null) {
			mThemeList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public ThemeView onCreateViewHolder(
			ViewGroup parent, int viewType) {
		View themeItem = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.theme_data_item, parent, false);
		return new ThemeView(themeItem);
	}

	@Override
	public void onBindViewHolder(ThemeView holder,
			int position) {
		ThemeData themeData = mThemeList.get(position);
		holder.getThemebg().setBackgroundResource(
				themeData.getmResToolbar());
		holder.getThemeName().setText(themeData.getThemeName());

		// The marker's visibility is set both ways on every bind, since a recycled item may still
		// show the marker left from another theme.
		if (themeData.isThemeSel()) {
			holder.getThemeSelView().setVisibility(View.VISIBLE);
		} else {
			holder.getThemeSelView().setVisibility(View.GONE);
		}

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
		return mThemeList != null ? mThemeList.size() : 0;
	}
}
