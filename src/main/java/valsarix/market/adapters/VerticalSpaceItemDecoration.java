/*
 * Adds a fixed gap below each RecyclerView item by setting only the bottom offset, so the last
 * item also gets the gap.
 */
package valsarix.market.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Offset in pixels, fixed at construction; zero adds no gap.
     */
    public final int bottomSpacing;

    public VerticalSpaceItemDecoration(int bottomSpacing) {
        this.bottomSpacing = bottomSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = bottomSpacing;
    }
}
