/*
 * Feeds built RemoteMessages to AppFirebaseMessagingService under Robolectric and checks where
 * each push lands. While the app is inactive, chat pushes become one notification per chat, found
 * by IdUtils.stringToNumber("chat:" + id); the test inspects its inbox lines and fires its
 * actions. While the app is active, chat pushes go to the Otto bus instead, where this test counts
 * them in onNewMessage. Sign-in, chat lists and push tokens go through the test server and helpers
 * of MarketTestCase.
 */
package valsarix.market.gcm;

import android.app.Notification;
import android.app.NotificationManager;

import com.google.firebase.messaging.RemoteMessage;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import valsarix.market.App;
import valsarix.market.MarketTestCase;
import valsarix.market.R;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.OnNewMessageChatEvent;
import valsarix.market.components.services.OnlineKeeperService;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.AppWebSocket;
import valsarix.market.utils.IdUtils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class AppFirebaseMessagingServiceTest extends MarketTestCase {
    AppFirebaseMessagingService service;
    NotificationManager notifications;
    OnNewMessageChatEvent event;
    int events;

    @Before
    public void createService() {
        service = Robolectric.setupService(AppFirebaseMessagingService.class);
        notifications = app.getSystemService(NotificationManager.class);
        // Every test starts inactive, so pushes take the notification path unless a test sets
        // otherwise.
        App.setActive(false);
    }

    /**
     * Receives events only between BusProvider.register(this) and unregister, which only the
     * active-app test calls.
     */
    @Subscribe
    public void onNewMessage(OnNewMessageChatEvent event) {
        this.event = event;
        events++;
    }

    /**
     * Arguments alternate key, value. An odd count throws on pairs[i + 1].
     */
    void push(String... pairs) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        for (int i = 0; i < pairs.length; i += 2) builder.addData(pairs[i], pairs[i + 1]);
        service.onMessageReceived(builder.build());
    }

    Notification chatNotification() {
        return shadowOf(notifications).getNotification(IdUtils.stringToNumber("chat:ch-01"));
    }

    /**
     * Reads the lines an inbox-style notification stores under EXTRA_TEXT_LINES.
     */
    String inbox() {
        return Arrays.toString(chatNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
    }

    @Test
    public void chatPushWhileInactiveStacksFiveAndActionsReachServer() throws Exception {
        signIn("kestrel@mail.example", "kestrel-pass");
        for (int i = 1; i <= 6; i++) push("type", "chat", "id", "ch-01", "header", "marlow", "body", "m" + i);
        push("type", "order", "header", "Order closed", "body", "or-02");
        assertEquals(2, shadowOf(notifications).size());
        // Six chat pushes share one notification that keeps only the last five lines. The order
        // push adds the second notification.
        assertEquals("[m2, m3, m4, m5, m6]", inbox());
        assertEquals("ch-01", shadowOf(chatNotification().contentIntent).getSavedIntent().getStringExtra("id"));

        // The first action removes the chat notification and zeroes the server's unread count.
        // After it, m7 starts a new inbox with only itself.
        chatNotification().actions[0].actionIntent.send();
        assertTrue(settle(() -> shadowOf(notifications).size() == 1));
        int[] unread = {-1};
        AppRest.requestChats(chats -> unread[0] = chats.get(0).getUnreadCount(), error -> { });
        settle(() -> unread[0] >= 0);
        assertEquals(0, unread[0]);
        push("type", "chat", "id", "ch-01", "header", "marlow", "body", "m7");
        assertEquals("[m7]", inbox());

        List<String> sent = new CopyOnWriteArrayList<>();
        AppWebSocket.getInstance(app).register(message -> sent.add(message.getData().path("text").asText()));
        chatNotification().actions[1].actionIntent.send();
        // The second action only starts a service. Robolectric does not run started services, so
        // the test builds OnlineKeeperService from that intent and waits for the socket to send
        // the write_ingame text.
        settle(() -> shadowOf(app).peekNextStartedService() != null);
        ServiceController<OnlineKeeperService> keeper = Robolectric.buildService(OnlineKeeperService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertTrue(settle(() -> sent.contains(app.getString(R.string.write_ingame))));
        keeper.destroy();

        push("type", "chat", "id", "ch-01", "header", "marlow", "body", "m8");
        // A second chat gets its own notification. Its content intent and both actions carry
        // ch-02, not ch-01.
        push("type", "chat", "id", "ch-02", "header", "quill", "body", "q1");
        Notification other = shadowOf(notifications).getNotification(IdUtils.stringToNumber("chat:ch-02"));
        assertEquals("ch-02 ch-02 ch-02", shadowOf(other.contentIntent).getSavedIntent().getStringExtra("id") + " "
                + shadowOf(other.actions[0].actionIntent).getSavedIntent().getStringExtra("chat_id") + " "
                + shadowOf(other.actions[1].actionIntent).getSavedIntent().getStringExtra("chat_id"));
    }

    @Test
    public void chatPushWhileActiveGoesToBus() {
        App.setActive(true);
        BusProvider.register(this);
        // The gcm.n.* keys make this a notification-style push. The bus event carries the body
        // with its HTML tags stripped.
        push("type", "chat", "id", "ch-01", "gcm.n.e", "1", "gcm.n.body", "<b>Deal</b>");
        push("type", "order", "header", "Order closed");
        settle(() -> events > 0);
        BusProvider.unregister(this);
        // The order push while active gives neither a bus event nor a notification.
        assertEquals(1, events);
        assertEquals("ch-01", event.message.getChatId());
        assertEquals("Deal", event.message.getText());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void newTokenReachesServerOnlyWhenSignedIn() {
        // A token from before sign-in never reaches the server: only token-1 is recorded, with the
        // signed-in user.
        service.onNewToken("token-signed-out");
        signIn("kestrel@mail.example", "kestrel-pass");
        service.onNewToken("token-1");
        settle(() -> server.getPushTokens().size() > 0);
        assertEquals("[{\"user\":\"kestrel\",\"device\":\"android\",\"push_token\":\"token-1\"}]", server.getPushTokens().toString());
    }

    @Test
    public void gcmIntentServiceRunsInForeground() {
        // Creating GcmIntentService already posts a foreground notification.
        assertNotNull(shadowOf(Robolectric.buildIntentService(GcmIntentService.class).create().get()).getLastForegroundNotification());
    }
}
