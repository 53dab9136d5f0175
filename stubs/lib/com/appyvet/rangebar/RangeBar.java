/*
 * Stand-in for com.appyvet.rangebar.RangeBar, which no registry reachable here serves.
 * Written from the app's callers (FilterDialog): a bar of ticks from tickStart to tickEnd in steps of 1 with two pins.
 * Dragging a pin, or setting the pins by value, moves them and tells the listener the pins' tick indices and values.
 * Pins set to values outside the ticks are refused with an IllegalArgumentException.
 */
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    /**
     * The interval is fixed at 1 in this stub, unlike the library's RangeBar, which takes it from
     * setTickInterval or the tickInterval attribute.
     */
    private static final float TICK_INTERVAL = 1;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    private float tickStart = 1;
    private float tickEnd = 5;
    private int leftIndex = 0;
    private int rightIndex = 4;
    private boolean draggingLeft;

    private OnRangeBarChangeListener listener;

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes only go to View in this stub, so layout settings such as tickStart or tickEnd
     * have no effect, unlike the library's RangeBar, which reads its own styleable attributes
     * here.
     */
    public RangeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        barPaint.setColor(0xFFBDBDBD);
        barPaint.setStrokeWidth(2 * density);
        rangePaint.setColor(0xFF1E88E5);
        rangePaint.setStrokeWidth(4 * density);
        textPaint.setColor(0xFF212121);
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setTickStart(float tickStart) {
        this.tickStart = tickStart;
        keepPinsOnTicks();
    }

    public void setTickEnd(float tickEnd) {
        this.tickEnd = tickEnd;
        keepPinsOnTicks();
    }

    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        if (leftPinValue < tickStart || rightPinValue > tickEnd || leftPinValue > rightPinValue) {
            throw new IllegalArgumentException("Pins " + leftPinValue + ".." + rightPinValue
                    + " lie outside the ticks " + tickStart + ".." + tickEnd);
        }
        leftIndex = Math.round((leftPinValue - tickStart) / TICK_INTERVAL);
        rightIndex = Math.round((rightPinValue - tickStart) / TICK_INTERVAL);
        invalidate();
        notifyListener();
    }

    private int tickCount() {
        return Math.max(1, (int) ((tickEnd - tickStart) / TICK_INTERVAL) + 1);
    }

    private void keepPinsOnTicks() {
        int last = tickCount() - 1;
        rightIndex = Math.min(rightIndex, last);
        leftIndex = Math.min(leftIndex, rightIndex);
        invalidate();
    }

    private String valueAt(int index) {
        float value = tickStart + index * TICK_INTERVAL;
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, valueAt(leftIndex), valueAt(rightIndex));
        }
    }

    private float barLeft() {
        return getPaddingLeft() + 16 * density;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - 16 * density;
    }

    private float xOf(int index) {
        int last = tickCount() - 1;
        return last == 0 ? barLeft() : barLeft() + (barRight() - barLeft()) * index / last;
    }

    private int indexAt(float x) {
        int last = tickCount() - 1;
        float width = barRight() - barLeft();
        if (width <= 0 || last == 0) return 0;
        return Math.max(0, Math.min(last, Math.round((x - barLeft()) / width * last)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (56 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - getPaddingBottom() - 16 * density;
        canvas.drawLine(barLeft(), y, barRight(), y, barPaint);
        float left = xOf(leftIndex);
        float right = xOf(rightIndex);
        canvas.drawLine(left, y, right, y, rangePaint);
        canvas.drawCircle(left, y, 8 * density, rangePaint);
        canvas.drawCircle(right, y, 8 * density, rangePaint);
        canvas.drawText(valueAt(leftIndex), left, y - 16 * density, textPaint);
        canvas.drawText(valueAt(rightIndex), right, y - 16 * density, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int index = indexAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                draggingLeft = Math.abs(event.getX() - xOf(leftIndex)) < Math.abs(event.getX() - xOf(rightIndex))
                        || (leftIndex == rightIndex && index < leftIndex);
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: a tap moves the nearer pin at once
            case MotionEvent.ACTION_MOVE:
                int newLeft = draggingLeft ? Math.min(index, rightIndex) : leftIndex;
                int newRight = draggingLeft ? rightIndex : Math.max(index, leftIndex);
                if (newLeft != leftIndex || newRight != rightIndex) {
                    leftIndex = newLeft;
                    rightIndex = newRight;
                    invalidate();
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
