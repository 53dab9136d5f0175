/*
 * Runs the tab part of the main-screen tour. Each time a tab is selected, it hides the current
 * highlight, sets the shared tooltip text for that tab, and shortly after points the decorator's
 * main guide at the next tab. Selecting position 3 instead builds a separate guide on the floating
 * button, and a tap on its overlay ends the tour through the step's onExit and the decorator's
 * cleanUp. The listener keeps no tour state of its own; it reads and writes the guides held by the
 * owning TabTourStep and its decorator.
 */
package valsarix.market.decorators;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import tourguide.tourguide.TourGuide;

import valsarix.market.R;

public class TabSelectedListener implements TabLayout.BaseOnTabSelectedListener {

    private final Activity activity;
    private final TabLayout layout;
    private final View floatingButton;
    private final TabTourStep tabStep;

    public TabSelectedListener(TabTourStep tabTourStep, Activity activity, TabLayout tabLayout, View floatingAb) {
        this.tabStep = tabTourStep;
        this.activity = activity;
        this.layout = tabLayout;
        this.floatingButton = floatingAb;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        TourGuide tourGuide = tabStep.decorator.mainGuide;
        // Cleans up only when an overlay exists, so a guide that has not been played yet is left
        // alone.
        if (tourGuide.getOverlay() != null) {
            tourGuide.cleanUp();
        }

        // Each case highlights the tab after the selected one: selecting position 0 points at tab
        // 1, and position 2 points at tab 3. Any position above 3 only clears the old highlight.
        switch (tab.getPosition()) {
            case 0:
                tabStep.decorator.mainGuide.mToolTip
                        .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                        .setTitle(activity.getString(R.string.tg_tab_tracked))
                        .setDescription("");

                // Posting with a 100 ms delay runs the play call on the UI thread after this
                // selection callback has returned.
                layout.postDelayed(() -> playOnTrackedTab(layout), 100);
                break;
            case 1:
                tabStep.decorator.mainGuide.mToolTip
                        .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                        .setTitle(activity.getString(R.string.tg_tab_ducats))
                        .setDescription(activity.getString(R.string.ducats_plat_promo));

                layout.postDelayed(() -> playOnDucatsTab(layout), 100);
                break;
            case 2:
                tabStep.decorator.mainGuide.mToolTip
                        .setGravity(Gravity.TOP | Gravity.LEFT)
                        .setTitle(activity.getString(R.string.tg_tab_more))
                        .setDescription(activity.getString(R.string.tg_tab_more_desc));
                layout.postDelayed(() -> playOnMoreTab(layout), 100);
                break;
            case 3:
                // A fresh guide is built on every selection of this tab and stored on the step, so
                // the step's onExit can release it.
                tabStep.tabGuide = tabStep.decorator.createGuide(activity);
                tabStep.tabGuide.mOverlay.setOnClickListener(v -> finishTour(activity, v));
                tabStep.tabGuide.mToolTip
                        .setGravity(Gravity.TOP | Gravity.LEFT)
                        .setTitle(activity.getString(R.string.tg_float_create_order))
                        .setDescription(activity.getString(R.string.tg_float_create_order_desc));

                layout.postDelayed(() -> playOnCreateOrder(floatingButton), 100);
                break;
        }
    }

    private void playOnTrackedTab(TabLayout layout) {

        tabStep.decorator.mainGuide.playOn(layout.getTabAt(1).view);
    }

    private void playOnDucatsTab(TabLayout layout) {

        tabStep.decorator.mainGuide.playOn(layout.getTabAt(2).view);
    }

    private void playOnMoreTab(TabLayout layout) {

        tabStep.decorator.mainGuide.playOn(layout.getTabAt(3).view);
    }

    private void playOnCreateOrder(View view) {

        tabStep.tabGuide.playOn(view);
    }

    /**
     * Ends the whole tour: the step unregisters this listener and drops its guides, then the
     * decorator releases its guides and stores the key as done.
     */
    private void finishTour(Activity activity, View v) {

        tabStep.onExit(activity);
        tabStep.decorator.cleanUp(activity);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

        // Do nothing
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

        // Do nothing
    }
}
