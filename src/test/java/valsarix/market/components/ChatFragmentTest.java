/*
 * End-to-end chat tests against the stub server, with the app signed in as kestrel. Chats are
 * opened from an order's contact button, from a profile menu and from the chat drawer. otherSide
 * opens a second raw OkHttp socket under another user's token, and it stands in for the person on
 * the other end, both sending frames and collecting the ones it receives. settle polls a condition
 * while the app's background work runs, and each test waits on it before asserting. Activities are
 * torn down at the end so the sockets and listeners they hold do not leak into later tests.
 */
package valsarix.market.components;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.*;
import stubserver.StartApp;
import valsarix.market.AppDataManager;
import valsarix.market.MarketTestCase;
import valsarix.market.R;
import valsarix.market.components.main.MainActivity;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.AppWebSocket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ChatFragmentTest extends MarketTestCase {


    /** The other side of the chat: a socket of its own, keeping the NEW_MESSAGE frames it gets. */
    WebSocket otherSide(String name, List<String> got) {
        // A one-element array, because the anonymous listener can only change state through an
        // effectively final reference. onOpen flips it on OkHttp's thread.
        boolean[] open = {false};
        WebSocket socket = new OkHttpClient().newWebSocket(new Request.Builder().url(server.getWebSocketUrl())
                .header("authorization", "JWT " + server.issueToken(name)).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket socket, Response response) {
                open[0] = true;
            }

            @Override
            public void onMessage(WebSocket socket, String text) {
                // Only NEW_MESSAGE frames are kept, so a non-empty list means a chat message
                // actually reached this user.
                if (text.contains("NEW_MESSAGE")) got.add(text);
            }
        });
        // The socket is returned only once its handshake has completed, so callers can send on it
        // at once.
        assertTrue(settle(() -> open[0]));
        return socket;
    }

    static String shown(ChatFragment chat) {
        // Message texts are joined with newlines, so a contains check matches any one message body
        // anywhere in the chat.
        StringBuilder texts = new StringBuilder();
        for (valsarix.market.dao.Message message : chat.adapter.messages) texts.append(message.getText()).append('\n');
        return texts.toString();
    }

    @Test
    public void chatFromOrderSendsAutoMessageAndReceives() {
        signInAs("kestrel");
        List<String> marlowGot = new CopyOnWriteArrayList<>();
        WebSocket marlow = otherSide("marlow", marlowGot);
        // Order or-02 belongs to marlow. The contact button opens chat ch-01, whose history
        // already holds "Yes, 60 each.".
        ActivityController<OrderInfoActivity> controller = Robolectric.buildActivity(OrderInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://valsarix.market/orders/or-02"))).setup();
        OrderInfoActivity screen = controller.get();
        settle(() -> screen.order != null);
        screen.contactButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChatFragment chat = (ChatFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        settle(() -> shown(chat).contains("Yes, 60 each."));
        assertEquals("ch-01", chat.chatId);
        // The prefilled auto message names the other user, the item, the price and the platinum
        // currency.
        String auto = "marlow Hi! I want to buy: aurora rifle set for 110 platinum.";
        assertEquals(auto, chat.autoMessageView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        // Text made only of spaces is not sent. The auto message stays visible, which shows
        // nothing went out.
        chat.messageEdit.setText("   ");
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals(View.VISIBLE, chat.autoMessageView.getVisibility());
        // Tapping the auto message and then send delivers it. The test then checks that marlow's
        // socket received it and that it is hidden afterwards.
        chat.autoMessageView.performClick();
        screen.findViewById(R.id.btn_send).performClick();
        settle(() -> !marlowGot.isEmpty() && shown(chat).contains(auto));
        assertTrue(marlowGot.get(0).contains(auto));
        assertEquals(View.GONE, chat.autoMessageView.getVisibility());

        // A raw frame in the server's own message format, sent as marlow, has to show up live in
        // kestrel's open chat.
        marlow.send("{\"type\":\"@WS/chats/SEND_MESSAGE\",\"payload\":{\"chat_id\":\"ch-01\",\"message\":\"Deal.\"}}");
        assertTrue(settle(() -> shown(chat).contains("Deal.")));
        // -1 is a sentinel for "no reply yet". Reaching 0 shows that a message arriving while the
        // chat is open counts as read.
        int[] unread = {-1};
        AppRest.requestChats(chats -> unread[0] = chats.get(0).getUnreadCount(), null);
        assertTrue(settle(() -> unread[0] == 0));
        // 1000 is the WebSocket code for a normal closure.
        marlow.close(1000, null);
        controller.pause().stop().destroy();
    }

    @Test
    public void newSocketConnectsAndAReconnectDueAfterItsEndDoesNothing() {
        signInAs("kestrel");
        // Clearing the singleton makes getInstance build and connect a new socket for this test.
        AppWebSocket.instance = null;
        List<String> got = new CopyOnWriteArrayList<>();
        AppWebSocket.OnMessageListener listener = message -> got.add(message.getType());
        AppWebSocket socket = AppWebSocket.getInstance(app);
        socket.register(listener);
        socket.sendMessage(AppRest.OBJECT_MAPPER.createObjectNode().put("chat_id", "ch-01").put("message", "Still there?"));
        // The server's WS_MESSAGE_SENT reply shows that the new socket connected and that the send
        // went through it.
        assertTrue(settle(() -> got.contains(AppRest.WS_MESSAGE_SENT)));
        // A reconnect is requested and the only listener is then removed. After three seconds of
        // looper time the socket reports no connection.
        socket.reconnect();
        socket.unregister(listener);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(socket.hasConnection());
    }

    @Test
    public void drawerChatLoadsMessagesAndUnreadCountReachesMoreTab() {
        signInAs("kestrel");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView unread = main.findViewById(R.id.unread_msg_counter);
        // kestrel starts with one unread message, so the counter on the more tab appears with "1".
        settle(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals("1", unread.getText().toString());

        RecyclerView drawer = main.findViewById(R.id.drawer_chats);
        settle(() -> drawer.getChildCount() == 1);
        drawer.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        settle(() -> shown(chat).contains("Yes, 60 each."));
        // Opening a chat from the drawer must not clear the drawer's stale flag, so the list
        // reloads later.
        assertTrue("opening the chat keeps the list stale", main.getRightDrawerDecorator().needsUpdate);
        main.onBackPressed();
        // Leaving the chat after reading it hides the unread counter.
        settle(() -> unread.getVisibility() == View.GONE);
        assertEquals(View.GONE, unread.getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void chatFromUserStartsOneThatTheOtherSideReceives() {
        signInAs("kestrel");
        List<String> tessalyGot = new CopyOnWriteArrayList<>();
        WebSocket tessaly = otherSide("tessaly", tessalyGot);
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://valsarix.market/profile/tessaly"))).setup();
        UserInfoActivity screen = controller.get();
        // The profile's Sell tab appearing on screen means the user has loaded, and the chat menu
        // item needs that before it can be used.
        settle(() -> StartApp.screenText(screen.getWindow().getDecorView(), "").contains("[tab] Sell("));
        shadowOf(screen).clickMenuItem(R.id.action_chat);
        shadowOf(Looper.getMainLooper()).idle();
        ChatFragment chat = (ChatFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Opening a chat with tessaly waits until the server has assigned a chat id and the
        // loading view is gone. Only then is sending possible.
        assertTrue(settle(() -> chat.chatId != null && screen.findViewById(R.id.loading_view).getVisibility() == View.GONE));
        chat.messageEdit.setText("Selling a receiver?");
        screen.findViewById(R.id.btn_send).performClick();
        assertTrue(settle(() -> !tessalyGot.isEmpty() && shown(chat).contains("Selling a receiver?")));
        tessaly.close(1000, null);
        controller.pause().stop().destroy();
    }

    @Test
    public void contactAddedFromProfileShowsInDrawerAndOpensItsChat() {
        signInAs("kestrel");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView drawer = main.findViewById(R.id.drawer_chats);
        ActivityController<UserInfoActivity> profile = Robolectric.buildActivity(UserInfoActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://valsarix.market/profile/tessaly"))).setup();
        settle(() -> StartApp.screenText(profile.get().getWindow().getDecorView(), "").contains("[tab] Sell("));
        shadowOf(profile.get()).clickMenuItem(R.id.action_contact);
        // Before the contact is added the drawer lists only the chat with marlow. The new contact
        // is added as a second row with no unread badge.
        assertTrue(settle(() -> drawer.getChildCount() == 2));
        assertEquals("marlow", ((TextView) drawer.getChildAt(0).findViewById(R.id.drawer_chat_title)).getText().toString());
        View contact = drawer.getChildAt(1);
        assertEquals("tessaly", ((TextView) contact.findViewById(R.id.drawer_chat_title)).getText().toString());
        assertEquals(View.GONE, contact.findViewById(R.id.drawer_chat_unread).getVisibility());

        contact.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("tessaly", chat.user.getName());
        // The chat id arrives later than the user, so this waits for it before going back.
        assertTrue(settle(() -> chat.chatId != null));
        main.onBackPressed();
        // The list loads again: the new chat with tessaly, then the contact.
        assertTrue(settle(() -> drawer.getChildCount() == 3));
        // Choosing action_contact a second time on the same profile brings the drawer back to two
        // rows.
        shadowOf(profile.get()).clickMenuItem(R.id.action_contact);
        assertTrue(settle(() -> drawer.getChildCount() == 2));
        profile.pause().stop().destroy();
        controller.pause().stop().destroy();
    }
}
