/*
 * Stand-in for tourguide.tourguide.Overlay; the tourguide library is not served by any registry reachable here.
 * Written from the app's callers (TourGuideDecorator, TabSelectedListener): the settings of
 * the dimmed layer that TourGuide.playOn lays over the screen, leaving the target uncovered.
 */
package tourguide.tourguide;

import android.view.View;

public class Overlay {

    public enum Style {
        /**
         * Only RECTANGLE exists in this stub; the tourguide library also offers other hole shapes
         * such as CIRCLE.
         */
        RECTANGLE
    }

    Style style = Style.RECTANGLE;
    boolean disableClick;
    View.OnClickListener onClickListener;

    public Overlay setStyle(Style style) {
        this.style = style;
        return this;
    }

    /**
     * With false the overlay takes taps (and hands them to its click listener); with true taps pass through it.
     */
    public Overlay disableClick(boolean disableClick) {
        this.disableClick = disableClick;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
