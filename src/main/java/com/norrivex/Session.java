/*
 * Immutable sign-in result kept by the mediator: the token sent with requests, an optional refresh
 * token, and a type that the header sign-in path sets to "header".
 */
package com.norrivex;

public class Session {

    public final String token;
    public final String refreshToken;
    public final String type;

    public Session(String token, String refreshToken, String type) {
        this.token = token;
        this.refreshToken = refreshToken;
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getType() {
        return type;
    }
}
