/*
 * Shows a web page in a full-screen dialog: the constructor inflates the layout, stretches the
 * window across both screen dimensions and enables JavaScript and the app cache on the embedded
 * view.
 */
package valsarix.market.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import valsarix.market.R;
import valsarix.market.views.WebViewLight;

public class WebViewDialog extends Dialog {
    public final WebViewLight webView;

    public WebViewDialog(final Context context) {
        super(context, R.style.DialogTheme);

        setContentView(R.layout.dialog_webview);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        // A fully transparent color, so the dialog theme shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    public WebViewLight getWebViewLight() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
    /**
     * Loading starts before show(), so the page may already be fetching while the dialog appears.
     */
    public void show(String url) {
        loadUrl(url);
        show();
    }
}
