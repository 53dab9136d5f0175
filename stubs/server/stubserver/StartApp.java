/*
 * The start (README: mvn -B test -Dtest=StartApp): starts the stand-in marketplace server with its data file on
 * 127.0.0.1, lets Robolectric, the app's host here, create App from the manifest, points the app at the server by
 * its settings (the session mediator's scheme and domain, AppRest.WSOCKETS_CONNECT_URL), launches LaunchActivity,
 * prints what the main screen shows and stops everything. Its static members serve the tests too.
 */
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import valsarix.market.LaunchActivity;
import valsarix.market.components.main.MainActivity;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.AppWebSocket;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static MarketServer startServer() throws IOException {
        MarketServer server = new MarketServer(StartApp.class.getResourceAsStream("/market.json"));
        server.start();
        // Statics outlive the App that Robolectric makes anew for each test: start from the app's own settings.
        if (AppWebSocket.peekInstance() != null) AppWebSocket.peekInstance().destroy();
        AppWebSocket.instance = null;
        AppRest.behaviorMediator = null;
        AppRest.getBehaviorMediator(RuntimeEnvironment.getApplication()).setScheme("http://");
        AppRest.behaviorMediator.setDomain(server.getDomain());
        AppRest.WSOCKETS_CONNECT_URL = server.getWebSocketUrl();
        return server;
    }

    /** Runs the main looper, where the replies of the server arrive, until the condition holds or time is up. */
    public static boolean settle(BooleanSupplier until, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (until.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** The texts that the screen shows, one a line, indented by depth. */
    public static String screenText(View view, String indent) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof TabLayout) {
            TabLayout tabs = (TabLayout) view;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                out.append(indent).append("[tab] ").append(tabs.getTabAt(i).getText()).append('\n');
            }
            return out.toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(screenText(group.getChildAt(i), indent + " "));
            }
        }
        return out.toString();
    }

    public static MainActivity launch(Intent launchIntent) {
        Robolectric.buildActivity(LaunchActivity.class, launchIntent).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void start() throws Exception {
        MarketServer server = startServer();
        try {
            Activity main = launch(new Intent(RuntimeEnvironment.getApplication(), LaunchActivity.class));
            settle(() -> false, 3000);
            System.out.println("== " + main.getClass().getSimpleName() + " ==");
            System.out.print(screenText(main.getWindow().getDecorView(), ""));
        } finally {
            server.shutdown();
        }
    }
}
