package mivovik.androidapps.smart.interfaces;

/**
 * Click on an item of a list, by position.
 */
public interface onGenericListener {
	/**
	 * SelectThemeActivity reads position as an index into Utils.sThemeAvaliable.
	 */
	void onItemClicked(int position);
}
