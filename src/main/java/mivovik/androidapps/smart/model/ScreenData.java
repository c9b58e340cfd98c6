package mivovik.androidapps.smart.model;

/**
 * One tile of the main screen grid: icon, label and whether its feature is on.
 */
public class ScreenData {
	/**
	 * There is no constructor: fields stay 0, null and false until their setters run.
	 */
	private int mResource;
	private String mSettingName;
	private boolean mSettignOn;

	public int getmResource() {
		return mResource;
	}

	public void setmResource(int resource) {
		mResource = resource;
	}

	public String getSettingName() {
		return mSettingName;
	}

	public void setSettingName(String settingName) {
		mSettingName = settingName;
	}

	public boolean isSettignOn() {
		return mSettignOn;
	}

	public void setSettignOn(boolean settignOn) {
		mSettignOn = settignOn;
	}
}
