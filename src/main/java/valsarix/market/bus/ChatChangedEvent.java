/*
 * Bus event naming a chat that changed.
 */
package valsarix.market.bus;

import valsarix.market.dao.Chat;

public class ChatChangedEvent {
    public Chat chat;

    public ChatChangedEvent(Chat chat) {
        this.chat = chat;
    }
}
