/*
 * Shows one chat and sends messages to it. The chat id comes from the arguments or the saved
 * state; otherwise startChat asks AppRest to start a chat with the user or the order's owner, then
 * loads it. loadMessages fills MessagesAdapter from AppDataManager. Sent messages go out over
 * AppWebSocket, and the sender's own copy comes back through onMessage and is appended by
 * addMessage. A new message from others, whether by socket or by a push's bus event, reloads the
 * whole chat. The socket listener is registered from onResume to onPause, and the bus from
 * onCreate to onDestroy.
 */
package valsarix.market.components;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.norrivex.WebSocketDecorator;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import valsarix.market.ActionHelper;
import valsarix.market.AppDataManager;
import valsarix.market.DaoHelper;
import valsarix.market.R;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.OnNewMessageChatEvent;
import valsarix.market.dao.Chat;
import valsarix.market.dao.Message;
import valsarix.market.dao.Order;
import valsarix.market.dao.User;
import valsarix.market.decorators.TourGuideDecorator;
import valsarix.market.gcm.NotificationSender;
import valsarix.market.models.UserHybrid;
import valsarix.market.models.Utils;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.AppWebSocket;
import valsarix.market.rest.BaseErrorListener;
import valsarix.market.rest.parsers.MessageArrayParser;

/**
 * One chat. It is opened by its id (from the drawer or a push), or found or started with the
 * other user of an order or a profile. Messages are sent and received over AppWebSocket while the
 * fragment is shown.
 */
public class ChatFragment extends BaseFragment implements AppWebSocket.OnMessageListener {

    /**
     * Argument and saved-state key for the chat id.
     */
    public static final String CHAT_ID_KEY = "chat_id";
    public static final String TITLE_KEY = "title";

    /**
     * Message times as day.month hours:minutes, formatted in the device locale read when the class
     * loads.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault());

    /**
     * Null or empty until known; onSendClicked ignores input until it is set.
     */
    public String chatId;
    public User user;
    public Order order;

    public RecyclerView recyclerView;
    public EditText messageEdit;
    public TextView autoMessageView;
    public MessagesAdapter adapter;
    public TourGuideDecorator tourGuide;

    public ChatFragment() {
        super(R.layout.fragment_chat, 0);
    }

    /**
     * An order without a user gets no title argument, so onCreate falls back to
     * R.string.chat_title.
     */
    public static ChatFragment newInstance(Order order) {
        Bundle args = new Bundle();
        args.putParcelable(ActionHelper.ORDER_KEY, order);
        if (order.getUser() != null) {
            args.putString(TITLE_KEY, order.getUser().getName());
        }
        return newInstance(args);
    }

    public static ChatFragment newInstance(User user) {
        Bundle args = new Bundle();
        args.putParcelable(ActionHelper.USER_KEY, user);
        args.putString(TITLE_KEY, user.getName());
        return newInstance(args);
    }

    /**
     * A chat of the drawer; its title names the other members.
     */
    public static ChatFragment newInstance(Chat chat) {
        // The chat is wrapped in a one-element list so that UserHybrid's title building can be
        // used with the current user.
        UserHybrid hybrid = UserHybrid.asUserHybridList(Collections.singletonList(chat), AppDataManager.getMyUser()).get(0);
        Bundle args = new Bundle();
        args.putString(CHAT_ID_KEY, chat.getId());
        args.putString(TITLE_KEY, hybrid.title);
        return newInstance(args);
    }

    private static ChatFragment newInstance(Bundle args) {
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            chatId = args.getString(CHAT_ID_KEY);
            user = args.getParcelable(ActionHelper.USER_KEY);
            order = args.getParcelable(ActionHelper.ORDER_KEY);
            if (order != null) {
                // An unparcelled order needs a session before its user and item are read.
                order.__setDaoSession(DaoHelper.newSession());
            }
            String title = args.getString(TITLE_KEY);
            // Missing arguments leave the title unset; with arguments, an empty title falls back
            // to the generic chat title.
            setTitle(TextUtils.isEmpty(title) ? getString(R.string.chat_title) : title);
        }
        // A chat started earlier in this fragment's life survives a rebuild.
        if (savedInstanceState != null && savedInstanceState.getString(CHAT_ID_KEY) != null) {
            chatId = savedInstanceState.getString(CHAT_ID_KEY);
        }
        // Registered for onNewMessage until onDestroy.
        BusProvider.register(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.chat_messages);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The list fills from the bottom, so a short chat sits next to the input.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MessagesAdapter();
        recyclerView.setAdapter(adapter);

        messageEdit = view.findViewById(R.id.message_edit);
        view.findViewById(R.id.btn_send).setOnClickListener(this::onSendClicked);

        autoMessageView = view.findViewById(R.id.auto_message);
        // Built from the order, which is null for chats opened by id or by user.
        String autoMessage = Utils.createAutoMessage(order);
        if (TextUtils.isEmpty(autoMessage)) {
            autoMessageView.setVisibility(View.GONE);
        } else {
            autoMessageView.setVisibility(View.VISIBLE);
            autoMessageView.setText(autoMessage);
            autoMessageView.setOnClickListener(this::onAutoMessageClicked);

            // The chat tour points at the auto message, so it plays only where one is offered.
            tourGuide = new TourGuideDecorator(TourGuideDecorator.KEY_CHAT_FRAGMENT);
            tourGuide.playOn(getActivity());
        }

        // Runs on every view creation, so a fragment coming back from the back stack loads the
        // chat again.
        startChat();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Socket messages reach onMessage only while the fragment is resumed.
        AppWebSocket.getInstance(getContext()).register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppWebSocket.getInstance(getContext()).unregister(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate; null when no chat has been found yet.
        outState.putString(CHAT_ID_KEY, chatId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        if (tourGuide != null && getActivity() != null) {
            // Removes the tour from the activity; skipped when no tour was started.
            tourGuide.cleanUp(getActivity());
        }
    }

    /**
     * With no chat id yet, the chat with the other user is found or started first.
     */
    public final void startChat() {
        if (!TextUtils.isEmpty(chatId)) {
            loadMessages();
            return;
        }
        // The user argument wins over the order; example: a profile chat uses user.getId(), an
        // order chat uses order.getUserId().
        String userId = null;
        if (user != null) {
            userId = user.getId();
        } else if (order != null) {
            userId = order.getUserId();
        }
        if (TextUtils.isEmpty(userId)) {
            // No other user to chat with: nothing is loaded and the list stays empty.
            return;
        }
        startLoading();
        // On success, onChatStarted stores the id and loads the messages; the loading view stays
        // on until onMessagesLoaded stops it.
        AppRest.requestStartChat(userId, this::onChatStarted, new BaseErrorListener() {
            @Override
            public void onError(com.norrivex.Error error) {
                super.onError(error);
                // Runs the base listener's handling first, then hides the loading view.
                stopLoading();
            }
        });
    }

    private void onChatStarted(String chatId) {
        this.chatId = chatId;
        loadMessages();
    }

    public final void loadMessages() {
        startLoading();
        // Each call reloads the full chat and ends in its own onMessagesLoaded.
        AppDataManager.loadMessages(chatId, this::onMessagesLoaded);
    }

    private void onMessagesLoaded(List<Message> messages) {
        stopLoading();
        // The callback can arrive after the view is gone; the loading view is stopped first either
        // way.
        if (getView() == null) {
            return;
        }
        // The loaded list replaces what was shown, so a message already appended from the socket
        // is not shown twice.
        adapter.messages.clear();
        adapter.messages.addAll(messages);
        adapter.notifyDataSetChanged();
        scrollToLast();
        // The chat is read now, so its stacked notification goes.
        NotificationSender.resetChatMessage(getContext(), chatId);
    }

    private void onAutoMessageClicked(View v) {
        if (tourGuide != null) {
            tourGuide.playNext(getActivity());
        }
        messageEdit.setText(autoMessageView.getText());
        // The cursor goes to the end so that the user can type after the filled-in text.
        messageEdit.setSelection(messageEdit.getText().length());
    }

    private void onSendClicked(View v) {
        String text = messageEdit.getText().toString().trim();
        // An empty message, or one before the chat is known, is not sent.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(chatId)) {
            return;
        }
        ObjectNode payload = AppRest.OBJECT_MAPPER.createObjectNode();
        payload.put("chat_id", chatId);
        payload.put("message", text);
        // The message is not added locally; it appears when the server's MESSAGE_SENT reply
        // reaches onMessage.
        AppWebSocket.getInstance(getContext()).sendMessage(payload);
        messageEdit.setText("");
        // The auto message is offered only until the first message is sent from this view.
        autoMessageView.setVisibility(View.GONE);
    }

    /**
     * The server answers the sender with MESSAGE_SENT and the other members with NEW_MESSAGE, each
     * carrying the message.
     */
    @Override
    public void onMessage(WebSocketDecorator.Message socketMessage) {
        if (!AppRest.WS_MESSAGE_SENT.equals(socketMessage.getType()) && !AppRest.WS_NEW_MESSAGE.equals(socketMessage.getType())) {
            return;
        }
        Message message = parseMessage(socketMessage.getData());
        // Ignored: data that doesn't parse to a message, messages of other chats, and anything
        // that arrives before the chat id is known.
        if (message != null && chatId != null && chatId.equals(message.getChatId())) {
            if (AppRest.WS_NEW_MESSAGE.equals(socketMessage.getType())) {
                // Read from the server, which marks the new message read, as the drawer counts it.
                loadMessages();
            } else {
                addMessage(message);
            }
        }
    }

    /**
     * A push while the app is in front brings only the text, so the chat is read again from the
     * server, which also drops a copy the socket has already shown.
     */
    @Subscribe
    public void onNewMessage(OnNewMessageChatEvent event) {
        if (event.message != null && chatId != null && chatId.equals(event.message.getChatId())) {
            // Marks the event as viewed by this open chat.
            event.isViewed = true;
            loadMessages();
        }
    }

    public final void addMessage(Message message) {
        if (getView() == null) {
            return;
        }
        // Duplicates are dropped by id, e.g. the same MESSAGE_SENT delivered twice; a message
        // without an id is always appended.
        if (message.getId() != null) {
            for (Message shown : adapter.messages) {
                if (message.getId().equals(shown.getId())) {
                    return;
                }
            }
        }
        adapter.messages.add(message);
        // Notifies only the new last position instead of rebinding the whole list.
        adapter.notifyItemInserted(adapter.messages.size() - 1);
        scrollToLast();
    }

    private void scrollToLast() {
        // An empty list has no position to scroll to; size - 1 would be -1.
        if (!adapter.messages.isEmpty()) {
            recyclerView.scrollToPosition(adapter.messages.size() - 1);
        }
    }

    private Message parseMessage(JsonNode node) {
        // A new parser per message; onMessage checks its result for null.
        return new MessageArrayParser().parseMessage(node);
    }

    public static class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.Holder> {

        /**
         * Filled and changed only by ChatFragment, which notifies the adapter itself.
         */
        public final List<Message> messages = new ArrayList<>();

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Message message = messages.get(position);
            // A message is mine when the current user's id equals the sender's; with no current
            // user, every message is treated as another's.
            boolean mine = AppDataManager.getMyUser() != null && AppDataManager.getMyUser().getId().equals(message.getUserId());
            holder.text.setText(message.getText());
            holder.time.setText(message.getCreated() == null ? "" : TIME_FORMAT.format(message.getCreated()));
            // Own messages on the right, the others' on the left.
            ((LinearLayout) holder.itemView).setGravity(mine ? Gravity.END : Gravity.START);
            // Both gravity and background are set on every bind, so a recycled row never keeps the
            // previous message's side.
            holder.bubble.setBackgroundResource(mine ? R.color.chat_bubble_mine : R.color.chat_bubble_other);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        public static class Holder extends RecyclerView.ViewHolder {
            public final View bubble;
            public final TextView text;
            public final TextView time;

            public Holder(View itemView) {
                super(itemView);
                bubble = itemView.findViewById(R.id.message_bubble);
                text = itemView.findViewById(R.id.message_text);
                time = itemView.findViewById(R.id.message_time);
            }
        }
    }
}
