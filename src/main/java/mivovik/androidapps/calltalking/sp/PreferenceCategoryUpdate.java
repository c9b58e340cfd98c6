/*
 * A preference category header that, below Lollipop, shows its title in bold and in the theme's
 * accent color. On Lollipop and later it keeps the parent's look. The styling is applied every
 * time the row is bound, after the parent class has set up the view.
 */
package mivovik.androidapps.calltalking.sp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import com.google.android.material.R;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class PreferenceCategoryUpdate extends PreferenceCategory {

    /**
     * Single-attribute list for obtainStyledAttributes, so index 0 of the resulting TypedArray is
     * colorAccent.
     */
    private static final int[] COLOR_ACCENT_ID = new int[]{R.attr.colorAccent};

    public PreferenceCategoryUpdate(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceCategoryUpdate(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceCategoryUpdate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategoryUpdate(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Lollipop and newer return here with the parent's styling untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            return;
        }

        // ANDROID VERSION IF BELOW LOLLIPOP: BOLD ACCENT TITLE
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        // The bound layout may have no title view; in that case nothing is styled and no
        // TypedArray is obtained.
        if (titleView != null) {
            final TypedArray a = getContext().obtainStyledAttributes(COLOR_ACCENT_ID);

            // BOLD
            titleView.setTypeface(null, Typeface.BOLD);

            // TEXT COLOR
            if (a.length() > 0) {
                final int defaultColor = 0xFF4081;
                // defaultColor is used when the theme does not resolve colorAccent.
                int color = a.getColor(0, defaultColor);
                titleView.setTextColor(color);
            }

            // A TypedArray must be recycled after use, and only after the color has been read from
            // it.
            a.recycle();
        }

    }
}
