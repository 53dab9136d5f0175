/*
 * Holds the configuration shared by all requests, together with the signed-in session. The session
 * lives in a volatile field mirrored in private preferences, so it survives restarts; the
 * constructor reads it back. authKeys must be filled before signing in or out, because it maps the
 * role constants to the actual header names and the logout method. Without the request entry, no
 * token is sent. Sign-in and sign-out run through JsonRequest, so their listeners run on the main
 * thread after the session has already changed.
 */
package com.norrivex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Where the server is, the headers every request sends, and the session: the token taken from the
 * sign-in reply, kept in preferences and sent in the header that the auth keys name.
 */
public class SessionBehaviorMediator {

    public static final String PREFERENCES_NAME = "norrivex_session";
    public static final String TOKEN_KEY = "token";
    public static final String REFRESH_TOKEN_KEY = "refresh_token";
    public static final String TYPE_KEY = "type";

    /**
     * These constants are keys into urlEndpoints and authKeys, not the names sent on the wire.
     */
    public static final String LOGIN_URL_KEY = "login_url_key";
    public static final String LOGOUT_URL_KEY = "logout_url_key";
    public static final String REQUEST_TOKEN_HEADER_KEY = "User-Token";
    public static final String REPLY_TOKEN_HEADER_KEY = "token";
    public static final String REPLY_REFRESH_HEADER_KEY = "refresh";
    public static final String METHOD_LOGOUT_KEY = "method_logout_key";

    public final SharedPreferences preferences;
    /**
     * Insertion-ordered, so headers go out in the order they were added.
     */
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final Map<String, String> urlEndpoints = new HashMap<>();
    public final Map<String, String> authKeys = new HashMap<>();
    public volatile String scheme = "https://";
    public volatile String domain = "";
    public volatile Session session;

    public SessionBehaviorMediator(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        session = loadSession();
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String url(String path) {
        // Plain concatenation with no separator added; an unset domain leaves just the scheme and
        // the path.
        return scheme + domain + path;
    }

    public synchronized void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * The headers with the session's token in place of the stand-in one.
     */
    public synchronized Map<String, String> getHeaders() {
        // Copied under the lock, so callers never share or change the live map.
        Map<String, String> result = new LinkedHashMap<>(headers);
        String tokenHeader = authKeys.get(REQUEST_TOKEN_HEADER_KEY);
        // Putting the token under a name already in the map replaces that value but keeps its
        // place in the order.
        if (isSessionValid() && tokenHeader != null)
            result.put(tokenHeader, session.getToken());
        return result;
    }

    public synchronized SessionBehaviorMediator addUrlEndpoint(String key, String path) {
        urlEndpoints.put(key, path);
        return this;
    }

    public synchronized SessionBehaviorMediator addAuthKeys(String key, String value) {
        authKeys.put(key, value);
        return this;
    }

    public Request login(Map<String, String> params, Request.Listener<Session> listener,
                         Request.ErrorListener errorListener) {
        return login(url(urlEndpoints.get(LOGIN_URL_KEY)), params, listener, errorListener);
    }

    /**
     * Posts the params as JSON; the token comes from the reply header that the auth keys name.
     */
    public Request login(String url, Map<String, String> params, Request.Listener<Session> listener,
                         Request.ErrorListener errorListener) {
        RequestBody body = RequestBody.create(RestDecorator.MEDIA_TYPE_JSON, JsonRequest.MAPPER.valueToTree(params).toString());
        return new JsonRequest<Session>("POST", url, getHeaders(), body, null, listener, errorListener) {
            @Override
            protected Session parse(Response response, String body) throws IOException {
                // Runs on OkHttp's thread; the reply body is ignored, and the token must come in a
                // header.
                String token = response.header(authKeys.get(REPLY_TOKEN_HEADER_KEY));
                if (TextUtils.isEmpty(token))
                    throw new IOException("No token in the reply");
                String refreshKey = authKeys.get(REPLY_REFRESH_HEADER_KEY);
                // Stored before the listener is posted, so getSession() already returns the new
                // session when the listener runs.
                login(token, refreshKey == null ? null : response.header(refreshKey), "header");
                return session;
            }
        }.request();
    }

    public void login(String token, String refreshToken, String type) {
        session = new Session(token, refreshToken, type);
        // apply() writes in the background; the in-memory field is already set above.
        preferences.edit()
                .putString(TOKEN_KEY, token)
                .putString(REFRESH_TOKEN_KEY, refreshToken)
                .putString(TYPE_KEY, type)
                .apply();
    }

    public Session getSession() {
        return session;
    }

    public boolean isSessionValid() {
        // A single read of the volatile field, so a concurrent clear cannot null it between the
        // check and getToken.
        Session current = session;
        return current != null && !TextUtils.isEmpty(current.getToken());
    }

    /**
     * Takes up the saved session; the listener gets it, or null when there is none.
     */
    public void restore(Request.Listener<Session> listener, Request.ErrorListener errorListener) {
        // Runs on the calling thread and replaces any in-memory session with the saved one.
        session = loadSession();
        listener.onResponse(session);
    }

    /**
     * Calls the logout endpoint with the current token; the session is cleared when the call ends,
     * either way, so requests made meanwhile (unregistering the push token) still go as the user,
     * and a session begun meanwhile stays. The listener gets the session that ended.
     */
    public Request logout(final Request.Listener<Session> listener, final Request.ErrorListener errorListener) {
        final Session ended = session;
        JsonRequest<String> request = new JsonRequest<>(authKeys.get(METHOD_LOGOUT_KEY), url(urlEndpoints.get(LOGOUT_URL_KEY)),
                getHeaders(), null, null, response -> {
                    clearSession(ended);
                    listener.onResponse(ended);
                }, error -> {
                    clearSession(ended);
                    errorListener.onError(error);
                });
        return request.request();
    }

    public synchronized void clearSession(Session ended) {
        if (session != ended)
            return;
        session = null;
        // clear() empties the whole preferences file, not only the three session keys.
        preferences.edit().clear().apply();
    }

    public Session loadSession() {
        String token = preferences.getString(TOKEN_KEY, null);
        if (TextUtils.isEmpty(token))
            return null;
        // A saved token alone restores the session; the refresh token and the type may come back
        // null.
        return new Session(token, preferences.getString(REFRESH_TOKEN_KEY, null), preferences.getString(TYPE_KEY, null));
    }
}
