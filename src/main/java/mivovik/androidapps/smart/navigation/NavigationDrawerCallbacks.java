package mivovik.androidapps.smart.navigation;

/**
 * Told which drawer row the user tapped.
 */
public interface NavigationDrawerCallbacks {
	/**
	 * position is 0-5 for the list rows, or 51 for "More apps".
	 */
	void onNavigationDrawerItemSelected(int position);
}
