/*
 * Stand-in for the vertical fast scroller of the recyclerviewfastscroller library. The served release
 * (xyz.danoz:recyclerviewfastscroller 0.1.3) is built on the pre-AndroidX recyclerview-v7 22: its android.support
 * classes and resources can't join this AndroidX build. Written from the app's callers
 * (ItemsFragment): a thin bar with a handle beside an AndroidX RecyclerView; dragging the handle scrolls the list,
 * scrolling the list moves the handle, and while dragging the section indicator shows the adapter's section
 * (when the adapter is a SectionIndexer) next to the handle.
 */
package xyz.danoz.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

/**
 * Keeps a thin bar and its handle in step with an AndroidX RecyclerView, both ways. The scroll
 * listener turns the list's scroll offset into a handle position. Nothing here registers that
 * listener, so the caller must add it to the list. A touch turns the finger's height into an
 * adapter position. While the finger is down, the dragging flag stops the listener, so the handle
 * follows the finger. On lift, the indicator is hidden again. The look of the bar and handle is
 * fixed in code. The indicator is placed by window coordinates, so it may sit in any ancestor
 * layout.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {

    private final View handle;
    private RecyclerView recyclerView;
    private SectionTitleIndicator sectionIndicator;
    private boolean dragging;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (dragging) return;
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            moveHandle(range <= 0 ? 0 : (float) rv.computeVerticalScrollOffset() / range);
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;

        View bar = new View(context);
        bar.setBackgroundColor(0x33000000);
        addView(bar, new LayoutParams((int) (2 * density), LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));

        GradientDrawable handleShape = new GradientDrawable();
        handleShape.setColor(0xFF607D8B);
        handleShape.setCornerRadius(4 * density);
        handle = new View(context);
        handle.setBackground(handleShape);
        addView(handle, new LayoutParams((int) (8 * density), (int) (40 * density), Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setSectionIndicator(SectionTitleIndicator sectionIndicator) {
        this.sectionIndicator = sectionIndicator;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                float progress = getHeight() <= 0 ? 0 : Math.max(0f, Math.min(1f, event.getY() / getHeight()));
                moveHandle(progress);
                scrollListTo(progress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (sectionIndicator != null) sectionIndicator.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveHandle(float progress) {
        handle.setY(progress * Math.max(0, getHeight() - handle.getHeight()));
    }

    @SuppressWarnings("unchecked")
    private void scrollListTo(float progress) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        int count = recyclerView.getAdapter().getItemCount();
        if (count == 0) return;
        int position = Math.round(progress * (count - 1));
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }

        if (sectionIndicator != null && recyclerView.getAdapter() instanceof SectionIndexer) {
            SectionIndexer indexer = (SectionIndexer) recyclerView.getAdapter();
            Object[] sections = indexer.getSections();
            int section = indexer.getSectionForPosition(position);
            if (sections != null && section >= 0 && section < sections.length) {
                sectionIndicator.setSection(sections[section]);
                sectionIndicator.setVisibility(VISIBLE);
                placeIndicator();
            }
        }
    }

    /**
     * Centres the indicator on the handle, whatever view group the indicator lives in.
     */
    private void placeIndicator() {
        View parent = (View) sectionIndicator.getParent();
        if (parent == null) return;
        int[] handleLocation = new int[2];
        int[] parentLocation = new int[2];
        handle.getLocationInWindow(handleLocation);
        parent.getLocationInWindow(parentLocation);
        float y = handleLocation[1] - parentLocation[1] + handle.getHeight() / 2f - sectionIndicator.getHeight() / 2f;
        y = Math.max(0, Math.min(y, parent.getHeight() - sectionIndicator.getHeight()));
        sectionIndicator.setY(y);
    }
}
