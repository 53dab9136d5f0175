/*
 * Layers two image views in a frame: a main image filling the frame and a smaller square sub-image
 * pinned to one corner. onMeasure sizes the sub-image from the frame's own measured size.
 * setSubImageViewGravity moves the sub-image to another corner.
 */
package valsarix.market.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * An image with a smaller sub-image (a third of the side) over one of its corners.
 */
public class ImageSubView extends FrameLayout {

    private static final float SUB_IMAGE_RATIO = 1f / 3f;

    private final ImageView imageView;
    private final ImageView subImageView;

    public ImageSubView(Context context) {
        this(context, null);
    }

    public ImageSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        subImageView = new ImageView(context);
        subImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Sits in the bottom-end corner by default; onMeasure replaces the wrap-content size given
        // here.
        addView(subImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ImageView getSubImageView() {
        return subImageView;
    }

    /** Gravity constants of android.view.Gravity, e.g. Gravity.TOP | Gravity.START. */
    public void setSubImageViewGravity(int gravity) {
        // The cast holds because the constructor added the view with FrameLayout params, and
        // setting them back requests a new layout.
        LayoutParams params = (LayoutParams) subImageView.getLayoutParams();
        params.gravity = gravity;
        subImageView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super has measured every child, then re-measures only the sub-image as an
        // exact square. A 300 by 450 frame gives 300 / 3 = 100 px, and the int cast truncates, so
        // a 200 px side gives 66.
        int side = (int) (Math.min(getMeasuredWidth(), getMeasuredHeight()) * SUB_IMAGE_RATIO);
        int spec = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        subImageView.measure(spec, spec);
    }
}
