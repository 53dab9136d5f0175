/*
 * Stand-in marketplace server. The app's real server can't be had here, so this small one answers the
 * paths and methods AppRest and AppWebSocket call, over HTTP and a WebSocket on 127.0.0.1 (OkHttp's
 * MockWebServer with this dispatcher). Its state starts from a data file (stubs/data/market.json) and
 * lives in memory; the calls change it. Replies are {"payload": ...} (POST /v1/im/chats: {"chat_id": ...}),
 * errors are 4xx with {"error": "..."}; the sign-in token travels in the "authorization" header.
 * Calls whose AppRest request reads nothing get 204 with no body. Its own calls: verify(name) confirms an
 * account (the game that confirms it is not here), issueToken(name) is what a web sign-in page would hand over.
 * Start: new MarketServer(in).start() gives http://127.0.0.1:PORT; getDomain(), getWebSocketUrl(), shutdown().
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Every HTTP request passes through dispatch, which holds the instance lock. The WebSocket
 * callbacks and the public calls take the same lock, so changes to the shared JsonNode maps and
 * the one nextId counter happen one at a time. route builds "METHOD path" without the query and
 * tries the patterns in turn through on. on leaves the URL-decoded captures in the shared groups
 * field, which the matching handler reads straight away. Handlers refuse a call by throwing Fail,
 * which becomes its status code; any other exception becomes a 400. Prices, charts and ducat
 * tables are worked out again from closed orders on every call.
 */
public class MarketServer {
    static final ObjectMapper MAPPER = new ObjectMapper();
    static final long MINUTE = TimeUnit.MINUTES.toMillis(1), HOUR = TimeUnit.HOURS.toMillis(1), DAY = TimeUnit.DAYS.toMillis(1);
    static final String SOCKET_PATH = "/socket";

    final MockWebServer server = new MockWebServer();
    final Map<String, ObjectNode> items = new LinkedHashMap<>();    // by name
    final Map<String, String> setOf = new HashMap<>();              // item name -> set root name
    final Map<String, ObjectNode> users = new LinkedHashMap<>();    // by name
    final Map<String, String> tokens = new HashMap<>();             // token -> user name
    final Map<String, ObjectNode> orders = new LinkedHashMap<>();   // by id
    final Map<String, ObjectNode> reviews = new LinkedHashMap<>();  // by id
    final Map<String, ObjectNode> chats = new LinkedHashMap<>();    // by id
    final Map<String, List<WebSocket>> sockets = new HashMap<>();   // user name -> open sockets
    final Map<String, byte[]> avatars = new HashMap<>();            // user name -> image
    final ArrayNode pushTokens = MAPPER.createArrayNode();
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    final InetAddress address = InetAddress.getLoopbackAddress();
    int nextId = 1000;

    public MarketServer(InputStream data) throws IOException {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        JsonNode root = MAPPER.readTree(data);
        for (JsonNode item : root.path("items")) items.put(item.path("name").asText(), (ObjectNode) item);
        for (JsonNode set : root.path("sets")) {
            setOf.put(set.path("root").asText(), set.path("root").asText());
            for (JsonNode part : set.path("parts")) setOf.put(part.asText(), set.path("root").asText());
        }
        for (JsonNode user : root.path("users")) users.put(user.path("name").asText(), (ObjectNode) user);
        for (JsonNode order : root.path("orders")) {
            ObjectNode o = ((ObjectNode) order).put("created", now - order.path("age_minutes").asLong() * MINUTE);
            orders.put(o.path("id").asText(), o.put("updated", o.path("created").asLong()));
        }
        for (JsonNode review : root.path("reviews"))
            reviews.put(review.path("id").asText(), ((ObjectNode) review).put("created", now - review.path("age_minutes").asLong() * MINUTE));
        for (JsonNode chat : root.path("chats")) {
            ObjectNode unread = ((ObjectNode) chat).putObject("unread");
            for (JsonNode m : chat.path("messages")) {
                ((ObjectNode) m).put("id", "m" + nextId++).put("created", now - m.path("age_minutes").asLong() * MINUTE);
                for (JsonNode member : chat.path("users"))
                    if (!member.asText().equals(m.path("from").asText())) unread.put(member.asText(), unread.path(member.asText()).asInt() + 1);
            }
            chats.put(chat.path("id").asText(), (ObjectNode) chat);
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return MarketServer.this.dispatch(request);
            }
        });
    }

    /** Starts on 127.0.0.1 and gives the base URL, e.g. http://127.0.0.1:40123 (the domain is its host:port). */
    public String start() throws IOException {
        server.start(address, 0);
        return "http://" + getDomain();
    }

    public String getDomain() {
        return address.getHostAddress() + ":" + server.getPort();
    }

    public String getWebSocketUrl() {
        return "ws://" + getDomain() + SOCKET_PATH;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** Confirms an account, as the game's check of the code would. */
    public synchronized void verify(String userName) {
        user(userName).put("verification", true);
    }

    /** A token for a user, as the web sign-in page hands it to the app (AppRest.redirect). */
    public synchronized String issueToken(String userName) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user(userName).path("name").asText());
        return token;
    }

    public synchronized ArrayNode getPushTokens() {
        return pushTokens.deepCopy();
    }

    // ---- HTTP ----

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    synchronized MockResponse dispatch(RecordedRequest request) {
        try {
            return route(request);
        } catch (Fail f) {
            return json(f.code, MAPPER.createObjectNode().put("error", f.getMessage()));
        } catch (IOException | RuntimeException e) {
            return json(400, MAPPER.createObjectNode().put("error", "Bad request: " + e.getMessage()));
        }
    }

    String[] groups;

    boolean on(String route, String pattern) {
        Matcher m = Pattern.compile(pattern).matcher(route);
        if (!m.matches()) return false;
        groups = new String[m.groupCount() + 1];
        for (int i = 1; i <= m.groupCount(); i++) {
            try {
                groups[i] = URLDecoder.decode(m.group(i), "UTF-8");
            } catch (IOException e) {
                throw new Fail(400, "Bad path");
            }
        }
        return true;
    }

    MockResponse route(RecordedRequest req) throws IOException {
        String path = req.getPath().split("\\?")[0];
        String r = req.getMethod() + " " + path;
        String contentType = String.valueOf(req.getHeader("Content-Type"));
        JsonNode body = req.getBodySize() > 0 && !contentType.startsWith("multipart") ? MAPPER.readTree(req.getBody().readUtf8()) : MAPPER.createObjectNode();
        ObjectNode me = signedIn(req);
        String platform = req.getHeader("Platform") == null ? "pc" : req.getHeader("Platform").toLowerCase();

        if (on(r, "GET " + SOCKET_PATH)) return socket(need(me));
        // account
        if (on(r, "POST /v1/auth/signin")) {
            ObjectNode user = byEmail(body.path("email").asText());
            if (user == null || !user.path("password").asText().equals(body.path("password").asText()))
                throw new Fail(400, "Wrong e-mail or password");
            return signedInReply(user);
        }
        if (on(r, "POST /v1/auth/registration")) {
            String email = body.path("email").asText(), password = body.path("password").asText();
            checkCredentials(email, password, body.path("password_second").asText(), null);
            String name = email.substring(0, email.indexOf('@')).replaceAll("[^A-Za-z0-9_]", "_");
            for (String base = name; users.containsKey(name); ) name = base + (nextId++);
            ObjectNode user = MAPPER.createObjectNode().put("id", "us-" + (nextId++)).put("name", name).put("email", email)
                    .put("password", password).put("platform", platform).put("locale", req.getHeader("Language") == null ? "en" : req.getHeader("Language"))
                    .put("verification", false).put("check_code", UUID.randomUUID().toString().substring(0, 6).toUpperCase()).put("status", 1);
            users.put(name, user);
            return signedInReply(user);
        }
        if (on(r, "GET /v1/auth/signout")) {
            // The token is a JWT: it holds until it expires, and signing out ends it on the device.
            need(me).put("status", 0).put("last_seen", System.currentTimeMillis());
            return done();
        }
        if (on(r, "POST /v1/auth/restore")) {
            ObjectNode user = byEmail(body.path("email").asText());
            if (user == null) throw new Fail(404, "No account with this e-mail");
            user.put("restore_code", UUID.randomUUID().toString());
            return done();
        }
        if (on(r, "POST /v1/settings/account/create_credentials")) {
            if (need(me).has("email")) throw new Fail(400, "The account already has an e-mail and password");
            checkCredentials(body.path("email").asText(), body.path("password").asText(), body.path("password_repeat").asText(), me);
            me.put("email", body.path("email").asText()).put("password", body.path("password").asText());
            return done();
        }
        if (on(r, "POST /v1/settings/account/change_password")) {
            if (!need(me).path("password").asText().equals(body.path("current_password").asText()))
                throw new Fail(400, "The current password is wrong");
            checkCredentials(me.path("email").asText(), body.path("new_password").asText(), body.path("new_password_second").asText(), me);
            me.put("password", body.path("new_password").asText());
            return done();
        }
        if (on(r, "PATCH /v1/settings/verification")) {
            need(me).put("platform", body.path("platform").asText(me.path("platform").asText()));
            if (body.hasNonNull("region")) me.put("locale", body.path("region").asText());
            return done();
        }
        if (on(r, "POST /v1/settings/notifications/push")) {
            removePushTokens(need(me));
            pushTokens.addObject().put("user", me.path("name").asText()).put("device", body.path("device").asText())
                    .put("push_token", body.path("subscription").path("push_token").asText());
            return done();
        }
        if (on(r, "DELETE /v1/settings/notifications/push")) {
            removePushTokens(need(me));
            return done();
        }
        if (on(r, "POST /v1/status")) {
            need(me).put("status", parseStatus(body.path("status").asText()));
            return done();
        }
        // profiles
        if (on(r, "GET /v1/profile")) return ok(userOut(need(me), true));
        if (on(r, "POST /v1/profile/customization/avatar")) {
            avatars.put(need(me).path("name").asText(), filePart(req));
            me.put("icon", "http://" + getDomain() + "/static/avatars/" + me.path("name").asText() + ".jpg?v=" + (nextId++));
            return ok(userOut(me, true));
        }
        if (on(r, "GET /static/avatars/([^/]+)\\.jpg")) {
            if (!avatars.containsKey(groups[1])) throw new Fail(404, "No avatar");
            return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new okio.Buffer().write(avatars.get(groups[1])));
        }
        if (on(r, "GET /v1/profile/([^/]+)/orders")) {
            ObjectNode user = user(groups[1]);
            return ok(sellBuy(find(o -> !closed(o) && owner(o, user)), "sell_orders", "buy_orders"));
        }
        if (on(r, "GET /v1/profile/([^/]+)/statistics")) {
            ObjectNode user = user(groups[1]);
            return ok(sellBuy(find(o -> closed(o) && owner(o, user)), "sold", "bought"));
        }
        if (on(r, "GET /v1/profile/([^/]+)/reviews")) {
            ObjectNode user = user(groups[1]);
            ArrayNode list = MAPPER.createArrayNode();
            List<ObjectNode> sorted = new ArrayList<>(reviews.values());
            sorted.sort(Comparator.comparingLong((ObjectNode o) -> o.path("created").asLong()).reversed());
            for (ObjectNode review : sorted) if (review.path("user").asText().equals(user.path("name").asText())) list.add(reviewOut(review));
            return ok(list);
        }
        if (on(r, "POST /v1/profile/([^/]+)/review")) {
            ObjectNode user = user(groups[1]);
            if (user == verified(me)) throw new Fail(400, "You can't review yourself");
            for (ObjectNode review : reviews.values())
                if (review.path("user").asText().equals(groups[1]) && review.path("sender").asText().equals(me.path("name").asText()))
                    throw new Fail(400, "You have already reviewed this user");
            ObjectNode review = MAPPER.createObjectNode().put("id", "re-" + (nextId++)).put("user", user.path("name").asText())
                    .put("sender", me.path("name").asText()).put("created", System.currentTimeMillis());
            reviews.put(review.path("id").asText(), fillReview(review, body));
            return ok(MAPPER.createObjectNode().set("own_review", reviewOut(review)));
        }
        if (on(r, "(PUT|DELETE) /v1/profile/([^/]+)/review/([^/]+)")) {
            ObjectNode review = reviews.get(groups[3]);
            if (review == null || !review.path("user").asText().equals(groups[2])) throw new Fail(404, "No such review");
            if (!review.path("sender").asText().equals(need(me).path("name").asText())) throw new Fail(403, "Not your review");
            if (groups[1].equals("DELETE")) {
                reviews.remove(groups[3]);
                return done();
            }
            return ok(MAPPER.createObjectNode().set("own_review", reviewOut(fillReview(review, body))));
        }
        if (on(r, "GET /v1/profile/([^/]+)")) return ok(userOut(user(groups[1]), user(groups[1]) == me));
        if (on(r, "POST /v1/users/like/([^/]+)")) return like(need(me), groups[1], true);
        if (on(r, "GET /v1/users/unlike/([^/]+)")) return like(need(me), groups[1], false);
        // my orders
        if (on(r, "POST /v1/profile/orders")) {
            ObjectNode order = MAPPER.createObjectNode().put("id", "or-" + (nextId++)).put("user", verified(me).path("name").asText())
                    .put("created", System.currentTimeMillis());
            ObjectNode item = itemById(body.path("item_id").asText());
            if (!"buy".equals(body.path("action_type").asText()) && !"sell".equals(body.path("action_type").asText()))
                throw new Fail(400, "The order must be to buy or to sell");
            order.put("item", item.path("name").asText()).put("action_type", body.path("action_type").asText())
                    .put("platform", body.path("platform").asText(me.path("platform").asText()));
            orders.put(order.path("id").asText(), fillOrder(order, body));
            return ok(MAPPER.createObjectNode().set("order", orderOut(order)));
        }
        if (on(r, "PUT /v1/profile/orders/close/([^/]+)")) {
            ObjectNode order = ownOrder(me, groups[1]);
            order.put("closed", true).put("updated", System.currentTimeMillis());
            return ok(MAPPER.createObjectNode().set("order", orderOut(order)));
        }
        if (on(r, "GET /v1/profile/orders/([^/]+)")) {
            ObjectNode order = orders.get(groups[1]);
            if (order == null || closed(order) && !owner(order, me)) throw new Fail(404, "No such order");
            return ok(orderOut(order));
        }
        if (on(r, "PUT /v1/profile/orders/([^/]+)")) {
            fillOrder(ownOrder(me, groups[1]), body);
            return done();
        }
        if (on(r, "DELETE /v1/profile/orders/([^/]+)")) {
            orders.remove(ownOrder(me, groups[1]).path("id").asText());
            return done();
        }
        // tracking
        if (on(r, "GET /v1/orders/tracked")) {
            ArrayNode list = MAPPER.createArrayNode();
            for (JsonNode id : need(me).path("tracked")) if (orders.containsKey(id.asText())) list.add(orderOut(orders.get(id.asText())));
            return ok(list);
        }
        if (on(r, "GET /v1/orders/(track|untrack)/([^/]+)")) {
            if (!orders.containsKey(groups[2])) throw new Fail(404, "No such order");
            ArrayNode tracked = need(me).has("tracked") ? (ArrayNode) me.get("tracked") : me.putArray("tracked");
            removeText(tracked, groups[2]);
            if (groups[1].equals("track")) tracked.add(groups[2]);
            return done();
        }
        // items and market figures
        if (on(r, "GET /v1/items")) {
            ArrayNode list = MAPPER.createArrayNode();
            for (ObjectNode item : items.values()) list.add(itemOut(item));
            return ok(list);
        }
        if (on(r, "GET /v1/items/([^/]+)/statistics")) {
            ObjectNode item = item(groups[1]);
            ObjectNode stat = MAPPER.createObjectNode();
            ObjectNode summary = summary(item, platform);
            if (summary != null) stat.set("statistic", summary);
            stat.set("hours_48", chart(item, platform, HOUR, 48));
            stat.set("days_90", chart(item, platform, DAY, 90));
            return ok(stat);
        }
        if (on(r, "GET /v1/items/([^/]+)/orders/top")) {
            ObjectNode item = item(groups[1]);
            List<ObjectNode> open = find(o -> !closed(o) && o.path("item").asText().equals(item.path("name").asText()) && platform.equals(o.path("platform").asText()));
            open.sort(Comparator.comparingDouble(o -> o.path("price").asDouble()));
            ObjectNode top = sellBuy(open, "sell_orders", "buy_orders");
            limit((ArrayNode) top.get("sell_orders"), 5, false);
            limit((ArrayNode) top.get("buy_orders"), 5, true);
            return ok(top);
        }
        if (on(r, "GET /v1/items/([^/]+)/orders")) {
            ObjectNode item = item(groups[1]);
            ArrayNode list = MAPPER.createArrayNode();
            for (ObjectNode o : find(o -> !closed(o) && o.path("item").asText().equals(item.path("name").asText()) && platform.equals(o.path("platform").asText())))
                list.add(orderOut(o));
            return ok(list);
        }
        if (on(r, "GET /v1/items/([^/]+)")) {
            ObjectNode item = item(groups[1]);
            ObjectNode info = MAPPER.createObjectNode();
            ObjectNode main = itemOut(item), summary = summary(item, platform);
            if (summary != null) main.set("statistic", summary);
            info.set("item", main);
            ArrayNode set = info.putArray("items_in_set");
            for (ObjectNode other : items.values())
                if (setOf.containsKey(item.path("name").asText()) && setOf.get(item.path("name").asText()).equals(setOf.get(other.path("name").asText())))
                    set.add(itemOut(other));
            return ok(info);
        }
        if (on(r, "GET /v1/most_recent")) {
            List<ObjectNode> open = find(o -> !closed(o) && platform.equals(o.path("platform").asText()));
            open.sort(Comparator.comparingLong((ObjectNode o) -> o.path("updated").asLong()).reversed());
            return ok(sellBuy(open.subList(0, Math.min(50, open.size())), "sell_orders", "buy_orders"));
        }
        if (on(r, "GET /v1/tools/ducats")) return ok(ducats(platform));
        // people and chats
        if (on(r, "GET /v1/contacts")) {
            List<String> names = new ArrayList<>();
            for (JsonNode name : need(me).path("contacts")) names.add(name.asText());
            for (ObjectNode chat : myChats(me))
                for (JsonNode name : chat.path("users")) if (!names.contains(name.asText()) && !name.asText().equals(me.path("name").asText())) names.add(name.asText());
            ArrayNode list = MAPPER.createArrayNode();
            for (String name : names) list.add(userOut(user(name), false));
            return ok(list);
        }
        if (on(r, "GET /v1/im/chats")) {
            ArrayNode list = MAPPER.createArrayNode();
            for (ObjectNode chat : myChats(need(me))) list.add(chatOut(chat, me));
            return ok(list);
        }
        if (on(r, "POST /v1/im/chats")) {
            ObjectNode other = userById(body.path("user_id").asText());
            if (other == verified(me)) throw new Fail(400, "You can't chat with yourself");
            for (ObjectNode chat : myChats(me))
                if (chat.path("users").size() == 2 && hasText(chat.path("users"), other.path("name").asText()))
                    return json(200, MAPPER.createObjectNode().put("chat_id", chat.path("id").asText()));
            ObjectNode chat = MAPPER.createObjectNode().put("id", "ch-" + (nextId++));
            chat.putArray("users").add(me.path("name").asText()).add(other.path("name").asText());
            chat.putArray("messages");
            chat.putObject("unread");
            chats.put(chat.path("id").asText(), chat);
            return json(200, MAPPER.createObjectNode().put("chat_id", chat.path("id").asText()));
        }
        if (on(r, "DELETE /v1/im/chats/([^/]+)")) {
            chats.remove(myChat(need(me), groups[1]).path("id").asText());
            return done();
        }
        if (on(r, "GET /v1/im/chats/([^/]+)")) {
            ObjectNode chat = myChat(need(me), groups[1]);
            ArrayNode list = MAPPER.createArrayNode();
            for (JsonNode message : chat.path("messages")) list.add(messageOut(chat, message));
            if (chat.path("unread").path(me.path("name").asText()).asInt() > 0) {
                ((ObjectNode) chat.get("unread")).put(me.path("name").asText(), 0);
                ObjectNode read = MAPPER.createObjectNode().put("chat_id", chat.path("id").asText()).put("user_id", me.path("id").asText());
                for (JsonNode member : chat.path("users"))
                    if (!member.asText().equals(me.path("name").asText())) push(member.asText(), "@WS/chats/MESSAGE_WAS_READ", read);
            }
            return ok(list);
        }
        throw new Fail(404, "No such path: " + r);
    }

    // ---- WebSocket ----

    MockResponse socket(ObjectNode me) {
        String name = me.path("name").asText();
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (MarketServer.this) {
                    sockets.computeIfAbsent(name, k -> new ArrayList<>()).add(webSocket);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                synchronized (MarketServer.this) {
                    try {
                        onSocketMessage(users.get(name), MAPPER.readTree(text));
                    } catch (IOException | RuntimeException e) {
                        // a frame it can't act on changes nothing
                    }
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                gone(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                gone(webSocket);
            }

            void gone(WebSocket webSocket) {
                synchronized (MarketServer.this) {
                    List<WebSocket> open = sockets.getOrDefault(name, new ArrayList<>());
                    open.remove(webSocket);
                    if (open.isEmpty() && users.get(name).path("status").asInt() != 3)
                        users.get(name).put("status", 0).put("last_seen", System.currentTimeMillis());
                }
            }
        });
    }

    void onSocketMessage(ObjectNode me, JsonNode frame) {
        JsonNode payload = frame.path("payload");
        switch (frame.path("type").asText()) {
            case "@WS/USER/SET_STATUS":
                me.put("status", parseStatus(payload.asText()));
                break;
            case "@WS/chats/SEND_MESSAGE":
                ObjectNode chat = myChat(me, payload.path("chat_id").asText());
                if (payload.path("message").asText().trim().isEmpty()) throw new Fail(400, "Empty message");
                ObjectNode message = ((ArrayNode) chat.get("messages")).addObject().put("id", "m" + (nextId++))
                        .put("from", me.path("name").asText()).put("text", payload.path("message").asText()).put("created", System.currentTimeMillis());
                ObjectNode out = messageOut(chat, message);
                push(me.path("name").asText(), "@WS/chats/MESSAGE_SENT", out);
                for (JsonNode member : chat.path("users")) {
                    if (member.asText().equals(me.path("name").asText())) continue;
                    ObjectNode unread = (ObjectNode) chat.get("unread");
                    unread.put(member.asText(), unread.path(member.asText()).asInt() + 1);
                    push(member.asText(), "@WS/chats/NEW_MESSAGE", out);
                }
                break;
            default:
                throw new Fail(400, "Unknown type " + frame.path("type").asText());
        }
    }

    void push(String userName, String type, JsonNode payload) {
        ObjectNode frame = MAPPER.createObjectNode().put("type", type);
        frame.set("payload", payload);
        for (WebSocket webSocket : sockets.getOrDefault(userName, Collections.emptyList())) webSocket.send(frame.toString());
    }

    // ---- state helpers ----

    String token(RecordedRequest req) {
        String header = String.valueOf(req.getHeader("authorization"));
        return header.startsWith("JWT ") ? header.substring(4) : header;
    }

    ObjectNode signedIn(RecordedRequest req) {
        String name = tokens.get(token(req));
        return name == null ? null : users.get(name);
    }

    static ObjectNode need(ObjectNode me) {
        if (me == null) throw new Fail(401, "Please sign in");
        return me;
    }

    static ObjectNode verified(ObjectNode me) {
        if (!need(me).path("verification").asBoolean()) throw new Fail(403, "Your account is not verified yet");
        return me;
    }

    MockResponse signedInReply(ObjectNode user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.path("name").asText());
        return ok(userOut(user, true)).setHeader("authorization", token);
    }

    void checkCredentials(String email, String password, String repeat, ObjectNode account) {
        if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new Fail(400, "Enter a valid e-mail");
        if (password.length() < 6) throw new Fail(400, "The password must have at least 6 characters");
        if (!password.equals(repeat)) throw new Fail(400, "The passwords do not match");
        ObjectNode owner = byEmail(email);
        if (owner != null && owner != account) throw new Fail(400, "This e-mail is already registered");
    }

    ObjectNode byEmail(String email) {
        for (ObjectNode user : users.values()) if (email.equalsIgnoreCase(user.path("email").asText())) return user;
        return null;
    }

    ObjectNode user(String name) {
        if (!users.containsKey(name)) throw new Fail(404, "No such user");
        return users.get(name);
    }

    ObjectNode userById(String id) {
        for (ObjectNode user : users.values()) if (user.path("id").asText().equals(id)) return user;
        throw new Fail(404, "No such user");
    }

    ObjectNode item(String name) {
        if (!items.containsKey(name)) throw new Fail(404, "No such item");
        return items.get(name);
    }

    ObjectNode itemById(String id) {
        for (ObjectNode item : items.values()) if (item.path("id").asText().equals(id)) return item;
        throw new Fail(400, "No such item");
    }

    static boolean closed(JsonNode order) {
        return order.path("closed").asBoolean();
    }

    static boolean owner(JsonNode order, ObjectNode user) {
        return user != null && order.path("user").asText().equals(user.path("name").asText());
    }

    interface Condition {
        boolean test(ObjectNode order);
    }

    List<ObjectNode> find(Condition condition) {
        List<ObjectNode> found = new ArrayList<>();
        for (ObjectNode order : orders.values()) if (condition.test(order)) found.add(order);
        return found;
    }

    ObjectNode ownOrder(ObjectNode me, String id) {
        ObjectNode order = orders.get(id);
        if (order == null) throw new Fail(404, "No such order");
        if (!owner(order, need(me))) throw new Fail(403, "Not your order");
        return order;
    }

    ObjectNode fillOrder(ObjectNode order, JsonNode body) {
        if (body.path("price").asDouble() <= 0 || body.path("quantity").asInt() <= 0)
            throw new Fail(400, "Price and quantity must be above zero");
        int maxRank = items.get(order.path("item").asText()).path("modMaxRank").asInt();
        if (body.hasNonNull("mod_rank") && (body.path("mod_rank").asInt() < 0 || body.path("mod_rank").asInt() > maxRank))
            throw new Fail(400, "The rank must lie between 0 and " + maxRank);
        order.put("price", body.path("price").asDouble()).put("quantity", body.path("quantity").asInt())
                .put("subtype", body.path("subtype").asText("")).put("updated", System.currentTimeMillis());
        if (body.hasNonNull("mod_rank")) order.put("mod_rank", body.path("mod_rank").asInt());
        else order.remove("mod_rank");
        return order;
    }

    ObjectNode fillReview(ObjectNode review, JsonNode body) {
        int reputation = body.path("reputation").asInt();
        if (reputation != 1 && reputation != -1) throw new Fail(400, "A review is a like or a dislike");
        return review.put("reputation", reputation).put("text", body.path("text").asText(""));
    }

    MockResponse like(ObjectNode me, String reviewId, boolean like) {
        ObjectNode review = reviews.get(reviewId);
        if (review == null) throw new Fail(404, "No such review");
        ArrayNode likes = review.has("likes") ? (ArrayNode) review.get("likes") : review.putArray("likes");
        removeText(likes, me.path("name").asText());
        if (like) likes.add(me.path("name").asText());
        return done();
    }

    List<ObjectNode> myChats(ObjectNode me) {
        List<ObjectNode> mine = new ArrayList<>();
        for (ObjectNode chat : chats.values()) if (hasText(chat.path("users"), need(me).path("name").asText())) mine.add(chat);
        return mine;
    }

    ObjectNode myChat(ObjectNode me, String id) {
        ObjectNode chat = chats.get(id);
        if (chat == null || !hasText(chat.path("users"), need(me).path("name").asText())) throw new Fail(404, "No such chat");
        return chat;
    }

    void removePushTokens(ObjectNode me) {
        for (int i = pushTokens.size() - 1; i >= 0; i--)
            if (pushTokens.get(i).path("user").asText().equals(me.path("name").asText())) pushTokens.remove(i);
    }

    static boolean hasText(JsonNode array, String text) {
        for (JsonNode node : array) if (node.asText().equals(text)) return true;
        return false;
    }

    static void removeText(ArrayNode array, String text) {
        for (int i = array.size() - 1; i >= 0; i--) if (array.get(i).asText().equals(text)) array.remove(i);
    }

    static void limit(ArrayNode array, int count, boolean fromEnd) {
        while (array.size() > count) array.remove(fromEnd ? 0 : array.size() - 1);
        if (fromEnd) {
            List<JsonNode> reversed = new ArrayList<>();
            array.forEach(reversed::add);
            Collections.reverse(reversed);
            array.removeAll().addAll(reversed);
        }
    }

    static int parseStatus(String status) {
        switch (status) {
            case "online": return 1;
            case "ingame": return 2;
            case "invisible": return 3;
            default: return 0;
        }
    }

    // ---- figures computed from the orders (closed orders are the deals) ----

    List<ObjectNode> deals(ObjectNode item, String platform, long from, long to) {
        List<ObjectNode> deals = find(o -> closed(o) && o.path("item").asText().equals(item.path("name").asText())
                && platform.equals(o.path("platform").asText()) && o.path("updated").asLong() >= from && o.path("updated").asLong() < to);
        deals.sort(Comparator.comparingLong(o -> o.path("updated").asLong()));
        return deals;
    }

    static double median(List<Double> values) {
        List<Double> sorted = new ArrayList<>(values);
        Collections.sort(sorted);
        int n = sorted.size();
        return n % 2 == 1 ? sorted.get(n / 2) : (sorted.get(n / 2 - 1) + sorted.get(n / 2)) / 2;
    }

    static List<Double> prices(List<ObjectNode> deals) {
        List<Double> prices = new ArrayList<>();
        for (ObjectNode deal : deals) prices.add(deal.path("price").asDouble());
        return prices;
    }

    static int volume(List<ObjectNode> deals) {
        int volume = 0;
        for (ObjectNode deal : deals) volume += deal.path("quantity").asInt();
        return volume;
    }

    /** Median, lowest and highest price and volume of the item's deals of the last 90 days, or null without deals. */
    ObjectNode summary(ObjectNode item, String platform) {
        long now = System.currentTimeMillis();
        List<ObjectNode> deals = deals(item, platform, now - 90 * DAY, now + 1);
        if (deals.isEmpty()) return null;
        List<Double> prices = prices(deals);
        return MAPPER.createObjectNode().put("item_id", item.path("id").asText()).put("price_median", median(prices))
                .put("lowest_price", Collections.min(prices)).put("highest_price", Collections.max(prices)).put("volume", volume(deals));
    }

    /** One row a period (hour or day) with deals, the last count periods, oldest first. */
    ArrayNode chart(ObjectNode item, String platform, long period, int count) {
        ArrayNode rows = MAPPER.createArrayNode();
        List<ObjectNode> window = new ArrayList<>();
        long first = (System.currentTimeMillis() / period - (count - 1)) * period;
        for (long start = first; start < first + count * period; start += period) {
            List<ObjectNode> deals = deals(item, platform, start, start + period);
            if (deals.isEmpty()) continue;
            List<Double> prices = prices(deals);
            double sum = 0;
            for (double price : prices) sum += price;
            ObjectNode row = MAPPER.createObjectNode().put("id", item.path("id").asText() + "-" + start).put("datetime", date(start))
                    .put("open_price", (int) Math.round(prices.get(0))).put("closed_price", (int) Math.round(prices.get(prices.size() - 1)))
                    .put("min_price", (int) Math.round(Collections.min(prices))).put("max_price", (int) Math.round(Collections.max(prices)))
                    .put("avg_price", sum / prices.size()).put("median", median(prices)).put("volume", volume(deals));
            window.add(row);
            if (window.size() > 7) window.remove(0);
            double avgSum = 0;
            int top = Integer.MIN_VALUE, bottom = Integer.MAX_VALUE;
            for (ObjectNode previous : window) {
                avgSum += previous.path("avg_price").asDouble();
                top = Math.max(top, previous.path("max_price").asInt());
                bottom = Math.min(bottom, previous.path("min_price").asInt());
            }
            rows.add(row.put("moving_avg", avgSum / window.size()).put("donch_top", top).put("donch_bot", bottom));
        }
        return rows;
    }

    /** Ducats per platinum of the items worth ducats, over the previous hour and day, best first. */
    ObjectNode ducats(String platform) {
        Map<Long, List<ObjectNode>> windows = new LinkedHashMap<>();
        for (long window : new long[]{HOUR, DAY, 7 * DAY}) {
            List<ObjectNode> rows = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (ObjectNode item : items.values()) {
                List<ObjectNode> deals = deals(item, platform, now - window, now + 1);
                int ducats = item.path("ducats").asInt(), volume = volume(deals);
                if (ducats <= 0 || deals.isEmpty()) continue;
                double platinum = 0;
                for (ObjectNode deal : deals) platinum += deal.path("price").asDouble() * deal.path("quantity").asInt();
                double plat = platinum / volume, perPlat = ducats / plat;
                rows.add(MAPPER.createObjectNode().put("id", item.path("id").asText() + "-" + window).put("item_id", item.path("id").asText())
                        .put("datetime", date(now)).put("volume", volume).put("ducats", ducats).put("plat", plat).put("duc_per_pla", perPlat)
                        .put("plat_worth", (int) Math.round(platinum)).put("ducats_total", ducats * volume).put("profit_index", perPlat * volume));
            }
            rows.sort(Comparator.comparingDouble((ObjectNode o) -> o.path("duc_per_pla").asDouble()).reversed());
            windows.put(window, rows);
        }
        ObjectNode payload = MAPPER.createObjectNode();
        for (long window : new long[]{HOUR, DAY}) {
            List<ObjectNode> rows = windows.get(window);
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).put("position_change_day", rank(windows.get(DAY), rows.get(i)) - i)
                        .put("position_change_week", rank(windows.get(7 * DAY), rows.get(i)) - i);
            }
            payload.putArray(window == HOUR ? "previous_hour" : "previous_day").addAll(new ArrayList<JsonNode>(rows));
        }
        return payload;
    }

    static int rank(List<ObjectNode> rows, ObjectNode row) {
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).path("item_id").equals(row.path("item_id"))) return i;
        return 0;
    }

    // ---- replies ----

    String date(long millis) {
        return dateFormat.format(new Date(millis));
    }

    static MockResponse json(int code, JsonNode body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /** The reply to a change the app reads nothing from: no body (a body would reach its listener as a String). */
    static MockResponse done() {
        return new MockResponse().setResponseCode(204);
    }

    static MockResponse ok(JsonNode payload) {
        ObjectNode reply = MAPPER.createObjectNode();
        reply.set("payload", payload);
        return json(200, reply);
    }

    ObjectNode userOut(ObjectNode user, boolean own) {
        int reputation = 0, ordersCount = 0;
        for (ObjectNode review : reviews.values()) if (review.path("user").equals(user.path("name"))) reputation += review.path("reputation").asInt();
        for (ObjectNode order : orders.values()) if (!closed(order) && owner(order, user)) ordersCount++;
        int status = user.path("status").asInt();
        ObjectNode out = MAPPER.createObjectNode().put("id", user.path("id").asText()).put("name", user.path("name").asText())
                .put("icon", user.path("icon").asText("")).put("locale", user.path("locale").asText("en"))
                .put("platform", user.path("platform").asText("pc")).put("status", status == 3 && !own ? 0 : status)
                .put("reputation", reputation).put("orders_count", ordersCount).put("verification", user.path("verification").asBoolean());
        if (user.has("last_seen")) out.put("last_seen", date(user.path("last_seen").asLong()));
        if (own) out.put("check_code", user.path("check_code").asText(""));
        return out;
    }

    ObjectNode itemOut(ObjectNode item) {
        ObjectNode out = item.deepCopy();
        out.remove("ducats");
        if (!out.has("modMaxRank")) out.put("modMaxRank", 0);   // the app reads it for every item (OrderCreateActivity)
        return out.put("setRoot", item.path("name").asText().equals(setOf.get(item.path("name").asText())));
    }

    ObjectNode orderOut(ObjectNode order) {
        ObjectNode item = items.get(order.path("item").asText()), user = users.get(order.path("user").asText());
        ObjectNode out = MAPPER.createObjectNode().put("id", order.path("id").asText()).put("price", order.path("price").asDouble())
                .put("quantity", order.path("quantity").asInt()).put("action_type", order.path("action_type").asText())
                .put("platform", order.path("platform").asText()).put("subtype", order.path("subtype").asText(""))
                .put("created", date(order.path("created").asLong())).put("updated", date(order.path("updated").asLong()))
                .put("item_id", item.path("id").asText()).put("user_id", user.path("id").asText()).put("closed", closed(order));
        if (order.has("mod_rank")) out.put("mod_rank", order.path("mod_rank").asInt());
        out.set("item", itemOut(item));
        out.set("user", userOut(user, false));
        return out;
    }

    ObjectNode sellBuy(List<ObjectNode> list, String sellKey, String buyKey) {
        ObjectNode out = MAPPER.createObjectNode();
        ArrayNode sell = out.putArray(sellKey), buy = out.putArray(buyKey);
        for (ObjectNode order : list) ("sell".equals(order.path("action_type").asText()) ? sell : buy).add(orderOut(order));
        return out;
    }

    ObjectNode reviewOut(ObjectNode review) {
        ObjectNode out = MAPPER.createObjectNode().put("id", review.path("id").asText()).put("reputation", review.path("reputation").asInt())
                .put("text", review.path("text").asText()).put("created", date(review.path("created").asLong()))
                .put("likes", review.path("likes").size());
        out.set("sender", userOut(users.get(review.path("sender").asText()), false));
        return out;
    }

    ObjectNode messageOut(ObjectNode chat, JsonNode message) {
        return MAPPER.createObjectNode().put("id", message.path("id").asText()).put("chat_id", chat.path("id").asText())
                .put("user_id", users.get(message.path("from").asText()).path("id").asText())
                .put("text", message.path("text").asText()).put("created", date(message.path("created").asLong()));
    }

    ObjectNode chatOut(ObjectNode chat, ObjectNode me) {
        ObjectNode out = MAPPER.createObjectNode().put("id", chat.path("id").asText())
                .put("unread_count", chat.path("unread").path(me.path("name").asText()).asInt());
        ArrayNode members = out.putArray("users"), messages = out.putArray("messages");
        for (JsonNode name : chat.path("users")) members.add(userOut(users.get(name.asText()), false));
        JsonNode all = chat.path("messages");
        if (all.size() > 0) messages.add(messageOut(chat, all.get(all.size() - 1)));
        return out;
    }

    static byte[] filePart(RecordedRequest req) {
        String contentType = String.valueOf(req.getHeader("Content-Type"));
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9);
        String raw = new String(req.getBody().readByteArray(), StandardCharsets.ISO_8859_1);
        int start = raw.indexOf("\r\n\r\n"), end = raw.lastIndexOf("\r\n--" + boundary);
        if (start < 0 || end < start) throw new Fail(400, "No image in the upload");
        return raw.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1);
    }
}
