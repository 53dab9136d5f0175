/*
 * Checks small model rules. InnerX splits a list into rows, UserHybrid turns chats into entries
 * ordered by unread count and then newest message, and Utils covers item images, user status
 * handling and the auto message for an order. The helpers build plain User and Chat objects with
 * only the fields these rules read.
 */
package valsarix.market.models;

import org.junit.Test;

import java.util.*;

import valsarix.market.MarketTestCase;
import valsarix.market.dao.*;

import static org.junit.Assert.*;

public class ModelRulesTest extends MarketTestCase {

    private static User user(String name, Integer status) {
        User user = new User();
        user.setId(name);
        user.setName(name);
        user.setStatus(status);
        return user;
    }

    /**
     * Each chat gets exactly one message, whose created time may be null.
     */
    private static Chat chat(int unread, Long created, User... users) {
        Chat chat = new Chat();
        chat.setUnreadCount(unread);
        chat.setChatToUsers(Arrays.asList(users));
        Message message = new Message();
        message.setCreated(created == null ? null : new Date(created));
        chat.setChatToMessages(Collections.singletonList(message));
        return chat;
    }

    @Test
    public void innerXRowsAndChatsByUnreadThenNewest() {
        // Rows of two, with the leftover element in a shorter last row.
        assertEquals("[[1, 2], [3, 4], [5]]", InnerX.create(Arrays.asList(1, 2, 3, 4, 5), 2).toString());
        User me = user("kestrel", 1), marlow = user("marlow", 2), quill = user("quill", 0);
        List<UserHybrid> chats = UserHybrid.asUserHybridList(Arrays.asList(chat(0, null, me, user("tessaly", 0)),
                chat(0, null, me, user("zed", 0)), chat(0, 1000L, me, quill), chat(0, 5000L, marlow, me, quill),
                chat(3, 10L, me, marlow)), me);
        StringBuilder titles = new StringBuilder();
        for (UserHybrid chat : chats) titles.append(chat.title).append('|');
        // The chat with 3 unread comes first, then the chats by message time (5000 before 1000),
        // then the undated ones. A title names the other users, joined with ", ", and never me.
        assertEquals("marlow|marlow, quill|quill|tessaly|zed|", titles.toString());
    }

    @Test
    public void utilsRules() {
        Item item = new Item("it-08");
        item.setName("keen_edge");
        item.setThumb("thumb.png");
        assertEquals("thumb.png", Utils.image(item));
        // The in-game status counts as online, and a null status does not.
        assertTrue(Utils.isUserOnline(user("a", Utils.INGAME_STATUS)) && !Utils.isUserOnline(user("a", null)));
        for (String status : new String[]{"online", "ingame", "invisible"})
            assertEquals(status, Utils.formatStatus(Utils.parseStatus(status)));
        // An unknown status text parses to offline.
        assertEquals(Utils.OFFLINE_STATUS, Utils.parseStatus("busy"));
        assertEquals("In game", Utils.getStatusText(user("a", Utils.INGAME_STATUS)).toString());
        // Away status and a null status both give empty text.
        assertEquals("", Utils.getStatusText(user("a", Utils.AWAY_STATUS)).toString());
        assertEquals("", Utils.getStatusUserName(user("a", null)).toString());

        Order order = new Order();
        order.setActionType("sell");
        order.setPrice(35.7f);
        order.setItem(item);
        order.setUser(user("marlow", 1));
        // The price 35.7 is shown as 35 and the underscore in the name becomes a space. A sell
        // order asks to buy, a buy order asks to sell, and the second argument is appended as is.
        assertEquals("marlow Hi! I want to buy: keen edge for 35 platinum.", Utils.createAutoMessage(order));
        order.setActionType("buy");
        assertEquals("marlow Hi! I want to sell: keen edge for 35 platinum. Thx", Utils.createAutoMessage(order, " Thx"));
    }
}
