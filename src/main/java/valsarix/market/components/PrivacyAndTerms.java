/*
 * Shows an inflated layout with two links, each of which sends an ACTION_VIEW intent for a fixed
 * web page. All four constructors call initViews, so the view is built the same way whether it is
 * created in code or from XML.
 */
package valsarix.market.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import valsarix.market.R;

public class PrivacyAndTerms extends FrameLayout {
    public PrivacyAndTerms(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        // Passing this as root with attachToRoot false lets the layout's own attributes produce
        // FrameLayout params, which addView then keeps.
        View view = LayoutInflater.from(context).inflate(R.layout.pp_tos, this, false);
        view.findViewById(R.id.pp).setOnClickListener(v -> {
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse("https://shop.example/privacy"));
            context.startActivity(webIntent);
        });
        view.findViewById(R.id.tos).setOnClickListener(v -> {
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse("https://shop.example/tos"));
            context.startActivity(webIntent);
        });
        addView(view);
    }

    public PrivacyAndTerms(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PrivacyAndTerms(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PrivacyAndTerms(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }
}
