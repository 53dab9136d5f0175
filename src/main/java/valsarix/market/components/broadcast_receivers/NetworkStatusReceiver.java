/*
 * On every broadcast it checks connectivity afresh instead of reading the intent. When connected
 * it posts a NetworkStateChangedEvent, which makes subscribers such as DucatsFragment reload, and
 * asks AppRest to refresh the initial data. Broadcasts that find no connection are ignored.
 */
package valsarix.market.components.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import valsarix.market.bus.BusProvider;
import valsarix.market.bus.NetworkStateChangedEvent;
import valsarix.market.rest.AppRest;

/**
 * The older-API twin of NetworkStatusService: acts on each connectivity broadcast that finds the network connected.
 * The manifest declares it, and App.startCheckNetworkConnectedJob registers it before API 21.
 */
public class NetworkStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppRest.isNetworkConnected()) {
            BusProvider.post(new NetworkStateChangedEvent());
            AppRest.updateInitialData(context);
        }
    }
}
