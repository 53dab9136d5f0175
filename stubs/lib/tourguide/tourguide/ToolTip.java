/*
 * Stand-in for tourguide.tourguide.ToolTip; the tourguide library is not served by any registry reachable here.
 * Written from the app's callers (TourGuideDecorator, TabSelectedListener): the title,
 * description, colours, place (gravity, against the target) and click listener of the box that TourGuide.playOn
 * shows next to its target. The values are read when playOn is called, so one ToolTip can be changed and replayed.
 */
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

public class ToolTip {

    String title;
    String description;
    int backgroundColor = Color.DKGRAY;
    int textColor = Color.WHITE;
    int gravity = Gravity.CENTER;
    View.OnClickListener onClickListener;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ToolTip setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public ToolTip setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
