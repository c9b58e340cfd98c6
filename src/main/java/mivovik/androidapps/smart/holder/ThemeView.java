package mivovik.androidapps.smart.holder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import mivovik.proapp.teryime.smartannoucer.R;

/**
 * Row of the theme list: a swatch of the theme's colour, its name and the chosen-theme mark.
 */
public class ThemeView extends RecyclerView.ViewHolder {

	private View mThemebg;
	private TextView mThemeName;
	private View mThemeSelView;

	/**
	 * The holder is recycled across rows, so the swatch, name and mark must be set again on every
	 * bind.
	 */
	public ThemeView(View itemView) {
		super(itemView);
		// theme_bg and theme_sel may be any kind of view; only theme_name must be a TextView.
		mThemebg = itemView.findViewById(R.id.theme_bg);
		mThemeName = (TextView) itemView.findViewById(R.id.theme_name);
		mThemeSelView = itemView.findViewById(R.id.theme_sel);
	}

	public View getThemebg() {
		return mThemebg;
	}

	public TextView getThemeName() {
		return mThemeName;
	}

	public View getThemeSelView() {
		return mThemeSelView;
	}
}
