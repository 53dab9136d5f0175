/*
 * Tests that AnimationAdapterCompat.setDecorator wraps a sticky-header list's adapter in an
 * alpha-in animation. Passing false makes the headers non-sticky, and the rows and headers stay
 * transparent until the initial delay has passed. It also checks that AppCompatAbsListView
 * forwards the adapter, the selection and the visible positions to the list it wraps. Each list
 * sits in a Robolectric activity at 480x400, and time only moves when the test idles the main
 * looper.
 */
package valsarix.market.compat;

import android.app.Activity;
import android.view.*;
import android.widget.*;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.*;

import se.emilsjolander.stickylistheaders.*;
import valsarix.market.MarketTestCase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CompatListTest extends MarketTestCase {

    /**
     * Forty plain TextViews grouped ten to a header. Every header view it hands out is kept in
     * headers, so the test can read the alpha of the first one drawn.
     */
    static class Rows extends ArrayAdapter<View> implements StickyListHeadersAdapter {
        final List<View> headers = new ArrayList<>();

        Rows(StickyListHeadersListView list) {
            super(list.getContext(), 0);
            for (int i = 0; i < 40; i++) add(new TextView(getContext()));
        }

        /**
         * Integer division: positions 0 to 9 share header 0, and 20 to 29 share header 2.
         */
        public long getHeaderId(int position) { return position / 10; }

        public View getHeaderView(int position, View view, ViewGroup parent) {
            // A fresh view on every call, so headers.get(0) is the first header the list asked
            // for, not a reused one.
            headers.add(new TextView(getContext()));
            return headers.get(headers.size() - 1);
        }

        /**
         * Each row is fixed at 60 px high, so a 400 px list shows about seven rows at once. After
         * setSelection(20) the last visible position is therefore past 22.
         */
        public View getView(int position, View view, ViewGroup parent) {
            ((TextView) getItem(position)).setHeight(60);
            return getItem(position);
        }
    }

    private static StickyListHeadersListView list() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StickyListHeadersListView list = new StickyListHeadersListView(activity);
        activity.setContentView(list, new FrameLayout.LayoutParams(480, 400));
        return list;
    }

    private static void idle(long millis) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void decoratorFadesInAfterTheDelayAndAbsListViewForwards() {
        StickyListHeadersListView list = list();
        Rows rows = new Rows(list);
        AnimationAdapterCompat.setDecorator(list, new AlphaInAnimationAdapter(rows), false);
        assertFalse(list.areHeadersSticky());
        // Idling 50 ms short of the delay leaves the fade unstarted, so the first header is still
        // fully transparent.
        idle(AnimationAdapterCompat.INITIAL_ANIM_DELAY_MILLIS - 50);
        assertEquals(0f, rows.headers.get(0).getAlpha(), 0f);
        idle(2000);
        // Alpha lies in 0 to 1, so a product of exactly 1 means the header and row 0 have both
        // finished fading in.
        assertEquals(1f, rows.headers.get(0).getAlpha() * rows.getItem(0).getAlpha(), 0f);

        StickyListHeadersListView sticky = list();
        AnimationAdapterCompat.setDecorator(sticky, new AlphaInAnimationAdapter(new Rows(sticky)));
        assertTrue(sticky.areHeadersSticky());

        AppCompatAbsListView compat = new AppCompatAbsListView(sticky);
        compat.setSelection(20);
        idle(1);
        assertSame(sticky.getAdapter(), compat.getAdapter());
        assertEquals(20, compat.getFirstVisiblePosition());
        assertEquals(sticky.getLastVisiblePosition(), compat.getLastVisiblePosition());
        assertTrue(compat.getLastVisiblePosition() > 22);
        // With no wrapped list, getLastVisiblePosition falls back to 0.
        compat.listView = null;
        assertEquals(0, compat.getLastVisiblePosition());
    }
}
