/*
 * Hosts the main tabs in a ViewPager and the right drawer of chats, and opens chats as fragments
 * over the tabs. A chat can be opened by a RightMenuOpenChatEvent on the bus, by a chat id in the
 * launching intent, or by one in a new intent when the activity is reused. The drawer decorator is
 * built before the pager, refreshed on every resume and whenever the back stack empties, and
 * destroyed after leaving the bus. First-start dialogs and the intent's chat run only when there
 * is no saved state.
 */
package valsarix.market.components.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;

import valsarix.market.ActionHelper;
import valsarix.market.R;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.RightMenuOpenChatEvent;
import valsarix.market.components.BaseFragmentActivity;
import valsarix.market.components.ChatFragment;
import valsarix.market.dao.Chat;
import valsarix.market.dao.Order;
import valsarix.market.decorators.TourGuideDecorator;

/**
 * The main screen: the tabs orders, tracked, ducats and more (the order the main tour names
 * them in), the create-order button and the right drawer of chats. Chats open over the tabs.
 */
public class MainActivity extends BaseFragmentActivity {

    /**
     * The chat id of a push message, handed on by LaunchActivity.
     */
    public static final String CHAT_ID_KEY = "chat_id";

    public RightDrawerDecorator rightDrawerDecorator;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TourGuideDecorator tourGuide;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main, new ContentConfig.Builder().enableAds(1).build());
        // The up arrow is hidden on this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        BusProvider.register(this);

        // Made before the pages, because MoreFragment reaches it when its view is created.
        rightDrawerDecorator = new RightDrawerDecorator(this, findViewById(R.id.drawer_layout), findViewById(R.id.right_drawer));

        viewPager = findViewById(R.id.view_pager);
        // All four pages are kept, so each tab is filled from the start.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        tabLayout = findViewById(R.id.tabs);
        // Tab titles come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.floating_ab).setOnClickListener(this::onCreateOrderClicked);

        // A closed chat may have changed the unread counts; opening one changes nothing yet.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // A count of 0 means the last chat has been popped and only the tabs are showing.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                rightDrawerDecorator.updateDataIfNeeded();
            }
        });

        tourGuide = new TourGuideDecorator(TourGuideDecorator.KEY_MAIN_ACTIVITY);
        tourGuide.playOn(this);

        // On recreation this block is skipped, so the dialogs do not come back and no chat is
        // added again; the fragment manager restores the chats that were already open.
        if (savedInstanceState == null) {
            // Each dialog decides for itself whether this start shows it.
            ActionHelper.showPlatformsDialog(this);
            ActionHelper.showReleaseNotesDialog(this);
            ActionHelper.showReviewGooglePlayDialog(this);
            ActionHelper.showAdDisableDialog(this);

            openChatFromIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current, and openChatFromIntent strips the chat id once it has
        // been handled.
        setIntent(intent);
        // A reused activity receives the pushed chat here, because onCreate does not run again.
        openChatFromIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Chats read or written on other screens change the list and the unread total.
        rightDrawerDecorator.updateData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        // Leaving the bus before destroying the drawer means no chat event can reach a destroyed
        // drawer.
        rightDrawerDecorator.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is closed does it pop a chat or
        // leave the screen.
        if (rightDrawerDecorator.isDrawerOpen()) {
            rightDrawerDecorator.closeDrawer();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void onOpenChat(RightMenuOpenChatEvent event) {
        // An order takes precedence over a chat, and a chat over a user. When neither an order nor
        // a chat is set, the user is used whatever it holds.
        rightDrawerDecorator.closeDrawer();
        ChatFragment fragment;
        if (event.order != null) {
            fragment = ChatFragment.newInstance(event.order);
        } else if (event.chat != null) {
            fragment = ChatFragment.newInstance(event.chat);
        } else {
            fragment = ChatFragment.newInstance(event.user);
        }
        // addToBackStack decides whether Back returns from the chat to the tabs.
        addFragment(fragment, event.addToBackStack);
    }

    public RightDrawerDecorator getRightDrawerDecorator() {
        return rightDrawerDecorator;
    }

    private void openChatFromIntent(Intent intent) {
        String chatId = intent.getStringExtra(CHAT_ID_KEY);
        if (!TextUtils.isEmpty(chatId)) {
            // The extra is removed before the chat opens, so a later read of this intent will not
            // open the same chat again.
            intent.removeExtra(CHAT_ID_KEY);
            // The Chat is bare, with only its id set.
            Chat chat = new Chat();
            chat.setId(chatId);
            onOpenChat(new RightMenuOpenChatEvent().chat(chat).addToBackStack());
        }
    }

    private void onCreateOrderClicked(View v) {
        // An empty Order opens the create form with nothing filled in.
        ActionHelper.startOrderCreateActivity(this, new Order());
    }

    public class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Positions must match getPageTitle and getCount. Any position of 3 or more gives
         * MoreFragment.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new OrdersFragment();
                case 1:
                    return new TrackedOrdersFragment();
                case 2:
                    return new DucatsFragment();
                default:
                    return new MoreFragment();
            }
        }

        @Override
        public int getCount() {
            // Changing this also means changing getItem, getPageTitle and setOffscreenPageLimit,
            // since their default branches turn every extra page into More.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.main_tab_orders);
                case 1:
                    return getString(R.string.main_tab_tracked);
                case 2:
                    return getString(R.string.main_tab_ducats);
                default:
                    return getString(R.string.more);
            }
        }
    }
}
