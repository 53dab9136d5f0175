/*
 * Shared base for order-screen tests. `host` is a blank activity that screens can be started from.
 * `open` builds and sets up an activity from an intent, and `openStarted` opens whatever the given
 * activity last started. `kestrelsOrders` reads one list from the stub server's order payload.
 */
package valsarix.market.components;

import android.app.Activity;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.URL;

import valsarix.market.AppDataManager;
import valsarix.market.MarketTestCase;

import static org.robolectric.Shadows.shadowOf;

abstract class OrdersTestCase extends MarketTestCase {
    final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    <T extends Activity> T openStarted(Class<T> screen, Activity from) {
        return open(screen, shadowOf(from).getNextStartedActivity());
    }

    /**
     * Fetches the JSON straight from the stub server and bypasses the app's REST layer. Jackson's
     * path yields a missing node rather than null when the payload or the named list is absent.
     */
    JsonNode kestrelsOrders(String list) throws IOException {
        return new ObjectMapper().readTree(new URL("http://" + server.getDomain() + "/v1/profile/kestrel/orders")).path("payload").path(list);
    }
}
