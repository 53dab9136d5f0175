/*
 * Runs a one-time guided tour for one screen, chosen by key, on top of the TourGuide library. The
 * constructor picks at most one TourStep from shared preferences. playOn then creates a main guide
 * and a skip-button guide and calls the step's onEnter, and playNext advances the step with a
 * counter. cleanUp releases both guides and persists the key, so that tour is not chosen again.
 * The steps read and write mainGuide, skipGuide and stepIndex directly, so playOn must run before
 * playNext or any step code that uses the guides.
 */
package valsarix.market.decorators;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

import valsarix.market.App;
import valsarix.market.R;
import valsarix.market.utils.SharedPreferencesHelper;

public class TourGuideDecorator {

    /**
     * Preference key that, once true, turns off every tour; it is written by off().
     */
    public static final String KEY_TOUR_GUIDE_DECORATOR = "TOUR_GUIDE_DECORATOR";
    public static final String KEY_MAIN_ACTIVITY = "TOURGUIDE_MAIN_ACTIVITY";
    public static final String KEY_ORDERS_FRAGMENT = "TOURGUIDE_ORDERS_FRAGMENT";
    public static final String KEY_MORE_FRAGMENT = "TOURGUIDE_MORE_FRAGMENT";
    public static final String KEY_CHAT_FRAGMENT = "TOURGUIDE_CHAT_FRAGMENT";
    /**
     * After playOn it is 1, and each playNext passes the current value to onStepChanged and then
     * increments it, giving 1, 2, 3 and so on.
     */
    public int stepIndex = 0;
    public String key;

    /**
     * Both guides are null until playOn and again after cleanUp; playOn and playNext use that null
     * to tell whether a tour is running.
     */
    public TourGuide mainGuide;
    public TourGuide skipGuide;

    public TourGuideDecorator (String key) {
        this.key = key;

        SharedPreferencesHelper preferences = SharedPreferencesHelper.getDefault(App.getContext());

        // Nothing is chosen when tours are globally off or the key's own flag is already true;
        // step then stays null, and playOn and playNext do nothing.
        if (!preferences.getBoolean(KEY_TOUR_GUIDE_DECORATOR)) {

            // The orders and more tours also require the main activity tour to be finished first;
            // the chat tour does not. An unknown key leaves step null.
            if (KEY_MAIN_ACTIVITY.equals(key) && !preferences.getBoolean(key)) {
                // Field initializers run before this body, so the step objects already exist here,
                // and step has no initializer that could overwrite this choice.
                step = mainActivityStep;
            } else if (KEY_ORDERS_FRAGMENT.equals(key) && !preferences.getBoolean(key)
                       && preferences.getBoolean(KEY_MAIN_ACTIVITY)) {
                step = ordersFragmentStep;
            } else if (KEY_MORE_FRAGMENT.equals(key) && !preferences.getBoolean(key)
                        && preferences.getBoolean(KEY_MAIN_ACTIVITY)) {
                step = moreFragmentStep;
            } else if (KEY_CHAT_FRAGMENT.equals(key) && !preferences.getBoolean(key)) {
                step = chatFragmentStep;
            }
        }
    }

    /**
     * onEnter is called from playOn, onStepChanged from each playNext with the index, and onExit
     * from cleanUp.
     */
    public interface TourStep {
        void onEnter(Activity activity);
        void onStepChanged(Activity activity, int index);
        void onExit(Activity activity);
    }

    /**
     * The tour chosen by the constructor, or null; cleanUp sets it back to null.
     */
    public TourStep step;

    public TourStep mainActivityStep = new TabTourStep(this);

    /**
     * Single-stop tour: highlights the toolbar search and shows the skip button over the tabs. A
     * tap on the overlay or the first playNext ends it.
     */
    public TourStep ordersFragmentStep = new TourStep() {

        @Override
        public void onEnter(Activity activity) {

            mainGuide.mOverlay.setOnClickListener(v -> finishTour(activity, v));
            mainGuide.mPointer.setGravity(Gravity.RIGHT);
            mainGuide.mToolTip
                    .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                    .setTitle(activity.getString(R.string.tg_appbar_search))
                    .setDescription(activity.getString(R.string.tg_appbar_search_desc));

            View view = activity.findViewById(R.id.tool_bar);
            view.postDelayed(() -> playMainOn(view), 100);

            skipGuide.mToolTip.setGravity(Gravity.TOP);
            View tabsView = activity.findViewById(R.id.tabs);
            tabsView.postDelayed(() -> playSkipOn(tabsView), 100);
        }

        @Override
        public void onStepChanged(Activity activity, int index) {
            // There is only one step
            cleanUp(activity);
        }

        @Override
        public void onExit(Activity activity) {
            // Nothing to release; the guides are released in cleanUp
        }

        private void finishTour(Activity activity, View v) {

            onExit(activity);
            cleanUp(activity);
        }

        private void playMainOn(View view) {

            mainGuide.playOn(view);
        }

        private void playSkipOn(View view) {
            skipGuide.playOn(view);
        }
    };

    /**
     * Four-stop tour: the avatar on entry, then name, status and platform for playNext indexes 1
     * to 3. Index 4 or any other value ends it through cleanUp.
     */
    public TourStep moreFragmentStep = new TourStep() {

        @Override
        public void onEnter(Activity activity) {

            mainGuide.mOverlay.setOnClickListener(v -> finishTour(activity, v));
            mainGuide.mToolTip
                    .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                    .setTitle(activity.getString(R.string.tg_avatar));

            View view  = activity.findViewById(R.id.image);
            view.postDelayed(() -> playOnAvatar(view), 100);

            skipGuide.mToolTip.setGravity(Gravity.TOP);
            View tabsView = activity.findViewById(R.id.tabs);
            tabsView.postDelayed(() -> playSkipOn(tabsView), 100);
        }

        @Override
        public void onStepChanged(Activity activity, int index) {

            switch (index) {
                case 1:
                    mainGuide.mToolTip
                            .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                            .setTitle(activity.getString(R.string.tg_name));

                    {
                        // The braces give each case its own scope, so every case can declare a
                        // local named view.
                        View view = activity.findViewById(R.id.name);
                        view.postDelayed(() -> playOnName(view), 100);
                    }
                    break;
                case 2:
                    mainGuide.mToolTip
                            .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                            .setTitle(activity.getString(R.string.tg_status))
                            .setDescription(activity.getString(R.string.tg_status_desc));

                    {
                        View view = activity.findViewById(R.id.spinner_status);
                        view.postDelayed(() -> playOnStatus(view), 100);
                    }
                    break;
                case 3:
                    // The description is cleared because the same tooltip object still holds the
                    // text set at the status stop.
                    mainGuide.mToolTip
                            .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)
                            .setTitle(activity.getString(R.string.tg_platfrom))
                            .setDescription(null);

                    {
                        View view = activity.findViewById(R.id.platform);
                        view.postDelayed(() -> playOnPlatform(view), 100);
                    }
                    break;

                default: cleanUp(activity);
            }
        }

        @Override
        public void onExit(Activity activity) {
            // Nothing to release; the guides are released in cleanUp
        }

        private void playOnAvatar(View view) {

            mainGuide.playOn(view);
        }

        private void playSkipOn(View view) {
            skipGuide.playOn(view);
        }

        private void playOnName(View view) {

            mainGuide.playOn(view);
        }

        private void playOnStatus(View view) {

            mainGuide.playOn(view);
        }

        private void playOnPlatform(View view) {

            mainGuide.playOn(view);
        }

        private void finishTour(Activity activity, View v) {

            onExit(activity);
            cleanUp(activity);
        }
    };

    /**
     * Single-stop tour: highlights the auto message view and plays the skip button on the toolbar.
     * It leaves the skip tooltip's gravity as playOn built it (CENTER).
     */
    public TourStep chatFragmentStep = new TourStep() {

        @Override
        public void onEnter(Activity activity) {

            mainGuide.mOverlay.setOnClickListener(v -> finishTour(activity, v));
            mainGuide.mToolTip
                    .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                    .setTitle(activity.getString(R.string.tg_chat_message));

            View view  = activity.findViewById(R.id.auto_message);
            view.postDelayed(() -> playOnAutoMessage(view), 100);

            View toolBar = activity.findViewById(R.id.tool_bar);
            toolBar.postDelayed(() -> playSkipOn(toolBar), 100);
        }

        @Override
        public void onStepChanged(Activity activity, int index) {
            // There is only one step
            cleanUp(activity);
        }

        @Override
        public void onExit(Activity activity) {
            // Nothing to release; the guides are released in cleanUp
        }

        private void finishTour(Activity activity, View v) {

            onExit(activity);
            cleanUp(activity);
        }

        private void playOnAutoMessage(View view) {

            mainGuide.playOn(view);
        }

        private void playSkipOn(View view) {
            skipGuide.playOn(view);
        }
    };

    /**
     * Skipping ends the tour the same way as finishing it, including persisting the key.
     */
    private void onSkipClicked(Activity activity, View v) {
        cleanUp(activity);
    }

    /**
     * Sets the global flag, so every later constructor leaves step null whatever the key.
     */
    public static void off() {
        off(KEY_TOUR_GUIDE_DECORATOR);
    }

    /**
     * Marks one tour key as done, so the constructor will not pick that tour again.
     */
    public static void off(String key) {
        SharedPreferencesHelper.getDefault(App.getContext())
                .edit()
                .putBoolean(key, true)
                .commit();
    }

    /**
     * Release runs only while a tour is active. It calls the step's onExit first, so a step can
     * drop its own guides (TabTourStep removes its tab listener), then cleans the main overlay if
     * shown and the skip guide. The key is persisted even when nothing was active, so calling this
     * with no step still marks the tour done.
     */
    public void cleanUp(Activity activity) {

        if (step != null && mainGuide != null) {
            step.onExit(activity);

            if (mainGuide.getOverlay() != null) {
                mainGuide.cleanUp();
            }

            skipGuide.cleanUp();

            mainGuide = null;
            skipGuide = null;
            step = null;
        }

        SharedPreferencesHelper.getDefault(App.getContext()).edit().putBoolean(key, true).commit();
    }

    /**
     * Builds the shared look of a highlight guide: a rectangle overlay, plus pointer and tooltip
     * colours from resources. TabSelectedListener also uses it for its floating-button guide.
     */
    public final TourGuide createGuide(Activity activity) {

        return TourGuide.init(activity)
                .setOverlay(new Overlay()
                        .setStyle(Overlay.Style.RECTANGLE)
                        .disableClick(false))
                .setPointer(new Pointer().setColor(activity.getResources().getColor(R.color.bg_action)))
                .setToolTip(new ToolTip()
                        .setBackgroundColor(activity.getResources().getColor(R.color.main))
                        .setTextColor(activity.getResources().getColor(android.R.color.white)));
    }

    /**
     * Removes the current highlight before handing over to the step, which reconfigures
     * mainGuide's tooltip and plays it again. For moreFragmentStep, stepIndex is 1 after playOn,
     * so the first call shows the name stop and leaves the counter at 2.
     */
    public void playNext(Activity activity) {
        if (step != null && mainGuide != null) {
            if (mainGuide.getOverlay() != null) {
                mainGuide.cleanUp();
            }

            step.onStepChanged(activity, stepIndex++);
        }
    }

    public void playOn(Activity activity) {

        // Runs once per active tour: a null activity, no chosen step or an already created main
        // guide makes this a no-op.
        if (activity != null && step != null && mainGuide == null) {
            mainGuide = createGuide(activity);

            // Unlike the guides from createGuide, the skip guide is given only a tooltip, which
            // carries the skip title and the click handler.
            skipGuide = TourGuide.init(activity);
            skipGuide
                    .setToolTip(new ToolTip()
                            .setBackgroundColor(activity.getResources().getColor(R.color.bg_action))
                            .setTextColor(activity.getResources().getColor(android.R.color.white))
                            .setTitle(activity.getString(R.string.skip))
                            .setGravity(Gravity.CENTER)
                            .setOnClickListener(v -> onSkipClicked(activity, v))
                    );

            // The guides must exist before onEnter, because every step configures and plays them
            // there.
            step.onEnter(activity);

            // Moves the counter past the entry stop, so the first playNext passes 1.
            ++stepIndex;
        }
    }
}
