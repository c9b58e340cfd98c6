package mivovik.androidapps.smart.model;

/**
 * One row of the theme chooser: the toolbar colour resource, the theme's name and whether it is
 * the chosen one.
 */
public class ThemeData {
	private int mResToolbar;
	private String mThemeName;
	private boolean mThemeSel;

	/**
	 * The object is fixed once built, so a changed selection needs new objects and a new list.
	 */
	public ThemeData(int resToolbar, String themeName, boolean themeSel) {
		mResToolbar = resToolbar;
		mThemeName = themeName;
		mThemeSel = themeSel;
	}

	public int getmResToolbar() {
		return mResToolbar;
	}

	public String getThemeName() {
		return mThemeName;
	}

	public boolean isThemeSel() {
		return mThemeSel;
	}
}
