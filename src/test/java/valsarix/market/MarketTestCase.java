/*
 * Base for the app's Robolectric tests. Each test gets the manifest's App, its own freshly started
 * server and no cached signed-in user. After the test the server is shut down and the static event
 * bus is emptied. settle() polls a condition for at most five seconds, and the sign-in helpers
 * wait until the state they set is visible.
 */
package valsarix.market;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.squareup.otto.Bus;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.MarketServer;
import stubserver.StartApp;
import valsarix.market.bus.BusProvider;
import valsarix.market.rest.AppRest;

/** The app created by Robolectric from the manifest, talking to a fresh stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class MarketTestCase {
    protected MarketServer server;
    protected App app;

    @Before
    public void startServer() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        server = StartApp.startServer();
        // The signed-in user is held statically, so it is cleared here to keep one test's sign-in
        // from leaking into the next.
        AppDataManager.myUser = null;
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
        // Screens left open stay on the static bus: drop them, so a later test's events (RecreateEvent) reach only its own.
        for (String name : new String[]{"handlersByType", "producersByType"}) {
            Field field = Bus.class.getDeclaredField(name);
            // Otto's handler and producer maps are private, so they are reached by reflection.
            field.setAccessible(true);
            ((Map<?, ?>) field.get(BusProvider.INSTANCE)).clear();
        }
    }

    protected static boolean settle(BooleanSupplier until) {
        return StartApp.settle(until, 5000);
    }

    /** Signs in with the data file's account through the app's own call, as the sign-in screen does. */
    protected void signIn(String email, String password) {
        AppRest.login(email, password, session -> { }, error -> { });
        settle(AppRest::isUserAuthorized);
    }

    /** Signs in as a user of the data file and loads the profile, as the sign-in screen does. */
    protected void signInAs(String name) {
        signIn(name + "@mail.example", name + "-pass");
        AppDataManager.loadMyProfile(null);
        org.junit.Assert.assertTrue(settle(() -> AppDataManager.getMyUser() != null));
    }
}
