/*
 * Bus event for a new chat message, with its type and whether it was already viewed.
 */
package valsarix.market.bus;

import valsarix.market.dao.Message;

public class OnNewMessageChatEvent {
    public String type;
    public Message message;
    public boolean isViewed;

    public OnNewMessageChatEvent(String type, Message message) {
        // Without an explicit flag, the message counts as not viewed.
        this(type, message, false);
    }

    public OnNewMessageChatEvent(String type, Message message, boolean isViewed) {
        this.type = type;
        this.message = message;
        this.isViewed = isViewed;
    }
}
