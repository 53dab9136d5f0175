/*
 * Plain holder that Jackson fills from a chat JSON object, mapping snake-case keys onto public
 * fields and dropping unknown keys. Unlike the entities beside it, it has no DAO or table in the
 * schema.
 */
package valsarix.market.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat as the server lists it: its members and its messages, newest first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Chat {
    @JsonProperty("id")
    public String id;
    @JsonProperty("unread_count")
    public int unreadCount;
    @JsonProperty("users")
    public List<User> chatToUsers = new ArrayList<>();
    @JsonProperty("messages")
    public List<Message> chatToMessages = new ArrayList<>();

    public Chat() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public List<User> getChatToUsers() {
        return chatToUsers;
    }

    public void setChatToUsers(List<User> chatToUsers) {
        this.chatToUsers = chatToUsers;
    }

    public List<Message> getChatToMessages() {
        return chatToMessages;
    }

    public void setChatToMessages(List<Message> chatToMessages) {
        this.chatToMessages = chatToMessages;
    }
}
