/*
 * Holds the app's single Otto bus and a main-thread Handler. The bus accepts posts from any
 * thread, while postOnUiThread and loadAndPost hand delivery to the main looper. loadAndPost runs
 * the event's load() on a new thread, then posts that same object, so subscribers see eventObj
 * already filled. Objects must be registered to receive events and unregistered when done.
 */
package valsarix.market.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class BusProvider {

    /**
     * ThreadEnforcer.ANY lets register, post and unregister run on any thread.
     */
    public static final Bus INSTANCE = new Bus(ThreadEnforcer.ANY);
    public static Handler handler = new Handler(Looper.getMainLooper());

    public static void register(Object obj) {
        INSTANCE.register(obj);
    }

    public static void post(final Object event) {
        INSTANCE.post(event);
    }

    public static void postOnUiThread(final Object event) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.post(event);
            }
        });
    }

    public static void loadAndPost(BaseLoadEvent event) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; subscribers get the event only after load() returns.
                event.load();
                handler.post(() -> BusProvider.post(event));
            }
        }).start();
    }

    public static void unregister(Object obj) {
        INSTANCE.unregister(obj);
    }
}
