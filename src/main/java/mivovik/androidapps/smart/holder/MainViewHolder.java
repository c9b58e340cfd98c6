package mivovik.androidapps.smart.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import mivovik.proapp.teryime.smartannoucer.R;

/**
 * One tile of the main screen grid (main_screen_item).
 */
public class MainViewHolder extends RecyclerView.ViewHolder {
	/**
	 * These fields are public; the adapter writes them directly.
	 */
	public ImageView optionImageView;
	public TextView optionsText;
	public View optionsTogView;

	public MainViewHolder(View itemView) {
		super(itemView);
		optionImageView = (ImageView) itemView.findViewById(R.id.tile_icon);
		optionsText = (TextView) itemView.findViewById(R.id.tile_text);
		// tile_dot needs a background drawable, or the mutate() call below throws
		// NullPointerException.
		optionsTogView = itemView.findViewById(R.id.tile_dot);
		// The adapter recolours the dot per tile: without mutate() every tile shares one shape
		// state and shows the colour set last.
		optionsTogView.getBackground().mutate();
	}
}
