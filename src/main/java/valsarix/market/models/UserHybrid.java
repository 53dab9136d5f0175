/*
 * Builds list rows that join a user, a display title, a chat and that chat's last message. One
 * factory wraps plain users, with the name as title and no chat. The other turns chats into rows
 * titled by the other participants and orders them with sortChats. Only chat rows can go through
 * sortChats, since it reads each row's chat.
 */
package valsarix.market.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import valsarix.market.dao.Chat;
import valsarix.market.dao.Message;
import valsarix.market.dao.User;

public class UserHybrid {
    public User user;
    public String title;
    public Chat chat;
    public Message lastMessage;

    public UserHybrid() {
    }

    public UserHybrid(User user) {
        this.user = user;
    }

    public static List<UserHybrid> asUserHybridList(List<User> items) {
        List<UserHybrid> userHybrids = new ArrayList<>(items.size());
        for (User item : items) {
            UserHybrid userHybrid = new UserHybrid(item);
            userHybrid.title = item.getName();
            userHybrids.add(userHybrid);
        }
        return userHybrids;
    }

    /**
     * Orders by unread count, highest first, then by last message date, newest first. A row with 3
     * unread precedes one with 1 whatever the dates. Every row needs a non-null chat.
     */
    public static void sortChats(List<UserHybrid> list) {
        Collections.sort(list, (lhs, rhs) -> {
            int compare = Integer.compare(rhs.chat.getUnreadCount(), lhs.chat.getUnreadCount());
            if (compare != 0)
                return compare;
            // Chats without a dated last message come last, and equal to each other.
            if (rhs.lastMessage == null || rhs.lastMessage.getCreated() == null)
                return lhs.lastMessage == null || lhs.lastMessage.getCreated() == null ? 0 : -1;
            if (lhs.lastMessage == null || lhs.lastMessage.getCreated() == null)
                return 1;

            return rhs.lastMessage.getCreated().compareTo(lhs.lastMessage.getCreated());
        });
    }

    /**
     * Participants whose name equals myUser's are left out; with myUser null all are kept. For
     * participants me, A and B the title is "A, B" and user is B, the last one kept.
     */
    public static List<UserHybrid> asUserHybridList(List<Chat> items, User myUser) {
        List<UserHybrid> userHybrids = new ArrayList<>(items.size());
        for (Chat item : items) {
            UserHybrid userHybrid = new UserHybrid();
            userHybrid.chat = item;

            StringBuilder stringBuilder = new StringBuilder();
            for (User user : item.getChatToUsers()) {
                if (myUser == null || !myUser.getName().equals(user.getName())) {
                    stringBuilder.append(user.getName());
                    stringBuilder.append(", ");
                    userHybrid.user = user;
                }
            }
            // Skipped when no other participant was appended, so title stays null.
            if (stringBuilder.length() > 2)
                userHybrid.title = stringBuilder.substring(0, stringBuilder.length() - 2);

            if (item.getChatToMessages() != null && !item.getChatToMessages().isEmpty())
                userHybrid.lastMessage = item.getChatToMessages().get(0);
            userHybrids.add(userHybrid);
        }
        sortChats(userHybrids);
        return userHybrids;
    }
}
