/*
 * Binds a list of ScreenData options into RecyclerView tiles, each with an icon and a name, and
 * gives the first six positions an on/off indicator. Setting the public mEnabled flag to false
 * greys out those first six tiles and stops their clicks from reaching the listener. Later tiles
 * stay dark gray and clickable either way. Colors are set during binding, so a change to mEnabled
 * shows only after the items are rebound.
 */
package mivovik.androidapps.smart.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mivovik.androidapps.smart.holder.MainViewHolder;
import mivovik.androidapps.smart.interfaces.onRecyclerViewInterface;
import mivovik.androidapps.smart.model.ScreenData;
import mivovik.proapp.teryime.smartannoucer.R;

import java.util.List;

public class MainViewAdapter extends RecyclerView.Adapter<MainViewHolder> {
	private List<ScreenData> mOptionList;
	private onRecyclerViewInterface mListener;

	public boolean mEnabled = true;

	public MainViewAdapter(List<ScreenData> optionList,
			onRecyclerViewInterface listener) {
		mListener = listener;
		mOptionList = optionList;
	}

	@Override
	public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View optionItems = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.main_screen_item, parent, false);

		return new MainViewHolder(optionItems);
	}

	@Override
	public void onBindViewHolder(MainViewHolder holder, int position) {
		ScreenData item = mOptionList.get(position);
		holder.optionImageView.setImageResource(item.getmResource());
		holder.optionsText.setText(item.getSettingName());
		// Positions 0 to 5 show the indicator, tinted green when the setting is on and light gray
		// when it is off; position 6 and up hide it.
		if(position <6){
		holder.optionsTogView.setVisibility(View.VISIBLE);
		// The indicator's background must be a GradientDrawable for this cast to succeed.
		GradientDrawable bgShape = (GradientDrawable) holder.optionsTogView
				.getBackground();
		if (bgShape != null) {
			if (item.isSettignOn()) {
				bgShape.setColor(Color.GREEN);
			} else {
				bgShape.setColor(Color.LTGRAY);
			}
		}
		}else{
			holder.optionsTogView.setVisibility(View.GONE);
		}
		if (mEnabled) {
			holder.optionImageView.setColorFilter(Color.DKGRAY,
					PorterDuff.Mode.SRC_ATOP);
			holder.optionsText.setTextColor(Color.DKGRAY);
		} else {
			if(position <6){
				holder.optionImageView.setColorFilter(Color.LTGRAY,
						PorterDuff.Mode.SRC_ATOP);
				holder.optionsText.setTextColor(Color.LTGRAY);
			}else{
				holder.optionImageView.setColorFilter(Color.DKGRAY,
						PorterDuff.Mode.SRC_ATOP);
				holder.optionsText.setTextColor(Color.DKGRAY);
			}
			
		}
		holder.itemView.setId(position);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int id = v.getId();
				// mEnabled is read at click time, not bind time, so turning it off blocks clicks
				// on positions 0 to 5 at once, even before a rebind.
				if (id < 6) {
					if (mEnabled && mListener != null) {
						mListener.onItemClicked(id);
					}
				} else {
					if (mListener != null) {
						mListener.onItemClicked(id);
					}
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return mOptionList != null ? mOptionList.size() : 0;
	}
}
