/*
 * Plain holder that Jackson fills from a message JSON object, mapping snake-case keys such as
 * chat_id and user_id onto public fields and ignoring unknown keys. Like Chat, it has no DAO or
 * table in the schema.
 */
package valsarix.market.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * One chat message; userId is its sender.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message {
    @JsonProperty("id")
    public String id;
    @JsonProperty("chat_id")
    public String chatId;
    @JsonProperty("user_id")
    public String userId;
    @JsonProperty("text")
    public String text;
    /**
     * How the "created" value is parsed into a Date depends on the ObjectMapper's date settings,
     * not on this class.
     */
    @JsonProperty("created")
    public Date created;

    public Message() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
