/*
 * Wraps background drawables so they shift with this scroll view's vertical offset, scaled by a
 * multiplier. parallaxViewBackgroundBy registers a wrapper and installs it as a view's background.
 * Every scroll change then pushes the new scrollY into all registered wrappers, which recompute
 * their offset and redraw. Each wrapper stretches its inner drawable by the largest shift it can
 * reach and clips to its own bounds.
 */
package valsarix.market.views.parallaxscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView whose parallaxed backgrounds move at a fraction of the scroll speed.
 */
public class ParallaxScrollView extends ScrollView {

    private final List<ParallaxBackground> backgrounds = new ArrayList<>();

    public ParallaxScrollView(Context context) {
        super(context);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets drawable as the background of view, a view that stays in place while the content
     * scrolls (this scroll view itself, or one behind it). While the content scrolls up by y, the
     * background moves up by y * multiplier.
     */
    public void parallaxViewBackgroundBy(View view, Drawable drawable, float multiplier) {
        ParallaxBackground background = new ParallaxBackground(drawable, multiplier);
        backgrounds.add(background);
        view.setBackground(background);
        // Aligns the new background with the current scroll, so one added after scrolling starts
        // in the right place.
        background.update(getScrollY());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (ParallaxBackground background : backgrounds) {
            background.update(t);
        }
    }

    private int getMaxScroll() {
        // Largest scrollY the first child allows. A 2000 px child in an 800 px view gives 1200;
        // the result is 0 when there is no child or the child fits.
        return getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getHeight() - getHeight());
    }

    private class ParallaxBackground extends Drawable {
        private final Drawable drawable;
        private final float multiplier;
        private float offset;

        ParallaxBackground(Drawable drawable, float multiplier) {
            this.drawable = drawable;
            this.multiplier = multiplier;
        }

        void update(int scrollY) {
            // The value is negative so the drawable moves up as the content scrolls: scrollY 400
            // with multiplier 0.5 draws it 200 px higher.
            offset = -scrollY * multiplier;
            updateDrawableBounds();
            invalidateSelf();
        }

        private void updateDrawableBounds() {
            Rect bounds = getBounds();
            // Taller than the view by the largest shift, so no gap shows at the bottom.
            drawable.setBounds(bounds.left, bounds.top, bounds.right,
                    bounds.bottom + (int) Math.ceil(getMaxScroll() * multiplier));
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // Layout changes the bounds, so the inner drawable's extended height is recomputed
            // here as well as on every scroll.
            updateDrawableBounds();
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.save();
            // Clips to the view's own area because the inner drawable is taller and is shifted by
            // the offset.
            canvas.clipRect(getBounds());
            canvas.translate(0, offset);
            drawable.draw(canvas);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            drawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            drawable.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
