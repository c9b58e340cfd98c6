/*
 * Feeds a ViewPager with one page per StatusData entry, each showing a value in the app font above
 * a label. instantiateItem inflates the page, adds it to the container and returns the view itself
 * as the page key. isViewFromObject and destroyItem rely on that key.
 */
package mivovik.androidapps.smart.adapter;

import android.graphics.Typeface;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import mivovik.androidapps.calltalking.sp.Utils;
import mivovik.androidapps.smart.model.StatusData;
import mivovik.proapp.teryime.smartannoucer.R;

import java.util.List;

public class StatusBannerAdapter extends PagerAdapter {

	List<StatusData> mList = null;

	public StatusBannerAdapter(List<StatusData> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public boolean isViewFromObject(final View view, final Object object) {
		// The page key must be the LinearLayout root of items_slider_view; any other root type
		// makes this cast throw.
		return view == ((LinearLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View mView = LayoutInflater.from(container.getContext()).inflate(
				R.layout.items_slider_view, container, false);
		TextView statusValueText = (TextView) mView
				.findViewById(R.id.status_number);

		// The layout's default typeface stays when Utils.getFont returns null.
		Typeface mFont = Utils.getFont(container.getContext());
		if (mFont != null) {
			statusValueText.setTypeface(mFont);
		}
		statusValueText.setText(mList.get(position).getVal());
		TextView statusLabelText = (TextView) mView
				.findViewById(R.id.status_text);
		statusLabelText.setText(mList.get(position).getVal_text());
		container.addView(mView);
		return mView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((LinearLayout) object);
	}

}
