/*
 * Spreads a fixed pixel gap between grid cells so each cell's left and right insets together stay
 * even across columns. The column is the adapter position modulo the span count, so each item is
 * taken to fill one column.
 */
package mivovik.androidapps.calltalking.sp;

import android.graphics.Rect;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing (in px) between the cells of a grid with spanCount columns; with includeEdge the
 * outer edges get the same spacing.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
	private int mSpanCount;
	private int mSpacing;
	private boolean mIncludeEdge;

	public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
		mSpanCount = spanCount;
		mSpacing = spacing;
		mIncludeEdge = includeEdge;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		int column = position % mSpanCount;
		if (mIncludeEdge) {
			// With spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right insets of 30/10,
			// 20/20 and 10/30. Every gap between neighbours is 10+20=30. Without edges the insets
			// are 0/20, 10/10 and 20/0.
			outRect.left = mSpacing - column * mSpacing / mSpanCount;
			outRect.right = (column + 1) * mSpacing / mSpanCount;
			if (position < mSpanCount) {
				outRect.top = mSpacing;
			}
			outRect.bottom = mSpacing;
		} else {
			outRect.left = column * mSpacing / mSpanCount;
			outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
			if (position >= mSpanCount) {
				outRect.top = mSpacing;
			}
		}
	}
}
