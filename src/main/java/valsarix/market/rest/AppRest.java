/*
 * Static gateway between the app and the marketplace REST API. initialize builds one shared
 * SessionBehaviorMediator with scheme, domain, default headers, auth endpoints and auth keys, then
 * wraps it in a RestDecorator. Almost every request method fills a path constant with an id or
 * name, pairs it with a parser and the caller's listeners, and calls request() on what the
 * decorator creates. The two volatile statics and the mediator's headers are shared by every call:
 * sign-in and password methods set DeviceKey, the locale and platform methods overwrite their
 * headers, and logout puts the placeholder authorization value back. initialize, or
 * getBehaviorMediator, must run before anything else, because most methods dereference
 * behaviorMediator or restDecorator without a null check.
 */
package valsarix.market.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.norrivex.ApiHelper;
import com.norrivex.JsonRequest;
import com.norrivex.Request;
import com.norrivex.RestDecorator;
import com.norrivex.Session;
import com.norrivex.SessionBehaviorMediator;
import com.norrivex.parsers.ArrayModelParser;
import com.norrivex.utils.ApiUtils;
import com.facebook.login.LoginManager;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.scottyab.aescrypt.AESCrypt;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import valsarix.market.App;
import valsarix.market.AppDataManager;
import valsarix.market.BillingManager;
import valsarix.market.DaoHelper;
import valsarix.market.analytics.GoogleAnalyticsHelper;
import valsarix.market.bus.AuthorizationEvent;
import valsarix.market.bus.BusProvider;
import valsarix.market.components.services.OnlineKeeperService;
import valsarix.market.dao.Chat;
import valsarix.market.dao.DucatStat;
import valsarix.market.dao.Item;
import valsarix.market.dao.ItemDao;
import valsarix.market.dao.Message;
import valsarix.market.dao.Order;
import valsarix.market.dao.Review;
import valsarix.market.dao.User;
import valsarix.market.models.DucatsStatWrapper;
import valsarix.market.models.ItemInfoWrapper;
import valsarix.market.models.ItemStatWrapper;
import valsarix.market.models.OrdersSellBuyWrapper;
import valsarix.market.models.Utils;
import valsarix.market.rest.composers.OrderComposer;
import valsarix.market.rest.composers.ReviewComposer;
import valsarix.market.rest.parsers.BaseParser;
import valsarix.market.rest.parsers.ChatArrayParser;
import valsarix.market.rest.parsers.DucatArrayParser;
import valsarix.market.rest.parsers.ItemArrayParser;
import valsarix.market.rest.parsers.ItemInfoParser;
import valsarix.market.rest.parsers.MessageArrayParser;
import valsarix.market.rest.parsers.OrderArrayParser;
import valsarix.market.rest.parsers.OrderCreatedParser;
import valsarix.market.rest.parsers.OrderParser;
import valsarix.market.rest.parsers.OrdersBuySellParser;
import valsarix.market.rest.parsers.OrdersStatisticsParser;
import valsarix.market.rest.parsers.ProfileParser;
import valsarix.market.rest.parsers.ReviewArrayParser;
import valsarix.market.rest.parsers.ReviewParser;
import valsarix.market.rest.parsers.StatisticParser;
import valsarix.market.utils.LocaleManager;
import valsarix.market.utils.RunAndDrive;

/**
 * Only static members are used. requestItems and requestOrdersRecent call the inherited
 * ApiHelper.request directly; all other requests go through restDecorator.
 */
public class AppRest extends ApiHelper {

    public static final String CONTACTS_URL = "/v1/contacts";
    public static final String CHATS_URL = "/v1/im/chats";
    /**
     * The trailing slash lets a chat id be appended directly, so chat "42" is requested at
     * MESSAGES_URL + "42".
     */
    public static final String MESSAGES_URL = "/v1/im/chats/";

    public static final String ITEMS_URL = "/v1/items";

    /**
     * The %s is filled by String.format, so slug "abc" gives "/v1/items/abc/statistics".
     */
    public static final String ITEMS_STAT_URL = "/v1/items/%s/statistics";
    public static final String ITEMS_INFO_URL = "/v1/items/";
    public static final String ORDERS_TOP_BY_ITEM_URL = "/v1/items/%s/orders/top";
    public static final String ORDERS_BY_ITEM_URL = "/v1/items/%s/orders";
    /**
     * ORDERS_BY_USER_URL and ORDERS_MY_URL share one pattern and are both filled with a user name,
     * so one user's orders and the caller's own orders come from the same kind of path.
     */
    public static final String ORDERS_BY_USER_URL = "/v1/profile/%s/orders";
    public static final String ORDERS_RECENT_URL = "/v1/most_recent";
    public static final String ORDERS_MY_URL = "/v1/profile/%s/orders";
    public static final String ORDERS_STATISTICS_URL = "/v1/profile/%s/statistics";

    public static final String ORDERS_URL = "/v1/profile/orders";
    public static final String ORDERS_TRACKED_URL = "/v1/orders/tracked";

    /**
     * These paths end in a slash and the order id is concatenated right after it, with no
     * encoding.
     */
    public static final String ORDERS_TRACK_URL = "/v1/orders/track/";
    public static final String ORDERS_UNTRACK_URL = "/v1/orders/untrack/";
    public static final String ORDERS_CLOSE_URL = "/v1/profile/orders/close/";

    public static final String DUCATS_PER_PLAT_URL = "/v1/tools/ducats";

    public static final String USER_SEND_REVIEW_URL = "/v1/profile/%s/review";
    public static final String USER_LIKE_URL = "/v1/users/like/";
    public static final String USER_UNLIKE_URL = "/v1/users/unlike/";
    public static final String USER_REVIEWS_URL = "/v1/profile/%s/reviews";
    public static final String USER_ME_URL = "/v1/profile";
    public static final String USER_URL = "/v1/profile/";
    public static final String USER_UPLOAD_AVA_URL = "/v1/profile/customization/avatar";

    public static final String LOGIN_URL = "/v1/auth/signin";
    public static final String REFRESH_TOKEN_URL = "/v1/auth/refreshtoken/";
    public static final String LOGIN_SOCIAL_URL = "/v1/auth/login/social";
    public static final String LOGOUT_URL = "/v1/auth/signout";
    public static final String RESTORE_URL = "/v1/auth/restore";
    public static final String REGISTRATION_URL = "/v1/auth/registration";
    public static final String CREATE_CREDENTIALS_URL = "/v1/settings/account/create_credentials";
    public static final String CHANGE_PASSWORD_URL = "/v1/settings/account/change_password";

    public static final String PUSH_REGISTRATION_URL = "/v1/settings/notifications/push";

    public static final String STATUS_URL = "/v1/status";
    public static final String SETTINGS_VERIFICATION_URL = "/v1/settings/verification";
    public static final String SOCIAL_NETWORK_TYPE = "social";
    public static final String SOCIAL_NETWORK_TYPE_STEAM = "steam";
    public static final String SOCIAL_NETWORK_TYPE_FACEBOOK = "facebook";

    public static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    /**
     * This constant is not final, so other code can reassign it at run time.
     */
    public static String WSOCKETS_CONNECT_URL = "wss://tradehub.example/socket";

    public static final String WS_MESSAGE_SENT = "@WS/chats/MESSAGE_SENT";
    public static final String WS_MESSAGE_WAS_READ = "@WS/chats/MESSAGE_WAS_READ";
    public static final String WS_NEW_MESSAGE = "@WS/chats/NEW_MESSAGE";

    public static final String LOGIN_EMAILS_KEY = "emails";
    public static final String LOGIN_PHONE_KEY = "phone";
    public static final String LOGIN_DATA_KEY = "data";
    public static final int LIST_LIMIT = 50;

    public static final String MAIN_DOMAIN = "tradehub.example";
    public static final String API_DOMAIN = "api.tradehub.example";
    public static final String API_VERSION = "v1";
    public static final String SCHEME = "https://";

    /**
     * Serves as the header name for the token, as the target of the auth-key mappings in
     * initialize, and, lowercased, as the query-parameter name that redirect(Uri) reads.
     */
    public static final String ACCESS_TOKEN_KEY = "authorization";

    /**
     * Evaluated once, when the class loads, and used as the AES key for every device key that
     * createDeviceKey produces.
     */
    public static final String encryptionKey = RunAndDrive.run();

    /**
     * This field is null until initialize runs. isUserAuthorized is the only method here that
     * tolerates that; the rest throw if it is still null.
     */
    public static volatile SessionBehaviorMediator behaviorMediator;

    public static String STEAM_AUTH_URL = "https://tradehub.example/auth/steam?auth_type=app";
    public static String XBOX_AUTH_URL = "https://tradehub.example/auth/xbox?auth_type=app";
    public static String PS_AUTH_URL = "https://auth.api.sonyentertainmentnetwork.com/2.0/oauth/authorize?response_type=code&client_id=YOUR_PSN_CLIENT_ID&redirect_uri=https%3A%2F%2Fwww.valsarix.com%2FbuildPS4User&scope=psn%3As2s";

    /**
     * Shared Jackson mapper. The static block below gives it DATE_FORMAT, so it formats and parses
     * Date fields with that pattern.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * This single formatter is reused by OBJECT_MAPPER and by the long-input branch of parseDate.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSZZZZZ");

    public volatile static RestDecorator restDecorator;

    static {
        // Runs once at class load, before any code can use OBJECT_MAPPER.
        OBJECT_MAPPER.setDateFormat(DATE_FORMAT);
    }

    /**
     * Asks the mediator to end the server session. The success and error callbacks both call
     * performLogout, so local sign-out always happens, even if the server call fails.
     * AppDataManager.logout runs immediately, without waiting for either callback.
     */
    public static void logout(final boolean isForced) {
        behaviorMediator.logout(
                session -> performLogout(isForced),
                error -> performLogout(isForced)
        );
        AppDataManager.logout();
    }

    /**
     * Non-forced logout. The false value travels on to the AuthorizationEvent.
     */
    public static void logout() {
        logout(false);
    }

    /**
     * Clears local auth state. The authorization header goes back to the same "jwt" placeholder
     * that initialize sets, the Facebook SDK session ends, subscribers receive an
     * AuthorizationEvent(false, isForced), and the online status is set to offline.
     */
    public static void performLogout(final boolean isForced) {
        behaviorMediator.addHeader(ACCESS_TOKEN_KEY, "jwt");
        LoginManager.getInstance().logOut();
        BusProvider.post(new AuthorizationEvent(false, isForced));
        OnlineKeeperService.changeStatus(App.getContext(), Utils.OFFLINE_STATUS);
    }

    /**
     * Email sign-in. A fresh device key is placed on the shared mediator as the DeviceKey header
     * and kept in a local variable for error reporting. The request parameters are the common
     * device and version fields plus email, password and auth_type "header". Successful sessions
     * go straight to successListener. Errors are wrapped so that they are reported before being
     * forwarded.
     */
    public static Request login(final String username, final String password, final Request.Listener<Session> successListener,
                                final Request.ErrorListener errorListener) {
        final String deviceKey = createDeviceKey();
        behaviorMediator.addHeader("DeviceKey", deviceKey);
        final Map<String, String> params = getCommonParams();
        params.put("email", username);
        params.put("password", password);
        params.put("auth_type", "header");
        return behaviorMediator.login(params, successListener,
                error -> {
                    // On failure, an analytics error is built from the code, message, device key,
                    // current UTC time and the device's time-zone display name. The error is then
                    // passed to errorListener, which may be null.
                    SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String currentDateTime = utcFormat.format(Calendar.getInstance().getTime());
                    GoogleAnalyticsHelper.sendError("auth",
                            error.getCode() + ": " + error.getMessage() + " | " +  deviceKey + " | " + currentDateTime + " | " + TimeZone.getDefault().getDisplayName(),
                            System.currentTimeMillis());
                    if (errorListener != null)
                        errorListener.onError(error);
                });
    }

    /**
     * Same flow as login, but the request targets REGISTRATION_URL and sends the password twice,
     * as password and password_second. Nothing is sent to analytics, and errorListener is passed
     * through without a null check.
     */
    public static Request registration(final String username, final String password, final Request.Listener<Session> successListener,
                                final Request.ErrorListener errorListener) {
        behaviorMediator.addHeader("DeviceKey", createDeviceKey());
        final Map<String, String> params = getCommonParams();
        params.put("email", username);
        params.put("password", password);
        params.put("password_second", password);
        params.put("auth_type", "header");
        return behaviorMediator.login(behaviorMediator.url(REGISTRATION_URL), params, successListener, errorListener);
    }

    /**
     * Social sign-in. The network type is sent under the "social" key and the provider token under
     * "data", through the mediator's login at LOGIN_SOCIAL_URL.
     */
    public static Request loginSocial(final String networkType, final String token,
                                      final Request.Listener<Session> successListener,
                                      final Request.ErrorListener errorListener) {
        behaviorMediator.addHeader("DeviceKey", createDeviceKey());
        final Map<String, String> params = getCommonParams();
        params.put(SOCIAL_NETWORK_TYPE, networkType);
        params.put(LOGIN_DATA_KEY, token);
        return behaviorMediator.login(behaviorMediator.url(LOGIN_SOCIAL_URL), params, successListener, errorListener);
    }

    /**
     * Completes sign-in from a token handed back outside the normal login call, without any
     * network request. For jwt "abc", the string "JWT abc" is passed twice to the mediator, and
     * successListener is called synchronously with the mediator's session. A null or empty jwt
     * reports "Authorization failed" to errorListener instead.
     */
    public static void redirect(String jwt, final Request.Listener<Session> successListener,
                                final Request.ErrorListener errorListener) {
        if (!TextUtils.isEmpty(jwt)) {
            String token = "JWT " + jwt;
            behaviorMediator.login(token, token, "jwt");
            successListener.onResponse(behaviorMediator.getSession());
        } else {
            errorListener.onError(new com.norrivex.Error("Authorization failed"));
        }
    }

    public static void redirect(Uri uri, final Request.Listener<Session> successListener,
                                final Request.ErrorListener errorListener) {
        // Reads the query parameter named by the lowercased ACCESS_TOKEN_KEY. A URI without that
        // parameter yields null and takes the error branch of the string overload.
        redirect(uri.getQueryParameter(ACCESS_TOKEN_KEY.toLowerCase()), successListener, errorListener);
    }

    /**
     * App start-up refresh. It creates the mediator if needed and restores the saved session. Only
     * after a successful restore, and only when signed in, does it load the profile. Item sync and
     * the billing update start immediately and do not wait for the restore.
     */
    public static void updateInitialData(final Context context) {
        getBehaviorMediator(context).restore(session -> {
            if (isUserAuthorized())
                AppDataManager.loadMyProfile(user -> {
                    // A missing profile, an empty id or the literal id "None" means the restored
                    // session has no real user, so a forced logout follows.
                    if (user == null || TextUtils.isEmpty(user.getId()) || "None".equals(user.getId())){
                        logout(true);
                    }
                });
        }, new BaseErrorListener());
        AppDataManager.syncItems();
        BillingManager.getInstance(context).update();
    }

    // Device key: the current UTC time encrypted with the app key, empty on failure.
    public static String createDeviceKey() {
        // A new formatter is built on each call, with an explicit UTC zone, so the encrypted time
        // does not depend on the device's zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String currentDateTime = sdf.format(Calendar.getInstance().getTime());
        // Stays empty if encryption throws. Callers still send this value as the DeviceKey header.
        String encrypted = "";
        try {
            encrypted = AESCrypt.encrypt(encryptionKey, currentDateTime);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    /**
     * Builds asset links on the main site domain, not the API domain. For example, "img/a.png"
     * becomes SCHEME + MAIN_DOMAIN + "/static/assets/img/a.png". A null or empty path returns "".
     */
    public static String formatAssetsUrl(final String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        } else {
            return SCHEME + MAIN_DOMAIN + "/static/assets/" + path;
        }
    }


    /**
     * The username is concatenated after USER_URL's trailing slash without encoding, and the
     * response is parsed into a User by ProfileParser.
     */
    public static void requestUser(final String username, final Request.Listener<User> listener, final Request.ErrorListener errorListener) {
        restDecorator.create(USER_URL + username, new ProfileParser(), listener, errorListener).request();
    }

    /**
     * Same parser as requestUser, but the path has no name, so the server resolves the user from
     * the session headers.
     */
    public static void requestMe(final Request.Listener<User> listener, final Request.ErrorListener errorListener) {
        restDecorator.create(USER_ME_URL, new ProfileParser(), listener, errorListener).request();
    }

    public static void requestUserReviews(final String username, final Request.Listener<List<Review>> listener, final Request.ErrorListener errorListener) {
        restDecorator.create(String.format(USER_REVIEWS_URL, username), new ReviewArrayParser(), listener, errorListener).request();
    }

    /**
     * POSTs the JSON body {"status": statusOnline}. No parser is given, so the listener is
     * untyped.
     */
    public static void requestStatus(final String statusOnline, final Request.Listener listener, final Request.ErrorListener errorListener) {
        restDecorator.create("POST", STATUS_URL, ApiUtils.toJsonObject("status", statusOnline).toString(), null, listener, errorListener).request();
    }

    /**
     * Like sends a POST with {"text": text}. Unlike uses the short create overload with a null
     * parser, so its HTTP method is the decorator's default.
     */
    public static void requestUserLike(final String commentId, final String text, final Request.Listener listener, final Request.ErrorListener errorListener) {
        restDecorator.create("POST", USER_LIKE_URL + commentId, ApiUtils.toJsonObject("text", text).toString(), null, listener, errorListener).request();
    }

    public static void requestUserUnlike(final String commentId, final Request.Listener listener, final Request.ErrorListener errorListener) {
        restDecorator.create(USER_UNLIKE_URL + commentId, null, listener, errorListener).request();
    }

    public static void requestContacts(final Request.Listener<List<User>> listener, final Request.ErrorListener errorListener) {
        restDecorator.create(CONTACTS_URL, new ArrayModelParser(User.class), listener, errorListener).request();
    }

    public static void requestDucatsPerPlat(final Request.Listener<DucatsStatWrapper> listener, final Request.ErrorListener errorListener) {
        // Anonymous DucatArrayParser that, after the normal parse, attaches a locally stored Item
        // to every stat.
        restDecorator.create(DUCATS_PER_PLAT_URL, new DucatArrayParser() {
            @Override
            public DucatsStatWrapper parse(final JsonNode rootNode) {
                DucatsStatWrapper wrapper = super.parse(rootNode);
                // The Set removes repeated item ids, so the IN query lists each id only once.
                Set<String> ids = new HashSet<>();
                for (DucatStat stat : wrapper.all()){
                    ids.add(stat.itemId);
                }
                // A new DAO session is opened on every parse, and a single query fetches all
                // matching items from the local database.
                List<Item> items = DaoHelper.newSession().getItemDao().queryBuilder().where(ItemDao.Properties.Id.in(ids)).list();
                Map<String, Item> map = new HashMap<>();
                for (Item item : items){
                    map.put(item.getId(), item);
                }
                // A stat whose item id is not in the local database gets a null item, because
                // map.get returns null for it.
                for (DucatStat stat : wrapper.all()){
                    stat.item = map.get(stat.itemId);
                }
                return wrapper;
            }
        }, listener, errorListener).request();
    }

    public static void requestChats(final Request.Listener<List<Chat>> listener, final Request.ErrorListener errorListener) {
        restDecorator.create(CHATS_URL, new ChatArrayParser(), listener, errorListener).request();
    }

    public static void requestChatDelete(String chatId, Request.Listener<List<Chat>> listener, final Request.ErrorListener errorListener) {
        // DELETE on the chat's path with no body and no parser.
        restDecorator.create("DELETE", CHATS_URL + "/" + chatId, null, null, listener, errorListener).request();
    }

    public static void requestOrdersMy(final Request.Listener<OrdersSellBuyWrapper> listener, final Request.ErrorListener errorListener) {
        // When nobody is signed in, no request is made and neither listener is called. When signed
        // in, the path uses the stored user's name.
        if (isUserAuthorized())
            restDecorator.create(String.format(ORDERS_MY_URL, AppDataManager.getMyUser().getName()), new OrdersBuySellParser(), listener, errorListener).request();
    }

    public static void requestMessages(final String chatId, final Request.Listener<List<Message>> listener, final Request.ErrorListener errorListener) {
        restDecorator.create(MESSAGES_URL + chatId, new MessageArrayParser(), listener, errorListener).request();
    }

    public static void requestUploadAva(final File avaInFile, final Request.Listener<User> listener, final Request.ErrorListener errorListener) {
        final byte[] bytes = readFileBytes(avaInFile);
        if (bytes == null) {
            errorListener.onError(new com.norrivex.Error("Can't read " + avaInFile));
            return;
        }
        final RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"" + avaInFile.getName() + "\"; filename=\"" + avaInFile.getName() + "\";"),
                        RequestBody.create(MEDIA_TYPE_JPEG, bytes)
                )
                .build();
        // The request is assembled by hand as a JsonRequest with the mediator's URL and current
        // headers, then passed to the decorator overload that takes a ready request, so the
        // response is still parsed by ProfileParser.
        restDecorator.create(new JsonRequest<>("POST", behaviorMediator.url(USER_UPLOAD_AVA_URL), behaviorMediator.getHeaders(), requestBody, new ProfileParser(), listener, errorListener)).request();
    }

    /**
     * Sizes the buffer from file.length() cast to int and fills it with one read call. A missing
     * file or an IOException returns null, which requestUploadAva turns into an error. An empty
     * file returns a zero-length array.
     */
    public static byte[] readFileBytes(final File file){
        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bytes;
    }

    public static void requestItems(final Request.Listener<List<Item>> listener, final Request.ErrorListener errorListener) {
        // Goes through the inherited ApiHelper.request with the URL and headers read from the
        // mediator at call time, rather than through restDecorator.
        request(new JsonRequest<>(behaviorMediator.url(ITEMS_URL), behaviorMediator.getHeaders(), new ItemArrayParser(), listener, errorListener));

    }

    public static void requestItemStat(final String itemSlug, final Request.Listener<ItemStatWrapper> listener, final Request.ErrorListener errorListener) {
        restDecorator.create(String.format(ITEMS_STAT_URL, itemSlug), new StatisticParser(), listener, errorListener).request();
    }

    public static void requestItemInfo(final String itemId, final Request.Listener<ItemInfoWrapper> listener, final Request.ErrorListener errorListener) {
        // The item id is appended after ITEMS_INFO_URL's trailing slash.
        restDecorator.create(ITEMS_INFO_URL + itemId, new ItemInfoParser(), listener, errorListener).request();
    }

    public static void requestOrdersRecent(final Request.Listener<OrdersSellBuyWrapper> listener, final Request.ErrorListener errorListener) {
        // Also uses ApiHelper.request. The OrderParser override flags every parsed order with
        // setIsRecent(true), so recent orders can be told apart from other orders later.
        request(new JsonRequest<>(behaviorMediator.url(ORDERS_RECENT_URL), behaviorMediator.getHeaders(),
                new OrdersBuySellParser(new OrderParser() {
                    @Override
                    public Order parse(JsonNode node) {
                        Order order = super.parse(node);
                        order.setIsRecent(true);
                        return order;
                    }
                }), listener, errorListener));
    }

    public static void requestOrders(final Item item, final Request.Listener<List<Order>> listener, final Request.ErrorListener errorListener) {
        // The item's name fills the path, and each parsed order gets the same Item object
        // attached, so callers receive orders already linked to their item.
        restDecorator.create(String.format(ORDERS_BY_ITEM_URL, item.getName()), new OrderArrayParser(new OrderParser() {
            @Override
            public Order parse(JsonNode node) {
                Order order = super.parse(node);
                order.setItem(item);
                return order;
            }
        }), listener, errorListener).request();
    }

    public static void requestOrdersTop(final Item item, final Request.Listener<OrdersSellBuyWrapper> listener, final Request.ErrorListener errorListener) {
        // Same attaching override as requestOrders, but OrdersBuySellParser splits the result into
        // a buy/sell wrapper.
        restDecorator.create(String.format(ORDERS_TOP_BY_ITEM_URL, item.getName()), new OrdersBuySellParser(new OrderParser() {
            @Override
            public Order parse(JsonNode node) {
                Order order = super.parse(node);
                order.setItem(item);
                return order;
            }
        }), listener, errorListener).request();
    }

    public static void requestOrdersStatistics(final String userName, final Request.Listener<OrdersSellBuyWrapper> listener, final Request.ErrorListener errorListener) {
        // Per-user order statistics, keyed by user name and parsed by OrdersStatisticsParser.
        restDecorator.create(String.format(ORDERS_STATISTICS_URL, userName), new OrdersStatisticsParser(), listener, errorListener).request();
    }

    public static void requestOrdersByUser(final User user, final Request.Listener<OrdersSellBuyWrapper> listener, final Request.ErrorListener errorListener) {
        // Each parsed order gets the User passed in, so the listener does not need to resolve the
        // owner.
        restDecorator.create(String.format(ORDERS_BY_USER_URL, user.getName()), new OrdersBuySellParser(new OrderParser() {
            @Override
            public Order parse(JsonNode node) {
                Order order = super.parse(node);
                order.setUser(user);
                return order;
            }
        }), listener, errorListener).request();
    }

    public static void requestOrdersTracked(final Request.Listener<List<Order>> listener, final Request.ErrorListener errorListener) {
        // The generic ArrayModelParser maps each array element to Order, with none of the item or
        // user attaching done above.
        restDecorator.create(ORDERS_TRACKED_URL, new ArrayModelParser(Order.class), listener, errorListener).request();
    }

    public static void requestOrderInfo(final String orderId, final Request.Listener<Order> listener, final Request.ErrorListener errorListener) {
        restDecorator.create(ORDERS_URL + "/" + orderId, new OrderParser(), listener, errorListener).request();
    }

    public static void requestOrderTrack(final String orderId, final Request.Listener listener, final Request.ErrorListener errorListener) {
        // Track and untrack both use the default method with no parser and append the id to a
        // slash-terminated path.
        restDecorator.create(ORDERS_TRACK_URL + orderId, null, listener, errorListener).request();
    }

    public static void requestOrderUntrack(final String orderId, final Request.Listener listener, final Request.ErrorListener errorListener) {
        restDecorator.create(ORDERS_UNTRACK_URL + orderId, null, listener, errorListener).request();
    }

    public static void requestOrderClose(final String orderId, final Request.Listener listener, final Request.ErrorListener errorListener) {
        // A PUT with an empty JSON object as its body. The reply is read with OrderCreatedParser.
        restDecorator.create("PUT",ORDERS_CLOSE_URL + orderId, "{}", new OrderCreatedParser(), listener, errorListener).request();
    }

    public static void requestOrderDelete(final String orderId, final Request.Listener listener, final Request.ErrorListener errorListener) {
        // DELETE on ORDERS_URL + "/" + orderId, with no parser.
        restDecorator.create("DELETE", ORDERS_URL + "/" + orderId, null, null, listener, errorListener).request();
    }

    public static void requestOrdersCreate(final Order order, final Request.Listener<Order> listener, final Request.ErrorListener errorListener) {
        // The order is serialized by OrderComposer.composeToCreate and POSTed. The reply is parsed
        // by OrderCreatedParser into the created Order.
        String body = new OrderComposer().composeToCreate(order).toString();
        restDecorator.create("POST", ORDERS_URL, body, new OrderCreatedParser(), listener, errorListener).request();
    }

    public static void requestOrdersUpdate(final Order order, final Request.Listener listener, final Request.ErrorListener errorListener) {
        // The update reuses the create body but PUTs it to the order's own path and parses no
        // reply.
        String body = new OrderComposer().composeToCreate(order).toString();
        restDecorator.create("PUT", ORDERS_URL + "/" + order.getId(), body, null, listener, errorListener).request();
    }

    /**
     * An empty or null review id means a new review, which is POSTed. Otherwise the review is PUT
     * to the same path plus "/<id>". In both cases the Review is read from payload.own_review.
     * Errors go only to BaseErrorListener, because no caller error callback is accepted.
     */
    public static void requestSendReview(final String userName, final Review review, final Request.Listener<Review> listener) {
        String body = new ReviewComposer().compose(review).toString();
        if (TextUtils.isEmpty(review.getId()))
            restDecorator.create("POST", String.format(USER_SEND_REVIEW_URL, userName), body, new ReviewParser(){
                @Override
                public Review parse(JsonNode node) {
                    // Jackson's path() returns a missing node, not null, when a key is absent, so
                    // this chain does not throw on an unexpected response shape.
                    return super.parse(node.path("payload").path("own_review"));
                }
            }, listener, new BaseErrorListener()).request();
        else
            restDecorator.create("PUT", String.format(USER_SEND_REVIEW_URL, userName) + "/" + review.getId(), body,  new ReviewParser(){
                @Override
                public Review parse(JsonNode node) {
                    return super.parse(node.path("payload").path("own_review"));
                }
            }, listener, new BaseErrorListener()).request();
    }

    public static void requestDeleteReview(final String userName, final Review review, final Request.Listener<Review> listener) {
        // Deletes by the review's id on the same path that requestSendReview uses for updates.
        restDecorator.create("DELETE", String.format(USER_SEND_REVIEW_URL, userName) + "/" + review.getId(), null, null, listener, new BaseErrorListener()).request();
    }

    public static boolean isUserAuthorized() {
        // Returns false before initialize has run, so it is safe to call at any time.
        return behaviorMediator != null && behaviorMediator.isSessionValid();
    }

    /**
     * Lazy initialization. Both this method and initialize are synchronized, and initialize checks
     * for null again, so concurrent first calls still create only one mediator.
     */
    public static synchronized SessionBehaviorMediator getBehaviorMediator(final Context context) {
        if (behaviorMediator == null) {
            initialize(context);
        }
        return behaviorMediator;
    }

    public static Map<String, String> getCommonParams() {
        // A new map on every call, so callers can add their own fields without affecting one
        // another.
        final Map<String, String> params = new HashMap<>();
        params.put("device_id", App.getDeviceID());
        params.put("app_version", String.valueOf(RunAndDrive.VERSION_CODE));
        return params;
    }

    /**
     * Chooses a pattern by length. Inputs longer than 25 characters use DATE_FORMAT. Lengths 20 to
     * 25 use the second-precision pattern with a Z offset. Lengths of 19 or less use the
     * seconds-only pattern. A null or empty input, or any parse failure, returns null.
     */
    public static Date parseDate(String input) {
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        final SimpleDateFormat simpleDateFormatSeconds = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        if (!TextUtils.isEmpty(input)) {
            // A value carrying a fraction and a zone is longer than 25 characters. A plain
            // "yyyy-MM-ddTHH:mm:ss" value is exactly 19.
            if (input.length() > 25) {
                try {
                    // The pattern reads every fraction digit as milliseconds, so a longer
                    // fraction (microseconds) is cut to three digits.
                    return DATE_FORMAT.parse(input.replaceFirst("(\\.\\d{3})\\d+", "$1"));
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else if (input.length() > 19) {
                try {
                    return simpleDateFormat.parse(input);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // No zone is given, so the value is read in the device's default time zone.
                    return simpleDateFormatSeconds.parse(input);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static synchronized void initialize(@NonNull final Context context) {
        // Only the first call does any work. The authorization header starts as the "jwt"
        // placeholder that performLogout restores later, and the language header is lowercased,
        // just as changeLocale does it.
        if (behaviorMediator == null) {
            behaviorMediator = new SessionBehaviorMediator(context);
            behaviorMediator.setScheme(SCHEME);
            behaviorMediator.setDomain(API_DOMAIN);
            behaviorMediator.addHeader("Content-Type", "application/json");
            behaviorMediator.addHeader(ACCESS_TOKEN_KEY, "jwt");
            behaviorMediator.addHeader("auth_type", "header");
            behaviorMediator.addHeader("Platform", AppDataManager.getPlatform(context));
            behaviorMediator.addHeader("Language", LocaleManager.getLanguage(context).toLowerCase());
            behaviorMediator.addHeader("App-Version", String.valueOf(RunAndDrive.VERSION_CODE));
            // Registers the login, refresh and logout paths and the auth-key mappings under the
            // keys the mediator looks up for its session handling. Each call returns the mediator,
            // so the calls chain.
            behaviorMediator.addUrlEndpoint("login_url_key", LOGIN_URL)
                    .addUrlEndpoint("refresh_token_url_key", REFRESH_TOKEN_URL)
                    .addUrlEndpoint("logout_url_key", LOGOUT_URL)
                    .addAuthKeys("User-Token", ACCESS_TOKEN_KEY)
                    .addAuthKeys("token", ACCESS_TOKEN_KEY)
                    .addAuthKeys("refresh", null)
                    .addAuthKeys("method_logout_key", "GET");
            // The decorator is built only after the mediator is fully configured, which makes
            // restDecorator non-null only after this point.
            restDecorator = new RestDecorator(behaviorMediator);
            ApiHelper.init(context);
            ApiHelper.setDebug(false);
        }
    }

    public static void changeLocale(final String locale) {
        // Overwrites the Language header on the shared mediator, so only requests made after this
        // call use the new locale.
        behaviorMediator.addHeader("Language", locale.toLowerCase());
    }

    public static void changePlatform(final String platform) {
        // After the Platform header changes, a signed-in user's verification settings are PATCHed
        // with the new platform. No success listener is passed.
        behaviorMediator.addHeader("Platform", platform);
        if (isUserAuthorized()) {
            requestSettingsVerification(null, new BaseErrorListener());
        }
    }

    public static void registerGCM(final String regId, final Request.Listener<String> listener) {
        // Runs only when signed in. The body is
        // {"device":"android","subscription":{"push_token":regId}}, and failures go to
        // BaseErrorListener.
        if (isUserAuthorized()) {
            final JSONObject json = new ApiUtils.JsonBuilder().put("device", "android").put("subscription", ApiUtils.toJsonObject("push_token", regId)).build();
            restDecorator.create("POST", PUSH_REGISTRATION_URL, json.toString(), null, listener, new BaseErrorListener()).request();
        }
    }

    public static void unregisterGCM(final Request.Listener<String> listener) {
        // Also runs only when signed in. It sends a DELETE on the same push path with no body,
        // which removes the registration that registerGCM created.
        if (isUserAuthorized()) {
            restDecorator.create("DELETE", PUSH_REGISTRATION_URL, null, null, listener, new BaseErrorListener()).request();
        }
    }

    public static void requestStartChat(final String userId, final Request.Listener<String> listener, final Request.ErrorListener errorListener) {
        // POSTs {"user_id": userId}. The parser returns the reply's chat_id as text, which is ""
        // when that field is absent.
        final ObjectNode objectNode = new ObjectMapper().createObjectNode();
        objectNode.put("user_id", userId);
        restDecorator
                .create("POST", CHATS_URL, objectNode.toString(),
                        new BaseParser<String>() {
                            @Override
                            public String parse(JsonNode rootNode) {
                                return rootNode.path("chat_id").asText();
                            }
                        },
                        listener, errorListener)
                .request();
    }

    public static void requestSettingsVerification(final Request.Listener listener, final Request.ErrorListener errorListener) {
        // Does nothing, and calls neither listener, when no user is stored. Otherwise it sends the
        // current platform and the user's locale.
        final User user = AppDataManager.getMyUser();
        if (user != null) {
            ObjectNode objectNode = new ObjectMapper().createObjectNode();
            objectNode.put("platform", AppDataManager.getPlatform(App.getContext()));
            objectNode.put("region", user.getLocale());
            restDecorator.create("PATCH", SETTINGS_VERIFICATION_URL, objectNode.toString(), null, listener, errorListener).request();
        }
    }

    public static Request restorePassword(final String email, final Request.Listener<String> listener, final Request.ErrorListener errorListener) {
        // Refreshes the DeviceKey header before sending the email. The Request returned by
        // request() is passed back to the caller.
        behaviorMediator.addHeader("DeviceKey", createDeviceKey());
        final ObjectNode objectNode = new ObjectMapper().createObjectNode();
        objectNode.put("email", email);
        return restDecorator.create("POST", RESTORE_URL, objectNode.toString(), null, listener, errorListener).request();
    }

    public static Request createCredentials(final String email, final String password, final Request.Listener<String> listener, final Request.ErrorListener errorListener) {
        // Same DeviceKey refresh. The password is sent twice, as password and password_repeat.
        behaviorMediator.addHeader("DeviceKey", createDeviceKey());
        final ObjectNode objectNode = new ObjectMapper().createObjectNode();
        objectNode.put("email", email);
        objectNode.put("password", password);
        objectNode.put("password_repeat", password);
        return restDecorator.create("POST", CREATE_CREDENTIALS_URL, objectNode.toString(), null, listener, errorListener).request();
    }

    public static Request changePassword(final String currentPassword, final String newPassword, final Request.Listener<String> listener, final Request.ErrorListener errorListener) {
        // Same DeviceKey refresh. The new password is sent twice, as new_password and
        // new_password_second, next to the current one.
        behaviorMediator.addHeader("DeviceKey", createDeviceKey());
        final ObjectNode objectNode = new ObjectMapper().createObjectNode();
        objectNode.put("current_password", currentPassword);
        objectNode.put("new_password", newPassword);
        objectNode.put("new_password_second", newPassword);
        return restDecorator.create("POST", CHANGE_PASSWORD_URL, objectNode.toString(), null, listener, errorListener).request();
    }

    public static boolean isNetworkConnected() {
        // Starts out true, so the method reports connected when no context or ConnectivityManager
        // is available. It returns false only when there is no active network, or the active one
        // is neither connected nor connecting.
        boolean isConnected = true;
        if (App.getContext() != null) {
            ConnectivityManager cm = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            }
        }
        return isConnected;
    }

    //<editor-fold desc="Utility">
    // Reads the default SSL protocols; the result is not used.
    public static void onRequestFailed(final String tag, final com.norrivex.Error error) {
        // Every exception, including a missing default SSL context, is swallowed, so this method
        // never throws.
        try {
            SSLContext sslContext = SSLContext.getDefault();
            SSLParameters sslParameters = sslContext.getDefaultSSLParameters();
            if (sslParameters != null) {
                Arrays.toString(sslParameters.getProtocols());
            }
        } catch (final Exception e) {
            //do nothing
        }
    }
    //</editor-fold>

}
