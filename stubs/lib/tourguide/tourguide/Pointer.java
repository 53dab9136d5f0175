/*
 * Stand-in for tourguide.tourguide.Pointer; the tourguide library is not served by any registry reachable here.
 * Written from the app's callers (TourGuideDecorator): the dot that TourGuide.playOn puts on
 * the target, in its colour, at the side its gravity names (the centre by default).
 */
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;

public class Pointer {

    int color = Color.WHITE;
    int gravity = Gravity.CENTER;

    public Pointer setColor(int color) {
        this.color = color;
        return this;
    }

    public Pointer setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
