package mivovik.androidapps.smart.interfaces;

/**
 * Click on a row of a RecyclerView, by adapter position.
 */
public interface onRecyclerViewInterface {
	/**
	 * position is the adapter position, valid for the data set that is current.
	 */
	void onItemClicked(int position);
}
