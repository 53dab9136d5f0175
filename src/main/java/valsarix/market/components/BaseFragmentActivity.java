/*
 * Base activity of the app's screens. setContentView wraps the screen's layout in
 * R.layout.activity_base. Following a ContentConfig, it shows or drops the background, the base
 * tool bar and the ad slot, then applies any "title" intent extra. Fragments work with it through
 * addFragment, setTitleText and the loading view switch. An inner object listens on the bus for
 * language changes from onCreate to onDestroy, and the app is marked active between onResume and
 * onPause.
 */
package valsarix.market.components;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.otto.Subscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import valsarix.market.App;
import valsarix.market.BillingManager;
import valsarix.market.R;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.RecreateEvent;
import valsarix.market.utils.LocaleManager;

/**
 * Base of every screen. The screen's layout goes into the content area of R.layout.activity_base,
 * under the tool bar and above the ad slot. Fragments added with addFragment cover the content.
 * The Disposables handed in through accept (decorators call doOnSubscribe(this)) are disposed in
 * onDestroy.
 */
public class BaseFragmentActivity extends AppCompatActivity implements Consumer<Disposable> {

    /**
     * Once onDestroy has disposed it, the composite disposes at once any Disposable added later.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    public Toolbar toolbar;
    public View loadingView;
    /**
     * Last title passed to setTitleText, kept even when there is no action bar to show it.
     */
    public CharSequence titleText;

    /**
     * Otto finds only the methods declared by the registered object's own class, so the base
     * listens through this object; subclasses can still register themselves.
     */
    public final Object baseSubscriber = new Object() {
        @Subscribe
        public void onRecreate(RecreateEvent event) {
            // A changed language is applied by building the screen again.
            recreate();
        }
    };

    /**
     * Every screen starts in the language chosen in the settings.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.register(baseSubscriber);
        // Each push or pop of the back stack runs title selection again for the fragments shown
        // then.
        getSupportFragmentManager().addOnBackStackChangedListener(this::showFragmentTitle);
    }

    /**
     * After a fragment over the content is closed, the fragment shown again takes the tool bar's
     * title back.
     */
    public void showFragmentTitle() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && ((BaseFragment) fragment).isShown()) {
                ((BaseFragment) fragment).showTitle();
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Default config: base tool bar on, ads 0 so the slot stays hidden, background shown.
        setContentView(layoutResID, new ContentConfig.Builder().build());
    }

    public void setContentView(int layoutResID, ContentConfig config) {
        // The base layout is set first; the screen's layout is inflated into it further down.
        super.setContentView(R.layout.activity_base);

        View root = findViewById(R.id.base_root);
        if (config.backgroundVisible) {
            root.setBackgroundResource(R.drawable.bg_main);
        } else {
            root.setBackground(null);
        }

        // Without the base tool bar, a Toolbar `tool_bar` of the screen's own layout, if any, becomes
        // the action bar.
        if (!config.toolBarEnabled) {
            // Removal comes before the screen's layout is inflated, so this lookup can only find
            // the base tool bar.
            View baseToolbar = findViewById(R.id.tool_bar);
            ((ViewGroup) baseToolbar.getParent()).removeView(baseToolbar);
        }

        ViewGroup content = findViewById(R.id.base_content);
        LayoutInflater.from(this).inflate(layoutResID, content, true);

        // Found after inflation, so this is the base tool bar, or the screen's own when the base
        // one was removed; if there is none, the activity has no action bar.
        toolbar = findViewById(R.id.tool_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The up arrow is handled by onSupportNavigateUp as a back press.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // May be null when no layout holds loading_view; startLoading and stopLoading check for
        // that.
        loadingView = findViewById(R.id.loading_view);

        // The slot shows only to users who have not paid for removing ads.
        View adSlot = findViewById(R.id.ad_slot);
        // Only whether ads is above zero matters here, e.g. 1 and 3 behave alike.
        if (config.ads > 0 && !BillingManager.getInstance(this).isPremiumUpgraded()) {
            adSlot.setVisibility(View.VISIBLE);
        } else {
            adSlot.setVisibility(View.GONE);
        }

        // ActionHelper.startInfoActivity passes a screen title under "title".
        String title = getIntent().getStringExtra("title");
        // Applied after setSupportActionBar so that the title reaches the action bar; a missing or
        // empty extra keeps the default title.
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
    }

    @Override
    public void accept(Disposable disposable) {
        disposables.add(disposable);
    }

    /**
     * Replaces whatever fragment covers the content.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack) {
        // replace removes the fragment now in the container; with addToBackStack, a back press
        // restores it, and the back stack listener shows its title again.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public CharSequence getTitleText() {
        return titleText;
    }

    public void setTitleText(CharSequence text) {
        titleText = text;
        // Before setContentView installs a tool bar, the text is only stored.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(text);
        }
    }

    /**
     * A plain switch, not a counter: one stopLoading ends any number of startLoading calls.
     */
    public void startLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void stopLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like the back button, so a covering fragment on the back stack is
        // popped first.
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leaving one screen for another calls the old screen's onPause before the new screen's
        // onResume, so the flag is briefly false in between.
        App.setActive(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        App.setActive(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        BusProvider.unregister(baseSubscriber);
        disposables.dispose();
    }

    public static class ContentConfig {
        public boolean toolBarEnabled = true;
        public int ads = 0;
        public boolean backgroundVisible = true;

        public static class Builder {
            /**
             * Each setter changes this one object and build returns that same object, so setters
             * called after build still change the built config.
             */
            public final ContentConfig config = new ContentConfig();

            public Builder enableToolBar(boolean enabled) {
                config.toolBarEnabled = enabled;
                return this;
            }

            /**
             * Zero keeps the ad slot hidden.
             */
            public Builder enableAds(int ads) {
                config.ads = ads;
                return this;
            }

            public Builder setBackgroundVisible(boolean visible) {
                config.backgroundVisible = visible;
                return this;
            }

            public ContentConfig build() {
                return config;
            }
        }
    }
}
