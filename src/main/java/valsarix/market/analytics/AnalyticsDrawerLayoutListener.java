/*
 * Reports a screen view to analytics each time the navigation drawer finishes opening, using the
 * name given at construction. Sliding, closing and state changes are ignored.
 */
package valsarix.market.analytics;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

public class AnalyticsDrawerLayoutListener implements DrawerLayout.DrawerListener {

    /**
     * Public and mutable, so a new value is used on the next opening.
     */
    public String screenName;

    public AnalyticsDrawerLayoutListener(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        // Does nothing while GoogleAnalyticsHelper has no tracker set.
        GoogleAnalyticsHelper.sendScreenView(screenName);
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
