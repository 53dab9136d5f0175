/*
 * Stand-in for net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout, which no registry reachable here
 * serves. It is the served Material Components CollapsingToolbarLayout (material 1.1.0, on
 * the build) under the name the app's layout and ItemInfoActivity use; its attributes are Material's. The collapsing
 * title keeps to one line instead of wrapping over several.
 */
package net.opacapp.multilinecollapsingtoolbar;

import android.content.Context;
import android.util.AttributeSet;

public class CollapsingToolbarLayout extends com.google.android.material.appbar.CollapsingToolbarLayout {

    public CollapsingToolbarLayout(Context context) {
        super(context);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
