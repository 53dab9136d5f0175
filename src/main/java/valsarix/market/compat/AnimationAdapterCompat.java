/*
 * Wraps an animation adapter in a sticky-headers decorator and attaches it to a
 * StickyListHeadersListView. It then sets the first-appearance delay and switches animations on.
 * setDecorator sets everything up in one call, and the setShouldAnimate overloads turn animations
 * back on for adapters or decorators already built.
 */
package valsarix.market.compat;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.StickyListHeadersAdapterDecorator;
import com.nhaarman.listviewanimations.util.StickyListHeadersListViewWrapper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AnimationAdapterCompat {
    /**
     * Public and mutable; each setDecorator call reads it, so a change affects only lists set up
     * afterwards.
     */
    public static int INITIAL_ANIM_DELAY_MILLIS = 300;

    public static void setDecorator(StickyListHeadersListView listView, AnimationAdapter adapter) {
        // Keeps the list's current header stickiness.
        setDecorator(listView, adapter, listView.areHeadersSticky());
    }

    public static void setDecorator(StickyListHeadersListView listView, AnimationAdapter adapter, boolean areHeadersSticky) {
        listView.setAreHeadersSticky(areHeadersSticky);
        // The wrapper must be set before the decorator goes on the list, so the animator can find
        // the list's views.
        StickyListHeadersAdapterDecorator stickyListHeadersAdapterDecorator = new StickyListHeadersAdapterDecorator(adapter);
        stickyListHeadersAdapterDecorator.setListViewWrapper(new StickyListHeadersListViewWrapper(listView));
        listView.setAdapter(stickyListHeadersAdapterDecorator);
        // The delay is set on the decorator's animator, but animations are enabled on the wrapped
        // adapter's animator.
        stickyListHeadersAdapterDecorator.getViewAnimator().setInitialDelayMillis(INITIAL_ANIM_DELAY_MILLIS);
        setShouldAnimate(adapter);
    }

    /**
     * An empty argument list does nothing; a null element throws.
     */
    public static void setShouldAnimate(AnimationAdapter... adapters) {
        for (AnimationAdapter adapter : adapters) {
            adapter.getViewAnimator().enableAnimations();
        }
    }
    public static void setShouldAnimate(StickyListHeadersAdapterDecorator  ... adapters) {
        for (StickyListHeadersAdapterDecorator adapter : adapters) {
            adapter.getViewAnimator().enableAnimations();
        }
    }
}
