package mivovik.androidapps.smart.model;

/**
 * One page of the status banner: a value ("87%", "12") and its label.
 */
public class StatusData {
	/**
	 * Both values are ready-made text, and null until set.
	 */
	private String mVal;
	private String mVal_text;

	public String getVal() {
		return mVal;
	}

	public void setVal(String val) {
		mVal = val;
	}

	public String getVal_text() {
		return mVal_text;
	}

	public void setVal_text(String val_text) {
		mVal_text = val_text;
	}
}
