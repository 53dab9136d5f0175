package valsarix.market.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import valsarix.market.App;

/**
 * Toasts on the application context; a call from another thread is shown on the main thread.
 */
public class ToastH {

    public static void show(int resId) {
        show(App.getContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void show(final String text, final int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(App.getContext(), text, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(App.getContext(), text, duration).show());
        }
    }
}
