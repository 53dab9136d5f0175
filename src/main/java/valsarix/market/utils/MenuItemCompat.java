package valsarix.market.utils;

import android.view.Menu;
import android.view.MenuItem;

import valsarix.market.R;

public class MenuItemCompat {

    /**
     * Shows the track item's state: a tracked order gets the passive icon and the untrack title,
     * as Utils.getFavoriteRes maps it.
     */
    public static void setTrackAction(Menu menu, Boolean tracked) {
        MenuItem item = menu.findItem(R.id.action_track);
        if (item == null) return;
        boolean isTracked = tracked == Boolean.TRUE;
        item.setIcon(isTracked ? R.drawable.icn_tabbar_favorites_passive : R.drawable.icn_tabbar_favorites_active);
        item.setTitle(isTracked ? R.string.untrack : R.string.track);
    }
}
