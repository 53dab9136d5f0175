/*
 * Decorator from the ListViewAnimations library that animates in the rows of a typed ArrayAdapter,
 * with a typed getter for the wrapped adapter.
 */
package valsarix.market.adapters;

import android.widget.AbsListView;

import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

/**
 * Scales the rows of an ArrayAdapter in as they first appear. It sets itself on the list view, and
 * hands back the adapter it decorates.
 */
public class ExtendedScaleInAnimationAdapter<T> extends ScaleInAnimationAdapter {

    public ExtendedScaleInAnimationAdapter(ArrayAdapter<T> adapter, AbsListView listView) {
        super(adapter);
        setAbsListView(listView);
        listView.setAdapter(this);
    }

    @SuppressWarnings("unchecked")
    @Override
    public ArrayAdapter<T> getDecoratedBaseAdapter() {
        // The cast holds because the constructor only accepts an ArrayAdapter<T>.
        return (ArrayAdapter<T>) super.getDecoratedBaseAdapter();
    }
}
