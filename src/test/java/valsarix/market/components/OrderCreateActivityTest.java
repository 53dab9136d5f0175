/*
 * Tests order creation as kestrel. openNewAndPick syncs the items, starts the create screen for a
 * new sell order through host, and then posts an item on the bus the way the selectable library
 * does. The screen keeps price, quantity and total consistent with one another, limits the mod
 * rank, and refuses to save a zero price. It survives saving and restoring its state. A successful
 * save sends the order to the server, stores it locally, and shows an interstitial advertisement
 * that is then held back until its interval has passed.
 */
package valsarix.market.components;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import valsarix.market.ActionHelper;
import valsarix.market.AppDataManager;
import valsarix.market.DaoHelper;
import valsarix.market.R;
import valsarix.market.bus.BusProvider;
import valsarix.market.bus.OnItemSelectedEvent;
import valsarix.market.components.ads.AdsEngineHolder;
import valsarix.market.dao.ItemDao;
import valsarix.market.dao.Order;
import valsarix.market.utils.SharedPreferencesHelper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class OrderCreateActivityTest extends OrdersTestCase {
    private OrderCreateActivity screen;

    private void openNewAndPick(String item, String itemName) {
        signInAs("kestrel");
        boolean[] synced = {false};
        // A forced sync fills the local item table, and the lookup a few lines below reads the
        // chosen item from it.
        AppDataManager.syncItems(items -> synced[0] = true, null, true);
        settle(() -> synced[0]);
        Order order = new Order();
        order.setActionType("sell");
        ActionHelper.startOrderCreateActivity(host, order);
        screen = openStarted(OrderCreateActivity.class, host);
        // The placeholder text shows that no item has been chosen yet.
        assertEquals("Select an item", screen.itemName.getText().toString());
        // as the selectable library hands the tapped item back
        BusProvider.post(new OnItemSelectedEvent(DaoHelper.newSession().getItemDao().queryBuilder().where(ItemDao.Properties.Name.eq(item)).unique()));
        assertEquals(itemName, screen.itemName.getText().toString());
    }

    private String fields() {
        // For example "15 x2 = 30": price, quantity, total.
        return screen.priceEdit.getText() + " x" + screen.quantityEdit.getText() + " = " + screen.totalEdit.getText();
    }

    private void save(String toast) {
        // The save is clicked, then the test waits for the expected toast.
        shadowOf(screen).clickMenuItem(R.id.action_save);
        assertTrue(settle(() -> toast.equals(getTextOfLatestToast())));
    }

    @Test
    public void createsOrderOfChosenItemWithRankAndSubtype() throws Exception {
        openNewAndPick("swift_stride", "Swift Stride");
        screen.findViewById(R.id.header_block).performClick();
        // Tapping the item header opens the library in selectable mode so another item can be
        // picked.
        assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra(ItemsActivity.IS_SELECTABLE_KEY, false));
        Spinner subtypes = screen.findViewById(R.id.subtypes_spinner);
        // swift_stride has subtypes, so the subtype spinner only appears once that item is set.
        assertTrue(settle(() -> subtypes.getVisibility() == View.VISIBLE));
        subtypes.setSelection(2);
        screen.modRankEdit.setText("3");
        screen.quantityEdit.setText("2");
        // Saving with no price is rejected with a toast, and the server still has only kestrel's
        // one existing sell order.
        save("Price and quantity must be above zero");
        assertEquals(1, kestrelsOrders("sell_orders").size());

        screen.priceEdit.setText("15");
        // The total is computed as 15 × 2 = 30.
        assertEquals("15 x2 = 30", fields());
        save("Order created");
        ObjectNode sent = (ObjectNode) kestrelsOrders("sell_orders").path(1);
        String id = sent.path("id").asText();
        // Only the listed fields are kept for the comparison. Subtype position 2 went out as
        // "flawless", and the rank typed earlier as mod_rank 3.
        assertEquals("{\"price\":15.0,\"quantity\":2,\"platform\":\"pc\",\"subtype\":\"flawless\",\"item_id\":\"it-09\",\"mod_rank\":3}",
                sent.retain("item_id", "price", "quantity", "mod_rank", "subtype", "platform").toString());
        assertTrue(settle(() -> DaoHelper.newSession().getOrderDao().load(id) != null));

        // the save showed the loaded interstitial; the next one waits for the unit's interval
        assertEquals("Advertisement", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Clearing Robolectric's record means the next check sees only dialogs shown after this
        // point.
        ShadowAlertDialog.reset();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.adsHolder.showInterstitial(screen);
        // Right after a showing, the interstitial is held back.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        String shown = AdsEngineHolder.INTERSTITIAL_LAST_SHOWED_TIME + screen.adsHolder.unitId;
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getDefault(app);
        // Moving the stored last-shown time 11 minutes into the past puts it outside the unit's
        // interval, so the next call shows the ad again.
        prefs.edit().putLong(shown, prefs.getLong(shown) - TimeUnit.MINUTES.toMillis(11)).commit();
        screen.adsHolder.showInterstitial(screen);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void fieldsSettleOnEachOtherAndRankStaysInRange() {
        openNewAndPick("keen_edge", "Keen Edge");
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Bundle state = new Bundle();
        screen.onSaveInstanceState(state);
        Order launched = new Order();
        launched.setActionType("sell");
        // Launched with a sell order but given the saved state, the new screen keeps the restored
        // item and buy action instead of the extra.
        screen = Robolectric.buildActivity(OrderCreateActivity.class, new Intent(app, OrderCreateActivity.class)
                .putExtra("OBJECT", launched)).setup(state).get();
        assertEquals("Keen Edge buy", screen.itemName.getText() + " " + screen.order.getActionType());
        screen.priceEdit.setText("15");
        screen.quantityEdit.setText("4");
        assertEquals("15 x4 = 60", fields());
        // Editing the total works out the price: 100 / 4 = 25.
        screen.totalEdit.setText("100");
        assertEquals("25 x4 = 100", fields());
        // Changing the quantity keeps the price and recomputes the total: 25 × 3 = 75.
        screen.quantityEdit.setText("3");
        assertEquals("25 x3 = 75", fields());
        // 100 / 3 comes out as 33, both in the price field and in the order.
        screen.totalEdit.setText("100");
        assertEquals("33 x3 = 100", fields());
        assertEquals(33f, screen.order.getPrice(), 0);
        // With the price cleared the total is cleared too.
        screen.priceEdit.setText("");
        assertEquals(" x3 = ", fields());

        // Typing 1, 1, 0 key by key ends with the order at rank 10. Setting "11" directly leaves
        // the order with no rank at all.
        screen.modRankEdit.setText("1");
        screen.modRankEdit.append("1");
        screen.modRankEdit.append("0");
        assertEquals(Integer.valueOf(10), screen.order.getModRank());
        screen.modRankEdit.setText("11");
        assertNull(screen.order.getModRank());
    }
}
