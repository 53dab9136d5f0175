/*
 * Stand-in for tourguide.tourguide.TourGuide; the tourguide library is not served by any registry reachable here.
 * Written from the app's callers (TourGuideDecorator, TabTourStep, TabSelectedListener):
 * playOn(target) lays a layer over the activity's window with the overlay (dimmed around the target, which stays
 * uncovered and tappable), the pointer on the target and the tooltip (title and description) beside it, placed by
 * the tooltip's gravity; cleanUp() takes the layer away. The same guide can be played again on another target.
 */
package tourguide.tourguide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TourGuide {

    public Overlay mOverlay;
    public Pointer mPointer;
    public ToolTip mToolTip;

    private final Activity activity;
    private GuideLayer layer;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide setOverlay(Overlay overlay) {
        this.mOverlay = overlay;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        this.mPointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.mToolTip = toolTip;
        return this;
    }

    public Overlay getOverlay() {
        return mOverlay;
    }

    public TourGuide playOn(View target) {
        cleanUp();
        layer = new GuideLayer(activity, target);
        if (mOverlay != null) layer.addOverlay(mOverlay);
        if (mPointer != null) layer.addPointer(mPointer);
        if (mToolTip != null) layer.addToolTip(mToolTip);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // A guide with an overlay goes just above the content, one without (a lone tooltip) on top of all,
        // so that an overlay played later does not cover it.
        int index = mOverlay != null ? Math.min(1, decor.getChildCount()) : decor.getChildCount();
        decor.addView(layer, index,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void cleanUp() {
        if (layer != null) {
            if (layer.getParent() != null) ((ViewGroup) layer.getParent()).removeView(layer);
            layer = null;
        }
    }

    /**
     * Holds the guide's views and places them against the target each time it is laid out.
     */
    private static class GuideLayer extends FrameLayout {
        private final View target;
        private final Rect targetRect = new Rect();
        private final float density;
        private OverlayView overlayView;
        private View pointerView;
        private int pointerGravity;
        private View toolTipView;
        private int toolTipGravity;

        GuideLayer(Context context, View target) {
            super(context);
            this.target = target;
            this.density = context.getResources().getDisplayMetrics().density;
        }

        void addOverlay(Overlay overlay) {
            overlayView = new OverlayView(getContext(), targetRect);
            if (!overlay.disableClick) {
                overlayView.setOnClickListener(overlay.onClickListener);
            }
            addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        void addPointer(Pointer pointer) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(pointer.color);
            pointerView = new View(getContext());
            pointerView.setBackground(dot);
            pointerGravity = pointer.gravity;
            int size = (int) (20 * density);
            addView(pointerView, new LayoutParams(size, size));
        }

        void addToolTip(ToolTip toolTip) {
            LinearLayout box = new LinearLayout(getContext());
            box.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(toolTip.backgroundColor);
            background.setCornerRadius(4 * density);
            box.setBackground(background);
            int padding = (int) (12 * density);
            box.setPadding(padding, padding, padding, padding);
            int maxWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8f);

            TextView title = new TextView(getContext());
            title.setText(toolTip.title);
            title.setTextColor(toolTip.textColor);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setMaxWidth(maxWidth);
            title.setVisibility(TextUtils.isEmpty(toolTip.title) ? GONE : VISIBLE);
            box.addView(title);

            TextView description = new TextView(getContext());
            description.setText(toolTip.description);
            description.setTextColor(toolTip.textColor);
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            description.setMaxWidth(maxWidth);
            description.setVisibility(TextUtils.isEmpty(toolTip.description) ? GONE : VISIBLE);
            box.addView(description);

            if (toolTip.onClickListener != null) box.setOnClickListener(toolTip.onClickListener);
            toolTipView = box;
            toolTipGravity = toolTip.gravity;
            addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            int[] targetLocation = new int[2];
            int[] ownLocation = new int[2];
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            int x = targetLocation[0] - ownLocation[0];
            int y = targetLocation[1] - ownLocation[1];
            targetRect.set(x, y, x + target.getWidth(), y + target.getHeight());
            if (overlayView != null) overlayView.invalidate();

            if (pointerView != null) {
                int gravity = Gravity.getAbsoluteGravity(pointerGravity, getLayoutDirection());
                float px = pick(gravity & Gravity.HORIZONTAL_GRAVITY_MASK, Gravity.LEFT, Gravity.RIGHT,
                        targetRect.left, targetRect.right, targetRect.exactCenterX());
                float py = pick(gravity & Gravity.VERTICAL_GRAVITY_MASK, Gravity.TOP, Gravity.BOTTOM,
                        targetRect.top, targetRect.bottom, targetRect.exactCenterY());
                pointerView.setX(px - pointerView.getWidth() / 2f);
                pointerView.setY(py - pointerView.getHeight() / 2f);
            }

            if (toolTipView != null) {
                int gravity = Gravity.getAbsoluteGravity(toolTipGravity, getLayoutDirection());
                int w = toolTipView.getWidth();
                int h = toolTipView.getHeight();
                // TOP puts the box above the target, BOTTOM below it; LEFT ends it at the target's centre,
                // RIGHT starts it there; otherwise it is centred on the target.
                float tx = pick(gravity & Gravity.HORIZONTAL_GRAVITY_MASK, Gravity.LEFT, Gravity.RIGHT,
                        targetRect.exactCenterX() - w, targetRect.exactCenterX(), targetRect.exactCenterX() - w / 2f);
                float ty = pick(gravity & Gravity.VERTICAL_GRAVITY_MASK, Gravity.TOP, Gravity.BOTTOM,
                        targetRect.top - h, targetRect.bottom, targetRect.exactCenterY() - h / 2f);
                toolTipView.setX(Math.max(0, Math.min(tx, getWidth() - w)));
                toolTipView.setY(Math.max(0, Math.min(ty, getHeight() - h)));
            }
        }

        private static float pick(int gravity, int first, int second, float firstValue, float secondValue, float otherwise) {
            if (gravity == first) return firstValue;
            if (gravity == second) return secondValue;
            return otherwise;
        }
    }

    /**
     * Dims everything but the target's rectangle; touches on the target go through to it.
     */
    private static class OverlayView extends View {
        private final Rect hole;
        private final Paint paint = new Paint();

        OverlayView(Context context, Rect hole) {
            super(context);
            this.hole = hole;
            paint.setColor(0x99000000);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            canvas.drawRect(0, 0, w, hole.top, paint);
            canvas.drawRect(0, hole.bottom, w, h, paint);
            canvas.drawRect(0, hole.top, hole.left, hole.bottom, paint);
            canvas.drawRect(hole.right, hole.top, w, hole.bottom, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (hole.contains((int) event.getX(), (int) event.getY())) return false;
            return super.onTouchEvent(event);
        }
    }
}
