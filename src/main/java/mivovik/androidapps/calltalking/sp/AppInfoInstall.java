/*
 * Holds one installed app's package name, display label and a selected flag, all readable and
 * changeable through getters and setters.
 */
package mivovik.androidapps.calltalking.sp;

public class AppInfoInstall {
    private String mPkgName, mLabel;
    private boolean isSelected;
    /**
     * Takes the three values as given and stores them through the setters; null strings are kept
     * without any check.
     */
    public AppInfoInstall(String name, String label, boolean checked)
    {
        setPkgName(name);
        setLabel(label);
        setSelected(checked);
    }

    public String getPkgName() {
        return mPkgName;
    }

    public void setPkgName(String mPkgName) {
        this.mPkgName = mPkgName;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
