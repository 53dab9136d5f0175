/*
 * Presents a StickyListHeadersListView as an AbsListView, so code that expects a plain AbsListView
 * can read its visible range, selection and adapter. Those calls are forwarded to the wrapped
 * list. fillGap, findMotionRow and setSelectionInt throw AbstractMethodError, so nothing may rely
 * on this view for layout or touch handling.
 */
package valsarix.market.compat;

import android.widget.AbsListView;
import android.widget.ListAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AppCompatAbsListView extends AbsListView {

    /**
     * Public, so it can be replaced or cleared after construction.
     */
    public StickyListHeadersListView listView;

    public AppCompatAbsListView(StickyListHeadersListView listView) {
        // The constructor dereferences listView, so it must be non-null here.
        super(listView.getContext());
        this.listView = listView;
    }

    protected void fillGap(boolean down) {
        throw new AbstractMethodError();
    }

    protected int findMotionRow(int y) {
        throw new AbstractMethodError();
    }

    protected void setSelectionInt(int position) {
        throw new AbstractMethodError();
    }

    @Override
    public int getFirstVisiblePosition() {
        // When the field is null, both visible-position methods return 0 and getAdapter returns
        // null.
        return listView == null ? 0 : listView.getFirstVisiblePosition();
    }

    @Override
    public int getLastVisiblePosition() {
        return listView == null ? 0 : listView.getLastVisiblePosition();
    }

    @Override
    public void setSelection(int index) {
        listView.setSelection(index);
    }

    @Override
    public ListAdapter getAdapter() {
        return listView == null ? null : listView.getAdapter();
    }

}
