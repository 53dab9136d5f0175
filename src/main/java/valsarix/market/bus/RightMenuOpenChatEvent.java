/*
 * Builder-style bus event for opening a chat in the right menu. Each setter returns this for
 * chaining.
 */
package valsarix.market.bus;

import valsarix.market.dao.Chat;
import valsarix.market.dao.Order;
import valsarix.market.dao.User;

public class RightMenuOpenChatEvent {
    public Chat chat;
    public User user;
    public Order order;
    public boolean addToBackStack;

    public RightMenuOpenChatEvent chat(Chat chat) {
        this.chat = chat;
        return this;
    }

    public RightMenuOpenChatEvent user(User user) {
        this.user = user;
        return this;
    }

    public RightMenuOpenChatEvent order(Order order) {
        this.order = order;
        // Overwrites any user set earlier with the order's user, so call user() after order() to
        // override it; order must be non-null.
        this.user = order.getUser();
        return this;
    }

    public RightMenuOpenChatEvent addToBackStack() {
        // Can only switch the flag on; it starts false.
        this.addToBackStack = true;
        return this;
    }
}
