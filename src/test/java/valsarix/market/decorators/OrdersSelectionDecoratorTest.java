/*
 * Checks how OrdersSelectionDecorator sorts and filters orders inside a Robolectric activity,
 * using four fixture orders with chosen prices, quantities, mod ranks, user statuses and update
 * ages. Each selection(key) call builds a fresh decorator whose filter ranges come from those
 * orders, and ids() drains a returned Single into the concatenated order ids. Both tests rely on
 * state kept per key between decorators. A sort type chosen or a filter applied under "TC" shows
 * up again in a new decorator on "TC", while other keys start from defaults.
 */
package valsarix.market.decorators;

import android.app.Activity;
import android.os.Looper;
import android.text.format.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import io.reactivex.Single;
import valsarix.market.DaoHelper;
import valsarix.market.MarketTestCase;
import valsarix.market.R;
import valsarix.market.components.FilterDialog;
import valsarix.market.components.FilterDialog.FilterValues;
import valsarix.market.dao.Item;
import valsarix.market.dao.Order;
import valsarix.market.dao.User;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class OrdersSelectionDecoratorTest extends MarketTestCase {
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Arguments run id, price, quantity, mod rank, user status, days since update. A value of -1
     * days leaves the update date null, so c has no date and a, at 0 days, is the newest.
     */
    private final Order a = order("a", 9, 2, null, 0, 0), b = order("b", 5, 4, 2, 1, 40), c = order("c", 7, 3, 4, 1, -1),
            d = order("d", 1, 1, 0, 0, 2);
    private final List<Order> orders = new ArrayList<>(Arrays.asList(a, b, c, d));

    /**
     * Item id, item display name and user id all equal the order id, so a name sort can be read
     * straight off the returned id string.
     */
    private static Order order(String id, float price, int quantity, Integer rank, int status, int daysAgo) {
        Order order = new Order(id, price, quantity, rank, "sell", "pc", "", null,
                daysAgo < 0 ? null : new Date(System.currentTimeMillis() - daysAgo * DateUtils.DAY_IN_MILLIS), false, false, null, null);
        Item item = new Item();
        item.setId(id);
        item.setNameLocale(id);
        order.setItem(item);
        User user = new User();
        user.setId(id);
        user.setStatus(status);
        order.setUser(user);
        return order;
    }

    /**
     * Idles the main looper so posted work runs, then subscribes. The "=" prefix lets settle see
     * that either ids or an error message were appended, and substring(1) strips it again.
     */
    private String ids(Single<List<Order>> selection) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StringBuilder out = new StringBuilder("=");
        selection.subscribe(list -> list.forEach(o -> out.append(o.getId())), error -> out.append(error.getMessage()));
        settle(() -> out.length() > 1);
        return out.substring(1);
    }

    private OrdersSelectionDecorator selection(String key) {
        OrdersSelectionDecorator selection = new OrdersSelectionDecorator(host, key);
        selection.doOnSubscribe(loading -> { });
        // The filter ranges come from all four fixture orders, passed as two lists.
        selection.changeSelection(FilterValues.from(Arrays.asList(a, b), Arrays.asList(c, d)));
        return selection;
    }

    @Test
    public void sortsByEachTypeAndKeepsTheChoicePerScreen() {
        SortingDecorator<Order> sorting = selection("TC").getSortingDecorator();
        List<String> got = new ArrayList<>();
        // Worked orders: price ascending 1,5,7,9 gives dbca and quantity ascending 1,2,3,4 gives
        // dacb. Date gives a (now), d (2 days), b (40 days), then c, which has no date. Type 0
        // comes back as an error message, not a list.
        for (int type : new int[]{R.id.sort_name_asc, R.id.sort_name_desc, R.id.sort_price_asc, R.id.sort_price_desc,
                R.id.sort_quantity_asc, R.id.sort_quantity_desc, R.id.sort_date, 0}) {
            got.add(ids(sorting.sortByTypeId(type, orders)));
        }
        assertEquals("[abcd, dcba, dbca, acbd, dacb, bcad, adbc, sortTypeId can not be 0]", got.toString());
        // With a DAO session and an item id that names no stored item, these orders look up their
        // item through the session and have no update date. Both sorts must still finish, in the
        // orders asserted.
        List<Order> bare = Arrays.asList(order("e", 2, 1, null, 0, -1), order("f", 3, 1, null, 0, -1));
        for (Order o : bare) {
            o.__setDaoSession(DaoHelper.newSession());
            o.setItemId("gone");
        }
        assertEquals("ef fe", ids(sorting.sortByTypeId(R.id.sort_name_asc, new ArrayList<>(bare)))
                + " " + ids(sorting.sortByTypeId(R.id.sort_date, new ArrayList<>(bare))));
        // Leaves price ascending as TC's last choice. A fresh TC decorator then applies it (dbca),
        // while key XX gets the date order adbc.
        ids(sorting.sortByTypeId(R.id.sort_price_asc, orders));
        assertEquals("dbca", ids(selection("TC").selectOrders(orders)));
        assertEquals("adbc", ids(selection("XX").selectOrders(orders)));
    }

    private FilterDialog shown(String key) {
        OrdersSelectionDecorator selection = selection(key);
        selection.filterDialogShow();
        return selection.getFilterDialog();
    }

    private String filtered(FilterDialog dialog) {
        return ids(dialog.filterOut(new ArrayList<>(orders)));
    }

    @Test
    public void filterRangesConditionsAndSavedFields() {
        // An empty list gives null rather than default ranges.
        assertNull(FilterValues.from(new ArrayList<>()));
        FilterValues range = FilterValues.from(Arrays.asList(a, b), Arrays.asList(c));
        // With only a, b and c, the maxima follow the orders (9, 4, 4). The asserted minima of 1,
        // 1 and 0 sit below c's and b's prices and a's quantity.
        assertEquals("1-9 1-4 0-4", range.priceMin + "-" + range.priceMax + " " + range.quantityMin + "-" + range.quantityMax
                + " " + range.modRankMin + "-" + range.modRankMax);
        FilterDialog dialog = shown("TC");
        dialog.priceMinEdit.setText("6");
        // A price minimum of 6 keeps a at 9 and c at 7.
        assertEquals("ac", filtered(dialog));
        dialog.findViewById(R.id.clear).performClick();
        // A null mod rank passes either choice. Max keeps c at the range top of 4, min keeps d at
        // 0, and a stays in both.
        dialog.modRankGroup.check(R.id.mod_rank_max);
        assertEquals("ac", filtered(dialog));
        dialog.modRankGroup.check(R.id.mod_rank_min);
        assertEquals("ad", filtered(dialog));
        dialog.findViewById(R.id.clear).performClick();
        // Spinner entry 0 keeps a (updated now) and c (no date) and drops d at two days and b at
        // forty.
        dialog.updatedSpinner.setSelection(0);
        assertEquals("ac", filtered(dialog));
        dialog.onlineOnlyCheckBox.setChecked(true);
        // Conditions stack: of a and c, only c's user has status 1.
        assertEquals("c", filtered(dialog));
        dialog.findViewById(R.id.apply).performClick();

        // Apply saved the fields under TC, so a new TC dialog filters the same way. XX starts
        // empty, and CX's cancel drops its unapplied price.
        assertEquals("c", filtered(shown("TC")));
        assertEquals("abcd", filtered(shown("XX")));
        FilterDialog cancelled = shown("CX");
        cancelled.priceMinEdit.setText("6");
        cancelled.findViewById(R.id.cancel).performClick();
        assertEquals("abcd", filtered(cancelled));
        // Hiding the online field on the old dialog drops that condition, while the update-age
        // condition still holds.
        dialog.setFieldsConfig(new FilterDialog.FieldsConfig().hide(FilterDialog.FieldsConfig.IS_ONLINE_FIELD_KEY));
        assertEquals("ac", filtered(dialog));
        dialog.show();
        // Pressing clear alone, with no apply, also leaves the next TC dialog unfiltered.
        dialog.findViewById(R.id.clear).performClick();
        assertEquals("abcd", filtered(shown("TC")));
    }
}
