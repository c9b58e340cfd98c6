package mivovik.androidapps.smart.adapter;

/**
 * One cell of CallAnnoucerAdapter: a title and an image resource.
 */
public class AdapterItemHelper {
	private String mTitle;
	private int mImage;

	/**
	 * Both values are fixed here; the class has no setters.
	 */
	public AdapterItemHelper(String title, int image) {
		mTitle = title;
		mImage = image;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getImage() {
		return mImage;
	}
}
