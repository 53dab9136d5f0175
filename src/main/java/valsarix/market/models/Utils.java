/*
 * Static helpers that map a user's integer status to drawables, labels, colored text and wire
 * strings, and that pick icons and strings for items, contacts and orders. They also compose the
 * greeting sent to an order's owner. Status codes run from AWAY_STATUS at -1 to INVISIBLE_STATUS
 * at 3. parseStatus and formatStatus convert between codes and the strings sent over the socket.
 * String resources come from App's context, and getStringByLocal resolves one in a chosen
 * language.
 */
package valsarix.market.models;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import valsarix.market.App;
import valsarix.market.AppDataManager;
import valsarix.market.R;
import valsarix.market.dao.Item;
import valsarix.market.dao.Order;
import valsarix.market.dao.User;

public class Utils {
    public static final int SELL_ORDERS_TYPE = 0;
    public static final int BUY_ORDERS_TYPE = 1;
    public static final int AWAY_STATUS = -1;
    public static final int OFFLINE_STATUS = 0;
    public static final int ONLINE_STATUS = 1;
    public static final int INGAME_STATUS = 2;
    public static final int INVISIBLE_STATUS = 3;

    /**
     * Prefers the icon and falls back to the thumbnail when the icon is null or empty; a null item
     * yields an empty string.
     */
    public static String image(Item item) {
        if (item == null)
            return "";
        return TextUtils.isEmpty(item.getIcon()) ? item.getThumb() : item.getIcon();
    }

    /**
     * Any status above OFFLINE_STATUS counts, so ingame and invisible users are online, while away
     * and a null status are not.
     */
    public static boolean isUserOnline(User user) {
        return user != null && user.getStatus() != null && user.getStatus() > OFFLINE_STATUS;
    }

    /**
     * Looks up the stored platform, uppercased, in the platforms array. No stored platform gives
     * 0, and a value missing from the array gives -1 from indexOf.
     */
    public static int getPlatformPosition(Context context) {
        List<String> platforms = Arrays.asList(App.getContext().getResources().getStringArray(R.array.platforms));
        return TextUtils.isEmpty(AppDataManager.getPlatform(context)) ? 0 :
                platforms.indexOf(AppDataManager.getPlatform(context).toUpperCase());
    }

    /**
     * A null status reads as OFFLINE_STATUS; any other value passes through unchanged, including
     * -1 for away. The user must not be null.
     */
    public static int getStatusPosition(User user) {
        return user.getStatus() == null ? OFFLINE_STATUS : user.getStatus();
    }

    /**
     * Returns 0, meaning no drawable, for a null user or status. Codes without their own case,
     * such as INVISIBLE_STATUS, reach the offline drawable through the default label on that case.
     */
    public static int getStatusRes(User user) {
        if (user == null || user.getStatus() == null) {
            return 0;
        }
        switch (user.getStatus()) {
            case Utils.AWAY_STATUS:
                return R.drawable.status_away;
            default:
            case Utils.OFFLINE_STATUS:
                return R.drawable.status_offline;
            case Utils.ONLINE_STATUS:
                return R.drawable.status_online;
            case Utils.INGAME_STATUS:
                return R.drawable.status_ingame;
        }
    }

    public static int getStatusLargeRes(User user) {
        if (user == null || user.getStatus() == null) {
            return 0;
        }
        switch (user.getStatus()) {
            case Utils.AWAY_STATUS:
                return R.drawable.status_away_large;
            default:
            case Utils.OFFLINE_STATUS:
                return R.drawable.status_offline_large;
            case Utils.ONLINE_STATUS:
                return R.drawable.status_online_large;
            case Utils.INGAME_STATUS:
                return R.drawable.status_ingame_large;
        }
    }

    /**
     * True picks remove_contact; false and null pick add_contact.
     */
    public static int getContactActionString(Boolean isContact) {
        return isContact == Boolean.TRUE ?
                R.string.remove_contact : R.string.add_contact;
    }

    public static Spannable getStatusText(User user) {
        return getStatusText(user, "", "");
    }

    /**
     * Adds a prefix mark and, for an ingame user, shows the user's name instead of the status
     * label. For other statuses the empty text makes getStatusText fall back to the label.
     */
    public static Spannable getStatusUserName(User user) {
        return getStatusText(user, "\u25CF ", (user.getStatus() != null && user.getStatus() == INGAME_STATUS) ? user.getName() : "");
    }

    /**
     * The status indexes the statuses array, so a null user or status, or a code below 0 or past
     * the array's end, yields an empty span. ONLINE_STATUS with an empty statusText becomes prefix
     * plus statuses[1], colored over its full length.
     */
    public static Spannable getStatusText(User user, String prefix, String statusText) {
        if (user == null || user.getStatus() == null)
            return new SpannableString("");

        String[] status = App.getContext().getResources().getStringArray(R.array.statuses);
        if (user.getStatus() < 0 || user.getStatus() >= status.length)
            return new SpannableString("");

        if (TextUtils.isEmpty(statusText))
            statusText = status[user.getStatus()];

        Spannable spannable = new SpannableString(prefix + statusText);

        String color;
        switch (user.getStatus()) {
            case Utils.AWAY_STATUS:
                color = "#ffff00";
                break;
            case Utils.ONLINE_STATUS:
                color = "#008000";
                break;
            case Utils.INGAME_STATUS:
                color = "#800080";
                break;
            default:
            case Utils.OFFLINE_STATUS:
                color = "#ff0000";
                break;
        }
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Any other string, including null, yields OFFLINE_STATUS, so the empty string from
     * formatStatus maps back to offline.
     */
    public static int parseStatus(String status) {
        if ("online".equals(status))
            return Utils.ONLINE_STATUS;

        if ("ingame".equals(status))
            return Utils.INGAME_STATUS;

        if ("invisible".equals(status))
            return Utils.INVISIBLE_STATUS;

        return Utils.OFFLINE_STATUS;
    }

    public static String createAutoMessage(Order order) {
        return createAutoMessage(order, "");
    }

    /**
     * Returns "" when the order, its user or its item is missing. The English template gives way
     * to localized strings only when my user's locale equals the order owner's. A sell order
     * produces the buy phrase and any other action the sell phrase. Underscores in the item name
     * become spaces, the price is cut to its int value or left empty when null, and additionalText
     * is appended after formatting.
     */
    public static String createAutoMessage(Order order, String additionalText) {
        if (order == null || order.getUser() == null || order.getItem() == null)
            return "";

        int res = R.string.order_text_for_send;
        int wantToBuyRes = R.string.want_to_buy;
        int wantToSellRes = R.string.want_to_sell;
        String wantToBuy = "want to buy";
        String wantToSell = "want to sell";

        String orderMessage = "%s Hi! I %s: %s for %s platinum.";
        if ((AppDataManager.getMyUser() != null && AppDataManager.getMyUser().getLocale().equals(order.getUser().getLocale()))) {
            String myLanguage = AppDataManager.getMyUser().getLocale().toLowerCase();

            wantToBuy = Utils.getStringByLocal(wantToBuyRes, myLanguage).toLowerCase();
            wantToSell = Utils.getStringByLocal(wantToSellRes, myLanguage).toLowerCase();
            orderMessage = Utils.getStringByLocal(res, myLanguage);
        }

        String text = "sell".equals(order.getActionType()) ? wantToBuy : wantToSell;
        return String.format(orderMessage, order.getUser().getName(),
                text, order.getItem().getName().replace("_", " "),
                order.getPrice() == null ? "" : String.valueOf(order.getPrice().intValue())) + additionalText;
    }

    /**
     * Copies the current configuration and sets the locale on the copy, so the string resolves in
     * the requested language without changing the app's own configuration.
     */
    public static String getStringByLocal(int id, String language) {
        Configuration configuration = new Configuration(App.getContext().getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return App.getContext().createConfigurationContext(configuration).getResources().getString(id);
    }

    public static int getFavoriteRes(Order order) {
        return order.getIsTracked() == Boolean.TRUE ?
                R.drawable.icn_tabbar_favorites_passive : R.drawable.icn_tabbar_favorites_active;
    }

    /**
     * Inverse of parseStatus for online, ingame and invisible; offline, away and unknown codes
     * become an empty string.
     */
    public static String formatStatus(int status) {
        switch (status) {
            case Utils.ONLINE_STATUS:
                return "online";
            case Utils.INGAME_STATUS:
                return "ingame";
            case Utils.INVISIBLE_STATUS:
                return "invisible";
            default:
                return "";
        }
    }
}
