/*
 * Holds one review as Jackson reads it from JSON. The public fields carry the JSON names, unknown
 * properties are skipped, and the nested sender is mapped as a full User. It has no parcel or
 * database form.
 */
package valsarix.market.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A review of a user: reputation 1 is a like, -1 a dislike.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Review {
    @JsonProperty("id")
    public String id;
    /**
     * Boxed, so it stays null when the JSON leaves it out.
     */
    @JsonProperty("reputation")
    public Integer reputation;
    @JsonProperty("text")
    public String text;
    @JsonProperty("sender")
    public User sender;

    public Review() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getReputation() {
        return reputation;
    }

    public void setReputation(Integer reputation) {
        this.reputation = reputation;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }
}
