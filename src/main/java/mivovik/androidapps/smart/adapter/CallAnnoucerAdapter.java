/*
 * Supplies rows for a list or grid of titled images held in the given ArrayList, sizing each newly
 * inflated cell from the screen width, height and density passed to the constructor. New rows get
 * a RecordHolder stored as the view tag. Recycled rows reuse that holder, so only the title and
 * image are rebound.
 */
package mivovik.androidapps.smart.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mivovik.proapp.teryime.smartannoucer.R;

import java.util.ArrayList;

public class CallAnnoucerAdapter extends ArrayAdapter<AdapterItemHelper> {

	Context context;
	int layoutResourceId;
	ArrayList<AdapterItemHelper> data = new ArrayList<AdapterItemHelper>();

	int mWidth, mHeight, mDpi;

	public CallAnnoucerAdapter(Context context, int layoutResourceId,
			ArrayList<AdapterItemHelper> data, int mWidth, int mHeight, int mDpi) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;

		this.mWidth = mWidth;
		this.mHeight = mHeight;
		this.mDpi = mDpi;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		RecordHolder holder = null;

		if (row == null) {
			// The context is cast to Activity to reach its inflater, so the adapter must be built
			// with an Activity context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			RelativeLayout layout = (RelativeLayout) row
					.findViewById(R.id.layout);

			int cellWidth, cellHeight;

			// Landscape gives three columns and half the height plus 60. Portrait gives two
			// columns and a third of the height. For example, 1200 by 800 gives cells of 400 by
			// 460.
			if (mWidth > mHeight) {
				cellWidth = mWidth / 3;
				cellHeight = (mHeight / 2) + 60;
			} else {
				cellWidth = mWidth / 2;
				cellHeight = mHeight / 3;
			}

			// The size is applied only above 160 dpi, after taking 70 off the height, so 460
			// becomes 390. Otherwise the inflated layout keeps its own size.
			if (mDpi > 120 && mDpi > 160) {
				cellHeight = cellHeight - 70;
				layout.getLayoutParams().height = cellHeight;
				layout.getLayoutParams().width = cellWidth;
			}
			holder = new RecordHolder();
			Typeface font = Typeface.createFromAsset(context.getResources()
					.getAssets(), "Roboto-Condensed.ttf");

			holder.txtTitle = (TextView) row.findViewById(R.id.item_text);
			holder.txtTitle.setTypeface(font);
			holder.imageItem = (ImageView) row.findViewById(R.id.item_image);
			row.setTag(holder);
		} else {
			holder = (RecordHolder) row.getTag();
		}

		AdapterItemHelper item = data.get(position);
		holder.txtTitle.setText(item.getTitle());
		holder.imageItem.setImageResource(item.getImage());
		return row;

	}

	static class RecordHolder {
		TextView txtTitle;
		ImageView imageItem;
	}
}
