/*
 * Acts as a static go-between for the screens, the REST layer (AppRest), the local greenDAO
 * database and SharedPreferences, keeping the signed-in user, contacts, tracked orders and the
 * item catalogue in step. Database writes run on AsyncTask's thread pool, each with a fresh
 * DaoHelper session, while toasts and bus events fire on the calling thread or in onPostExecute.
 * The signed-in user is cached in myUser, restored lazily from JSON in preferences by getMyUser
 * and written back by saveMyUser. Network results reach callers through OnCompleteListener, and
 * several loaders pass null or an empty list on error so the caller still gets an answer.
 */
package valsarix.market;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.norrivex.Request;
import com.norrivex.utils.L;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.DaoException;

import valsarix.market.bus.BusProvider;
import valsarix.market.bus.OnContactUpdateEvent;
import valsarix.market.bus.OnFavOrdersUpdateEvent;
import valsarix.market.bus.OnMyOrderHidedEvent;
import valsarix.market.bus.OrderCreatedOrChangedEvent;
import valsarix.market.bus.PlatformChangedEvent;
import valsarix.market.bus.ProfileChangedEvent;
import valsarix.market.dao.Category;
import valsarix.market.dao.DaoSession;
import valsarix.market.dao.Item;
import valsarix.market.dao.Message;
import valsarix.market.dao.Order;
import valsarix.market.dao.OrderDao;
import valsarix.market.dao.User;
import valsarix.market.dao.UserDao;
import valsarix.market.models.DucatsStatWrapper;
import valsarix.market.models.OrdersSellBuyWrapper;
import valsarix.market.models.Utils;
import valsarix.market.rest.AppRest;
import valsarix.market.rest.BaseErrorListener;
import valsarix.market.utils.LocaleManager;
import valsarix.market.utils.SharedPreferencesHelper;
import valsarix.market.utils.ToastH;

@SuppressWarnings("WeakerAccess")
public class AppDataManager {
    /**
     * Minimum age of the last catalogue sync before a non-forced syncItems asks the server again;
     * 24 hours is 86,400,000 ms.
     */
    public static final long SYNC_ITEMS_INTERVAL = TimeUnit.HOURS.toMillis(24);

    public static final String BUY = "buy";
    public static final String SELL = "sell";

    /**
     * Preference key holding the epoch millis of the last catalogue write; syncItems compares it
     * with now minus SYNC_ITEMS_INTERVAL.
     */
    public static final String SYNC_ITEMS_UPDATED = "sync_items_updated";
    /**
     * Preference key for the signed-in user's Jackson JSON. The same string is the lock in
     * getMyUser, resetMyUser and saveMyUser, so those three never run at once.
     */
    public static final String MY_USER = "user_me";

    /**
     * Cached signed-in user; null means not loaded yet or signed out. setMyUser assigns it outside
     * the lock, so volatile is what makes the new value visible to other threads.
     */
    public static volatile User myUser;
    /**
     * Platform returned by getPlatform when none has been stored.
     */
    public static final String PLATFORM_DEF = "pc";

    /**
     * Toggles a user's contact flag. The in-memory flag and the toast change at once, the row is
     * deleted or upserted in the background, and OnContactUpdateEvent posts only after that write,
     * so listeners reload the new table.
     */
    public static void addOrRemoveContact(final User user) {
        // The reference comparison with Boolean.TRUE means a null flag is handled as "not a
        // contact".
        if (user.getIsContact() == Boolean.TRUE) {
            user.setIsContact(false);
            new AsyncTask() {
                @Override
                public Object doInBackground(Object[] params) {
                    // greenDAO's active-entity delete() needs the entity attached to a DAO
                    // session, so a new one is attached on the worker thread first.
                    user.__setDaoSession(DaoHelper.newSession());
                    user.delete();
                    return null;
                }

                @Override
                public void onPostExecute(Object o) {
                    // onPostExecute runs on the main thread after doInBackground, so subscribers
                    // read the table after the delete.
                    BusProvider.loadAndPost(new OnContactUpdateEvent());
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Toast.makeText(App.getContext(), R.string.removed, Toast.LENGTH_LONG).show();
        } else {
            user.setIsContact(true);
            new AsyncTask() {

                @Override
                public Object doInBackground(Object[] params) {
                    // insertOrReplace writes the row whether or not it exists, so repeated adds
                    // don't fail on the key.
                    DaoHelper.newSession().getUserDao().insertOrReplace(user);
                    return null;
                }

                @Override
                public void onPostExecute(Object o) {
                    BusProvider.loadAndPost(new OnContactUpdateEvent());
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Toast.makeText(App.getContext(), R.string.added, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same toggle for tracked orders. Removing deletes the order and its user unless that user is
     * a contact, so contact rows survive. Adding upserts the order with its item and user so
     * loadFavOrders can resolve them from the database.
     */
    public static void addOrRemoveOrder(final Order order) {
        if (order.getIsTracked() == Boolean.TRUE) {
            // Sessions are attached before the task is queued because delete() and the lazy
            // getUser() both need a DAO context.
            order.__setDaoSession(DaoHelper.newSession());
            if (order.getUser() != null) {
                order.getUser().__setDaoSession(DaoHelper.newSession());
            }
            new AsyncTask() {

                @Override
                public Object doInBackground(Object[] params) {
                    try {
                        order.delete();
                        // Contacts share the user table, so a user who is also a contact is kept.
                        if (order.getUser() != null && order.getUser().getIsContact() != Boolean.TRUE) {
                            order.getUser().delete();
                        }
                    } catch (DaoException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Object o) {
                    BusProvider.loadAndPost(new OnFavOrdersUpdateEvent());
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The in-memory flag is cleared on the calling thread while the background delete may
            // still be running.
            order.setIsTracked(false);
            Toast.makeText(App.getContext(), R.string.removed, Toast.LENGTH_LONG).show();
        } else {
            // Set before queuing so the stored row has isTracked true, the column loadFavOrders
            // filters on.
            order.setIsTracked(true);
            new AsyncTask() {

                @Override
                public Object doInBackground(Object[] params) {
                    DaoHelper.newSession().getOrderDao().insertOrReplace(order);
                    // The related item and user go into their own tables; each write opens its own
                    // session.
                    if (order.getItem() != null) {
                        DaoHelper.newSession().getItemDao().insertOrReplace(order.getItem());
                    }
                    if (order.getUser() != null) {
                        DaoHelper.newSession().getUserDao().insertOrReplace(order.getUser());
                    }
                    return null;
                }

                @Override
                public void onPostExecute(Object o) {
                    BusProvider.loadAndPost(new OnFavOrdersUpdateEvent());
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Toast.makeText(App.getContext(), R.string.added, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Applies the chosen locale to the app, passes it to the REST layer, and mirrors it into the
     * stored profile when someone is signed in.
     */
    public static void changeLanguage(Context context) {
        LocaleManager.setLocale(context);
        String locale = LocaleManager.getLanguage(context);
        AppRest.changeLocale(locale);
        if (getMyUser() != null) {
            getMyUser().setLocale(locale);
            saveMyUser();
        }
    }

    /**
     * Acts only when the lowercased value differs from the stored one: passing "PC" while "pc" is
     * stored does nothing. Since the stored default is empty, the first non-empty platform always
     * counts as a change. On a change it updates the profile, stores the platform, zeroes
     * order_recent_cache, repoints AppRest and posts the old and new values.
     */
    public static void changePlatform(String platform) {
        platform = platform.toLowerCase();
        String oldValue = SharedPreferencesHelper.getDefault(App.getContext()).getString(SharedPreferencesHelper.PLATFORM_KEY, "");
        if (!oldValue.equals(platform)) {
            if (getMyUser() != null) {
                getMyUser().setPlatform(platform);
                saveMyUser();
            }
            // Zeroing order_recent_cache marks the recent orders as stale for the new platform,
            // and loadRecentOrders stamps it again. commit writes synchronously, so the value is
            // stored before AppRest and listeners react.
            SharedPreferencesHelper.getDefault(App.getContext()).edit()
                    .putString(SharedPreferencesHelper.PLATFORM_KEY, platform)
                    .putLong("order_recent_cache", 0)
                    .commit();
            AppRest.changePlatform(platform);
            BusProvider.post(new PlatformChangedEvent(oldValue, platform));
        }
    }

    /**
     * The hide event posts at once without waiting for the server, so the UI drops the order even
     * if the close request later fails and BaseErrorListener handles the error.
     */
    public static void closeMyOrder(final Order order) {
        AppRest.requestOrderClose(order.getId(),
                response -> Toast.makeText(App.getContext(), R.string.closed, Toast.LENGTH_LONG).show(),
                new BaseErrorListener());
        BusProvider.post(new OnMyOrderHidedEvent(order));
    }

    /**
     * An order without an id is new: timestamps are set locally, the server creates it, and it is
     * inserted locally only once the server returns an id. An order with an id is updated on the
     * server and then in its local row. In both branches the toast, the callback and
     * OrderCreatedOrChangedEvent run on the response without waiting for the database task.
     */
    public static void createOrUpdateOrder(final Order order, final OnCompleteListener<Order> callback) {
        if (TextUtils.isEmpty(order.getId())) {
            order.setCreated(new Date());
            order.setUpdated(new Date());
            AppRest.requestOrdersCreate(order, new Request.Listener<Order>() {
                @Override
                public void onResponse(Order response) {
                    if (!TextUtils.isEmpty(response.getId())) {
                        // Copies the server-assigned id into the local object so the inserted row
                        // and the posted event both carry it.
                        order.setId(response.getId());
                        new AsyncTask() {
                            @Override
                            public Object doInBackground(Object[] params) {
                                AbstractDaoSession session = DaoHelper.newSession();
                                try {
                                    // A failed insert, such as one whose key is already present,
                                    // is only logged.
                                    session.insert(order);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    Toast.makeText(App.getContext(), R.string.created, Toast.LENGTH_LONG).show();
                    if (callback != null) {
                        callback.onComplete(response);
                    }
                    BusProvider.post(new OrderCreatedOrChangedEvent(order));
                }
            }, new BaseErrorListener());
        } else {
            AppRest.requestOrdersUpdate(order, new Request.Listener<Order>() {
                @Override
                public void onResponse(Order response) {
                    new AsyncTask() {
                        @Override
                        public Object doInBackground(Object[] params) {
                            try {
                                // update() works on an entity attached to a DAO session; otherwise
                                // DaoException is raised and only logged here.
                                order.update();
                            } catch (DaoException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    Toast.makeText(App.getContext(), R.string.updated, Toast.LENGTH_LONG).show();
                    if (callback != null) {
                        callback.onComplete(response);
                    }
                    BusProvider.post(new OrderCreatedOrChangedEvent(order));
                }
            }, new BaseErrorListener());
        }
    }

    /**
     * Same pattern as closeMyOrder, but the server deletes the order instead of closing it.
     */
    public static void deleteMyOrder(final Order order) {
        AppRest.requestOrderDelete(order.getId(),
                response -> Toast.makeText(App.getContext(), R.string.removed, Toast.LENGTH_LONG).show(),
                new BaseErrorListener());
        BusProvider.post(new OnMyOrderHidedEvent(order));
    }

    /**
     * Loads the user on first use from its stored JSON. A missing or empty string, or JSON that
     * fails to parse, leaves the result null, and the next call tries again.
     */
    public static User getMyUser() {
        synchronized (MY_USER) {
            if (myUser == null) {
                String json = SharedPreferencesHelper.getDefault(App.getContext())
                        .getString(MY_USER);
                if (!TextUtils.isEmpty(json)) {
                    L.log("AppDataManager", json);
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        myUser = mapper.readValue(json, User.class);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return myUser;
        }
    }

    /**
     * Reads the stored platform for any context and falls back to "pc".
     */
    public static String getPlatform(Context c) {
        return SharedPreferencesHelper.getDefault(c)
                .getString(SharedPreferencesHelper.PLATFORM_KEY, PLATFORM_DEF);
    }

    /**
     * The event captures the previous and new users before the swap. If no platform is stored yet,
     * the user's platform is adopted through changePlatform, which lowercases it, so
     * user.getPlatform() must be non-null in that case.
     */
    public static void setMyUser(User user) {
        ProfileChangedEvent event = new ProfileChangedEvent(myUser, user);
        myUser = user;
        saveMyUser();
        if (TextUtils.isEmpty(
                SharedPreferencesHelper.getDefault(App.getContext()).getString(SharedPreferencesHelper.PLATFORM_KEY))) {
            changePlatform(user.getPlatform());
        }
        BusProvider.post(event);
    }

    /**
     * Compares by id and returns false when either side is null; a non-null user must then have a
     * non-null id.
     */
    public static boolean isMyUser(User user) {
        return getMyUser() != null && user != null && user.getId().equals(getMyUser().getId());
    }

    /**
     * Only a verification flag that is Boolean.TRUE counts; null means unconfirmed.
     */
    public static boolean isMyUserConfirmed() {
        return getMyUser() != null && getMyUser().getVerification() == Boolean.TRUE;
    }

    /**
     * Reads contact users sorted by name on a worker thread and hands them to the callback on the
     * main thread.
     */
    @SuppressWarnings("unchecked")
    public static void loadContacts(final OnCompleteListener<List<User>> callback) {
        new AsyncTask<Void, Void, List<User>>() {
            @Override
            public List<User> doInBackground(Void... params) {
                return DaoHelper.newSession().getUserDao().queryBuilder()
                        .where(UserDao.Properties.IsContact.eq(true))
                        .orderAsc(UserDao.Properties.Name)
                        .list();
            }

            @Override
            public void onPostExecute(List<User> users) {
                if (callback != null) {
                    callback.onComplete(users);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void loadDucats(final OnCompleteListener<DucatsStatWrapper> listener) {
        AppRest.requestDucatsPerPlat(listener::onComplete, new BaseErrorListener());
    }

    /**
     * Reads tracked orders, oldest update first, off the main thread.
     */
    @SuppressWarnings("unchecked")
    public static void loadFavOrders(final OnCompleteListener<List<Order>> callback) {
        new AsyncTask<Void, Void, List<Order>>() {
            @Override
            public List<Order> doInBackground(Void... params) {
                List<Order> orders = DaoHelper.newSession().getOrderDao().queryBuilder()
                        .where(OrderDao.Properties.IsTracked.eq(true))
                        .orderAsc(OrderDao.Properties.Updated)
                        .list();
                for (Order order : orders) {
                    // greenDAO's to-one getter loads and caches the item on first call, so
                    // touching it here keeps that query off the main thread.
                    order.getItem();
                }
                return orders;
            }

            @Override
            public void onPostExecute(List<Order> orders) {
                if (callback != null) {
                    callback.onComplete(orders);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fetches messages by name and sorts them by creation date. On error the callback still gets
     * an empty list, so the caller can finish loading.
     */
    public static void loadMessages(String name, final OnCompleteListener<List<Message>> callback) {
        AppRest.requestMessages(name, new Request.Listener<List<Message>>() {
            @Override
            public void onResponse(List<Message> response) {
                // Collections.sort reorders the server's list in place.
                Collections.sort(response, new Comparator<Message>() {
                    @Override
                    public int compare(Message lhs, Message rhs) {
                        // messages without a creation date go first
                        if (lhs.getCreated() == null) return rhs.getCreated() == null ? 0 : -1;
                        // A dated lhs goes after an undated rhs: [10:00, null, 09:00] sorts to
                        // [null, 09:00, 10:00].
                        if (rhs.getCreated() == null) return 1;
                        return lhs.getCreated().compareTo(rhs.getCreated());
                    }
                });
                if (callback != null) {
                    callback.onComplete(response);
                }
            }
        }, new BaseErrorListener() {
            @Override
            public void onError(com.norrivex.Error error) {
                super.onError(error);
                if (callback != null) {
                    callback.onComplete(new ArrayList<Message>());
                }
            }
        });
    }

    /**
     * Without a signed-in user, the callback gets null at once and no request is made. On success
     * every sell and buy order is given the cached user before the callback; on error the callback
     * gets null.
     */
    @SuppressWarnings("unchecked")
    public static void loadMyOrders(final OnCompleteListener<OrdersSellBuyWrapper> callback) {
        if (getMyUser() == null) {
            if (callback != null) {
                callback.onComplete(null);
            }
            return;
        }

        AppRest.requestOrdersMy(new Request.Listener<OrdersSellBuyWrapper>() {
            @Override
            public void onResponse(OrdersSellBuyWrapper response) {
                for (Order order : response.getSellOrders()) {
                    order.setUser(getMyUser());
                }
                for (Order order : response.getBuyOrders()) {
                    order.setUser(getMyUser());
                }
                if (callback != null) {
                    callback.onComplete(response);
                }
            }
        }, new BaseErrorListener() {
            @Override
            public void onError(com.norrivex.Error error) {
                super.onError(error);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }
        });
    }

    /**
     * A response with an id becomes the signed-in user through setMyUser. One without an id shows
     * a generic error toast and is not stored. The callback gets the raw response, which may be
     * null or id-less, and gets null on error.
     */
    public static void loadMyProfile(final OnCompleteListener<User> callback) {
        AppRest.requestMe(new Request.Listener<User>() {
            @Override
            public void onResponse(User response) {
                if (response != null) {
                    if (!TextUtils.isEmpty(response.getId())) {
                        setMyUser(response);
                    } else {
                        ToastH.show(App.getContext().getString(R.string.went_wrong), Toast.LENGTH_LONG);
                    }
                }
                if (callback != null) {
                    callback.onComplete(response);
                }
            }
        }, new BaseErrorListener() {
            @Override
            public void onError(com.norrivex.Error error) {
                super.onError(error);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }
        });
    }

    /**
     * Hands the recent buy and sell wrapper to the callback, then stamps order_recent_cache with
     * now; changePlatform and logout reset that stamp to 0. On error the callback gets null.
     */
    public static void loadRecentOrders(final OnCompleteListener<OrdersSellBuyWrapper> callback) {
        AppRest.requestOrdersRecent(new Request.Listener<OrdersSellBuyWrapper>() {
            @Override
            public void onResponse(OrdersSellBuyWrapper response) {
                List<Order> orders = new ArrayList<>();
                orders.addAll(response.getBuyOrders());
                orders.addAll(response.getSellOrders());
                if (callback != null) {
                    callback.onComplete(response);
                }
                SharedPreferencesHelper.getDefault(App.getContext()).edit()
                        .putLong("order_recent_cache", System.currentTimeMillis())
                        .commit();
            }
        }, new BaseErrorListener() {
            @Override
            public void onError(com.norrivex.Error error) {
                super.onError(error);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }
        });
    }

    /**
     * Fetches a user by name, then sets its contact flag from the local table: true when any
     * contact row has exactly that name. On error only BaseErrorListener runs and the callback is
     * not called.
     */
    public static void loadUserInfo(final String name, final OnCompleteListener<User> callback) {
        AppRest.requestUser(name, new Request.Listener<User>() {
            @Override
            public void onResponse(final User user) {
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    public Void doInBackground(Void... params) {
                        long count = DaoHelper.newSession().getUserDao().queryBuilder()
                                .where(UserDao.Properties.IsContact.eq(true), UserDao.Properties.Name.eq(name))
                                .count();
                        user.setIsContact(count > 0);
                        return null;
                    }

                    @Override
                    public void onPostExecute(Void aVoid) {
                        if (callback != null) {
                            callback.onComplete(user);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }, new BaseErrorListener());
    }

    /**
     * Sign-out clears the cached and stored user and deletes every local order, tracked ones
     * included. It also marks the recent cache stale and unregisters push. The order delete runs
     * on the calling thread.
     */
    public static void logout() {
        resetMyUser();
        DaoHelper.newSession().getOrderDao().deleteAll();
        SharedPreferencesHelper.getDefault(App.getContext()).edit()
                .putLong("order_recent_cache", 0).commit();
        unregisterFirebaseCloudMessaging();
    }

    /**
     * Fetches the FCM token asynchronously and sends it to the server. The notifications flag and
     * the token are stored only once the server answers. Failures at either stage are logged and
     * not retried here.
     */
    public static void registerFirebaseCloudMessaging() {
        //firebase cloud messaging
        try {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w("AppDataManager", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        try {
                            final String token = task.getResult();
                            AppRest.registerGCM(token,
                                    response -> SharedPreferencesHelper.getDefault(App.getContext()).edit()
                                            .putBoolean(SharedPreferencesHelper.NOTIFICATIONS_KEY, true)
                                            .putString(SharedPreferencesHelper.PUSH_TOKEN_KEY, token).apply());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Storing an empty string makes getMyUser return null instead of parsing old JSON; the status
     * is set to offline in the same commit.
     */
    public static void resetMyUser() {
        synchronized (MY_USER) {
            myUser = null;
            SharedPreferencesHelper.getDefault(App.getContext()).edit()
                    .putString(MY_USER, "")
                    .putInt(SharedPreferencesHelper.MY_USER_STATUS_KEY, Utils.OFFLINE_STATUS)
                    .commit();
        }
    }

    /**
     * Writes only a user with a non-empty id, so an id-less user in memory never replaces the
     * stored JSON.
     */
    public static void saveMyUser() {
        synchronized (MY_USER) {
            if (myUser != null && !TextUtils.isEmpty(myUser.getId())) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    String json = mapper.writeValueAsString(myUser);
                    SharedPreferencesHelper.getDefault(App.getContext()).edit()
                            .putString(MY_USER, json)
                            .commit();
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Non-forced sync without listeners, so it does nothing within SYNC_ITEMS_INTERVAL of the last
     * write.
     */
    public static void syncItems() {
        syncItems(null, null);
    }

    public static void syncItems(Request.Listener<List<Item>> listener, Request.ErrorListener errorListener) {
        syncItems(listener, errorListener, false);
    }

    /**
     * When not forced and the stored stamp T satisfies T >= now - 24 h, the listener gets null and
     * no request is made. Otherwise the listener gets the server list first. A non-empty list then
     * replaces the item table and upserts the categories in the background before the stamp is
     * saved.
     */
    @SuppressWarnings("unchecked")
    public static void syncItems(final Request.Listener<List<Item>> listener, Request.ErrorListener errorListener, boolean force) {
        if (!force && SharedPreferencesHelper.getDefault(App.getContext()).getLong(SYNC_ITEMS_UPDATED) >= System.currentTimeMillis() - SYNC_ITEMS_INTERVAL) {
            if (listener != null) {
                listener.onResponse(null);
            }
            return;
        }
        AppRest.requestItems(new Request.Listener<List<Item>>() {
                                 @Override
                                 public void onResponse(final List<Item> items) {
                                     // The listener runs before the background write, so the
                                     // database may not hold these items yet when it is called.
                                     if (listener != null) {
                                         listener.onResponse(items);
                                     }
                                     // A null or empty list leaves the table and the stamp
                                     // untouched, so the next call asks again.
                                     if (items == null || items.isEmpty()) {
                                         return;
                                     }
                                     new AsyncTask<Void, Void, Void>() {
                                         @Override
                                         public Void doInBackground(Void[] params) {
                                             DaoSession session = DaoHelper.newSession();
                                             AbstractDao<Item, ?>
                                                     itemDao =
                                                     session.getItemDao();
                                             // Deleting everything before inserting makes the
                                             // table match the server list, dropping items the
                                             // server no longer sends.
                                             itemDao.deleteAll();
                                             itemDao.insertOrReplaceInTx(items);

                                             // Keying by name writes each category once, with the
                                             // last item's Category object winning: three items in
                                             // one category give one row. Every item must have a
                                             // non-null category.
                                             Map<String, Category> categories = new HashMap<>();
                                             for (Item item : items) {
                                                 categories.put(item.getCategory().getName(), item.getCategory());
                                             }
                                             session.getCategoryDao().insertOrReplaceInTx(categories.values());
                                             // The stamp is written after the tables, so an
                                             // exception in those writes leaves the old stamp and
                                             // the next call syncs again.
                                             SharedPreferencesHelper.getDefault(App.getContext()).edit()
                                                     .putLong(SYNC_ITEMS_UPDATED, System.currentTimeMillis())
                                                     .commit();
                                             return null;
                                         }
                                     }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                 }
                             }, errorListener
        );
    }

    /**
     * The notification flag and token are cleared only when the server responds; apply stores them
     * asynchronously, unlike the commits elsewhere.
     */
    public static void unregisterFirebaseCloudMessaging() {
        AppRest.unregisterGCM(response -> SharedPreferencesHelper.getDefault(App.getContext()).edit()
                .putBoolean(SharedPreferencesHelper.NOTIFICATIONS_KEY, false)
                .putString(SharedPreferencesHelper.PUSH_TOKEN_KEY, "")
                .apply());
    }

    /**
     * A non-null returned user becomes the signed-in user, which also posts ProfileChangedEvent.
     * The callback gets that user, or null on error.
     */
    public static void uploadAvatar(File file, final OnCompleteListener<User> callback) {
        AppRest.requestUploadAva(file, new Request.Listener<User>() {
            @Override
            public void onResponse(User user) {
                if (user != null) {
                    setMyUser(user);
                }
                if (callback != null) {
                    callback.onComplete(user);
                }
            }
        }, new BaseErrorListener() {
            @Override
            public void onError(com.norrivex.Error error) {
                super.onError(error);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }
        });
    }

    /**
     * Single-method callback used by the loaders; several pass null or an empty list on error, as
     * described at each one.
     */
    public interface OnCompleteListener<T> {
        void onComplete(T data);
    }
}
