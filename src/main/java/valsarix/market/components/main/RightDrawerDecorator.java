/*
 * Binds the right drawer to one list of chats and contacts, and keeps it current through bus
 * events. updateData fetches contacts and chats, or clears both when signed out. showChats refills
 * the chat section and posts the unread total, while showContacts refills the contact section. The
 * adapter shows chats first and contacts after them. updateDataIfNeeded reloads only when
 * needsUpdate or loadedForUserId say so, but openDrawer always reloads. The constructor registers
 * on the bus, so destroy must be called to unregister.
 */
package valsarix.market.components.main;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import valsarix.market.AppDataManager;
import valsarix.market.R;
import valsarix.market.analytics.AnalyticsDrawerLayoutListener;
import valsarix.market.bus.AuthorizationEvent;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.OnContactUpdateEvent;
import valsarix.market.bus.OnNewMessageChatEvent;
import valsarix.market.bus.RightMenuOpenChatEvent;
import valsarix.market.bus.UnreadMessagesCountEvent;
import valsarix.market.dao.Chat;
import valsarix.market.dao.User;
import valsarix.market.models.UserHybrid;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.BaseErrorListener;
import valsarix.market.utils.UiUtils;

/**
 * The right drawer of the main screen: the signed-in user's chats, then the contacts, the unread
 * total posted as UnreadMessagesCountEvent, and a tap opening a chat through RightMenuOpenChatEvent.
 */
public class RightDrawerDecorator {

    /**
     * Screen name reported by the analytics drawer listener.
     */
    public static final String SCREEN_NAME = "RightDrawer";

    public final Activity activity;
    public final DrawerLayout drawerLayout;
    public final View drawerView;
    public final TextView emptyView;
    /**
     * Created with the decorator and attached once; refreshes change its lists in place.
     */
    public final ChatsAdapter adapter = new ChatsAdapter();

    /**
     * The list is loaded again when marked stale, or when the signed-in user is not the one it was
     * loaded for.
     */
    public boolean needsUpdate = true;
    /**
     * Id of the user the list was loaded for, or null when signed out. TextUtils.equals treats two
     * nulls as equal.
     */
    public String loadedForUserId;

    public RightDrawerDecorator(Activity activity, DrawerLayout drawerLayout, View drawerView) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.drawerView = drawerView;

        // Adds to the drawer's listeners and replaces none.
        drawerLayout.addDrawerListener(new AnalyticsDrawerLayoutListener(SCREEN_NAME));

        RecyclerView recyclerView = drawerView.findViewById(R.id.drawer_chats);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        emptyView = drawerView.findViewById(R.id.drawer_empty);

        // Registered after the views exist, so event handlers can fill them; it stays registered
        // until destroy.
        BusProvider.register(this);
    }

    public void destroy() {
        BusProvider.unregister(this);
    }

    @Subscribe
    public void onAuthorize(AuthorizationEvent event) {
        // If the current user id now differs from loadedForUserId, a reload follows even with
        // needsUpdate false.
        updateDataIfNeeded();
    }

    @Subscribe
    public void onNewMessage(OnNewMessageChatEvent event) {
        // A new message changes last messages and unread counts, so the list is marked stale and
        // reloaded at once.
        needsUpdate = true;
        updateDataIfNeeded();
    }

    @Subscribe
    public void onContactUpdate(OnContactUpdateEvent event) {
        // Contacts are replaced straight from the event, with no request; chats are untouched.
        showContacts(event.getEventObj());
    }

    public void updateDataIfNeeded() {
        // Example: after loading for user A, user B signs in; the ids differ, so it reloads even
        // with needsUpdate false.
        if (needsUpdate || !TextUtils.equals(getMyUserId(), loadedForUserId)) {
            updateData();
        }
    }

    public void updateData() {
        // Cleared before the requests so that a failure can set it back. The chat error listener
        // does, which makes the next updateDataIfNeeded retry.
        needsUpdate = false;
        // Recorded up front, so a signed-out state stores null and matches until someone signs in.
        loadedForUserId = getMyUserId();
        if (!AppRest.isUserAuthorized()) {
            // Clearing the chats also posts an unread count of zero.
            showChats(new ArrayList<>());
            showContacts(new ArrayList<>());
            return;
        }
        // Contacts and chats load separately, and each fills its own section when it arrives.
        AppDataManager.loadContacts(this::showContacts);
        AppRest.requestChats(this::onChatsLoaded, new BaseErrorListener() {
            @Override
            public void onError(com.norrivex.Error error) {
                super.onError(error);
                needsUpdate = true;
            }
        });
    }

    public void openDrawer() {
        drawerLayout.openDrawer(drawerView);
        // Reloads on every opening, whatever needsUpdate says.
        updateData();
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(drawerView);
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawerView);
    }

    private String getMyUserId() {
        User me = AppDataManager.getMyUser();
        // Null when no user is stored, and that null is what a signed-out load records.
        return me == null ? null : me.getId();
    }

    private void onChatsLoaded(List<Chat> chats) {
        showChats(UserHybrid.asUserHybridList(chats, AppDataManager.getMyUser()));
    }

    private void showChats(List<UserHybrid> chats) {
        adapter.chats.clear();
        adapter.chats.addAll(chats);
        adapter.notifyDataSetChanged();
        // The empty text follows the chats only, so contacts may still be listed below it.
        emptyView.setVisibility(chats.isEmpty() ? View.VISIBLE : View.GONE);

        // Sums the unread counts: chats with 2, 0 and 3 unread post 5. Every entry must carry a
        // chat, since its count is read without a null check.
        int unread = 0;
        for (UserHybrid hybrid : chats) {
            unread += hybrid.chat.getUnreadCount();
        }
        // Posted on every refill, the empty one included, so listeners also see the count drop to
        // zero.
        BusProvider.post(new UnreadMessagesCountEvent(unread));
    }

    private void showContacts(List<User> users) {
        adapter.contacts.clear();
        // Replaces the whole contact section and leaves the chats and unread count as they are.
        adapter.contacts.addAll(UserHybrid.asUserHybridList(users));
        adapter.notifyDataSetChanged();
    }

    /**
     * A contact has no chat: the chat with its user is opened.
     */
    private void onChatClicked(UserHybrid hybrid) {
        // Reading the chat changes its unread count.
        needsUpdate = true;
        // For a contact, hybrid.chat is null, so the user alone says whom to chat with.
        BusProvider.post(new RightMenuOpenChatEvent().chat(hybrid.chat).user(hybrid.user).addToBackStack());
    }

    public class ChatsAdapter extends RecyclerView.Adapter<ChatsAdapter.Holder> {

        /**
         * Positions 0 to chats.size() - 1 show chats, and the rest map into contacts.
         */
        public final List<UserHybrid> chats = new ArrayList<>();
        /**
         * Shown after the chats.
         */
        public final List<UserHybrid> contacts = new ArrayList<>();

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer_chat, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // Example: 3 chats and 2 contacts give 5 rows, and position 4 maps to contacts.get(1).
            UserHybrid hybrid = position < chats.size() ? chats.get(position) : contacts.get(position - chats.size());
            holder.title.setText(hybrid.title);
            // A row with no last message shows empty text.
            holder.lastMessage.setText(hybrid.lastMessage == null ? "" : hybrid.lastMessage.getText());
            int unread = hybrid.chat == null ? 0 : hybrid.chat.getUnreadCount();
            holder.unread.setText(String.valueOf(unread));
            // The badge hides at zero, so contacts, counted as 0, never show one.
            holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            // A hybrid without a user passes a null image uri to the loader.
            ImageLoader.getInstance().displayImage(hybrid.user == null ? null : hybrid.user.getIcon(), holder.image, UiUtils.USER_IMAGE_OPTIONS_SMALL);
            // The listener is set again on each bind, because holders are reused across positions.
            holder.itemView.setOnClickListener(v -> onChatClicked(hybrid));
        }

        @Override
        public int getItemCount() {
            return chats.size() + contacts.size();
        }

        public class Holder extends RecyclerView.ViewHolder {
            public final ImageView image;
            public final TextView title;
            public final TextView lastMessage;
            public final TextView unread;

            public Holder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.drawer_chat_image);
                title = itemView.findViewById(R.id.drawer_chat_title);
                lastMessage = itemView.findViewById(R.id.drawer_chat_last_message);
                unread = itemView.findViewById(R.id.drawer_chat_unread);
            }
        }
    }
}
