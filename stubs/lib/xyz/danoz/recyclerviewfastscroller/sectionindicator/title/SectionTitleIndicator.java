/*
 * Stand-in for the section title bubble of the recyclerviewfastscroller library. The served release
 * (xyz.danoz:recyclerviewfastscroller 0.1.3) is built on the pre-AndroidX recyclerview-v7 22: its android.support
 * classes and resources can't join this AndroidX build. Written from the app's callers:
 * a bubble with one line of text that VerticalRecyclerViewFastScroller shows beside its handle while it is dragged;
 * a subclass turns a section into text in setSection.
 */
package xyz.danoz.recyclerviewfastscroller.sectionindicator.title;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Draws the bubble in code: a dark rounded background with white, centred 24sp text, at least 56dp
 * square, and hidden until the scroller shows it. The AttributeSet is only passed on to
 * FrameLayout, so no styling comes from it.
 */
public abstract class SectionTitleIndicator<T> extends FrameLayout {

    private final TextView titleView;

    public SectionTitleIndicator(Context context) {
        this(context, null);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(0xFF37474F);
        bubble.setCornerRadius(8 * density);
        titleView = new TextView(context);
        titleView.setBackground(bubble);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMinWidth((int) (56 * density));
        titleView.setMinHeight((int) (56 * density));
        int padding = (int) (8 * density);
        titleView.setPadding(padding, padding, padding, padding);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Shown by the scroller only while its handle is dragged.
        setVisibility(INVISIBLE);
    }

    /**
     * Called by the scroller with the adapter's section of the row under the handle.
     */
    public abstract void setSection(T section);

    public void setTitleText(String text) {
        titleView.setText(text);
    }
}
