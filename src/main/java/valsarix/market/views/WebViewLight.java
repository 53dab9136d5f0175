/*
 * Installs a plain WebViewClient at construction, which makes followed links load inside this view
 * instead of being handed to another app.
 */
package valsarix.market.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView that opens the pages it is sent to inside itself.
 */
public class WebViewLight extends WebView {

    public WebViewLight(Context context) {
        this(context, null);
    }

    public WebViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new WebViewClient());
    }
}
