/*
 * Success listener that only shows its message as a toast; a null or empty message, as from the
 * no-argument constructor, shows nothing.
 */
package valsarix.market.rest;

import android.text.TextUtils;

import com.norrivex.Request;

import valsarix.market.utils.ToastH;

public class BaseListener implements Request.Listener {
    public final String message;

    public BaseListener() {
        this(null);
    }

    public BaseListener(String message) {
        this.message = message;
    }

    @Override
    public void onResponse(Object response) {
        if (!TextUtils.isEmpty(message))
            ToastH.show(message);
    }
}
