/*
 * Tour step for the main activity. On entry it attaches a TabSelectedListener to the tabs, shows
 * the tip for the current tab and plays the skip button on the toolbar. On exit it detaches that
 * listener and releases the guides it created.
 */
package valsarix.market.decorators;

import android.app.Activity;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import tourguide.tourguide.TourGuide;

import valsarix.market.R;

public class TabTourStep implements TourGuideDecorator.TourStep {

    public final TourGuideDecorator decorator;

    public TourGuide tabGuide;
    public TourGuide extraGuide;

    public TabLayout.BaseOnTabSelectedListener tabListener;

    public TabTourStep(TourGuideDecorator tourGuideDecorator) {
        decorator = tourGuideDecorator;
    }

    @Override
    public void onEnter(Activity activity) {

        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        View floatingAb = activity.findViewById(R.id.floating_ab);

        tabListener = new TabSelectedListener(this, activity,tabLayout,floatingAb);

        tabLayout.addOnTabSelectedListener(tabListener);
        // Calling the listener directly shows the tip for whichever tab is already selected,
        // without waiting for a user tap.
        tabListener.onTabSelected(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()));

        View view = activity.findViewById(R.id.tool_bar);
        view.postDelayed(() -> playSkipOn(view), 100);
    }

    /**
     * Left empty, so the decorator's playNext does nothing for this step beyond clearing the main
     * guide's overlay.
     */
    @Override
    public void onStepChanged(Activity activity, int index) {

    }

    /**
     * Called both from the listener's finishTour and from the decorator's cleanUp, so each guide
     * is null-checked and nulled after release.
     */
    @Override
    public void onExit(Activity activity) {
        TabLayout tabLayout = activity.findViewById(R.id.tabs);
        tabLayout.removeOnTabSelectedListener(tabListener);
        tabListener = null;

        if (tabGuide != null) {
            tabGuide.cleanUp();
            tabGuide = null;
        }

        if (extraGuide != null) {
            extraGuide.cleanUp();
            extraGuide = null;
        }
    }

    private void playSkipOn(View view) {
        decorator.skipGuide.playOn(view);
    }
}
