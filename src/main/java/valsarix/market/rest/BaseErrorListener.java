/*
 * Default handler for request errors: it reports the failure through AppRest and shows one toast.
 * The toast holds the parsed server text, a generic failure string, or a check-internet hint.
 */
package valsarix.market.rest;

import android.text.TextUtils;

import com.norrivex.Request;

import java.io.IOException;

import valsarix.market.App;
import valsarix.market.R;
import valsarix.market.rest.parsers.ErrorParser;
import valsarix.market.utils.ToastH;

public class BaseErrorListener implements Request.ErrorListener {

    public ErrorParser parser;

    public BaseErrorListener() {
        parser = new ErrorParser();
    }

    @Override
    public void onError(com.norrivex.Error error) {
        String text = "";
        // A parse failure leaves text empty, which leads to the generic string.
        try {
            text = parser.parse(error.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }

        AppRest.onRequestFailed("", error);
        // A missing network or an unknown host counts as offline, so the hint is shown and
        // startCheckNetworkConnectedJob is called.
        if (AppRest.isNetworkConnected() && !error.getMessage().contains("java.net.UnknownHostException")) {
            ToastH.show(TextUtils.isEmpty(text) ? App.getContext().getString(R.string.request_failed) : text);
        } else {
            ToastH.show(App.getContext().getString(R.string.check_internet));
            App.startCheckNetworkConnectedJob(App.getContext());
        }
    }
}
