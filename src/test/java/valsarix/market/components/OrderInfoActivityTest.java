/*
 * Tests the order detail screen. Signed out, it shows someone else's order from a link, sends
 * contact to sign-in, hides editing, and toggles local tracking. Signed in as the owner, it edits,
 * closes and deletes orders. openMine fetches an order over REST and opens it through ActionHelper
 * from host. confirm presses a button, accepts the confirmation dialog, and expects the screen to
 * finish with a toast. The stub server's order lists are checked after each change.
 */
package valsarix.market.components;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import valsarix.market.ActionHelper;
import valsarix.market.DaoHelper;
import valsarix.market.R;
import valsarix.market.components.auth.AuthorizeActivity;
import valsarix.market.dao.Order;
import valsarix.market.rest.AppRest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

public class OrderInfoActivityTest extends OrdersTestCase {

    private static String shown(OrderInfoActivity a) {
        // For example "Aurora Rifle Set 110 x2 = 220": item, price, quantity, total.
        return a.itemName.getText() + " " + a.priceText.getText() + " x" + a.quantityText.getText() + " = " + a.totalPriceText.getText();
    }

    private static Menu menuOnNextFrame(OrderInfoActivity a) {
        // The main looper is idled 100 ms before the toolbar menu is read, so menu changes already
        // posted have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return ((Toolbar) a.findViewById(R.id.tool_bar)).getMenu();
    }

    private static Order tracked() {
        // Reads or-02 from the local database. The result is null while the order is not stored
        // there.
        return DaoHelper.newSession().getOrderDao().load("or-02");
    }

    @Test
    public void linkShowsSomeoneElsesOrderToContactAndTrack() {
        // Opened by link with no one signed in. Order or-02 belongs to marlow.
        OrderInfoActivity a = open(OrderInfoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://valsarix.market/orders/or-02")));
        menuOnNextFrame(a);
        settle(() -> a.order != null);
        assertEquals("Aurora Rifle Set 110 x2 = 220", shown(a));
        assertEquals("marlow Contact the seller", a.ownerNameText.getText() + " " + a.contactButton.getText());
        a.contactButton.performClick();
        assertEquals(AuthorizeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The edit item is hidden on an order the viewer does not own.
        assertFalse(menuOnNextFrame(a).findItem(R.id.action_edit).isVisible());
        // Tracking saves the order locally with its tracked flag set. Tracking again removes it
        // from the local database.
        shadowOf(a).clickMenuItem(R.id.action_track);
        assertEquals("Added", getTextOfLatestToast());
        assertTrue(settle(() -> tracked() != null && tracked().getIsTracked()));
        shadowOf(a).clickMenuItem(R.id.action_track);
        assertTrue(settle(() -> tracked() == null));

        OrderInfoActivity missing = open(OrderInfoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://valsarix.market/orders/or-99")));
        // For an order id the server does not know, only the loading view hiding is checked.
        assertTrue(settle(() -> missing.loadingView.getVisibility() == View.GONE));
    }

    private OrderInfoActivity openMine(String id, String closeText) {
        Order[] loaded = {null};
        AppRest.requestOrderInfo(id, order -> loaded[0] = order, null);
        settle(() -> loaded[0] != null);
        ActionHelper.startInfoActivity(host, loaded[0], "", false);
        OrderInfoActivity a = openStarted(OrderInfoActivity.class, host);
        // The close button reads "Sold" on the sell order or-01 and "Bought" on the buy order
        // or-05.
        assertEquals(closeText, ((TextView) a.findViewById(R.id.btn_close)).getText());
        return a;
    }

    private void confirm(OrderInfoActivity a, int button, String toast) {
        a.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertTrue(settle(() -> toast.equals(getTextOfLatestToast())));
    }

    @Test
    public void ownerEditsClosesAndDeletes() throws Exception {
        signInAs("kestrel");
        OrderInfoActivity a = openMine("or-01", "Sold");
        // Editing starts the create screen from the info screen. Saving 130 there updates the
        // server and the info screen that is still open.
        shadowOf(a).clickMenuItem(R.id.action_edit);
        OrderCreateActivity edit = openStarted(OrderCreateActivity.class, a);
        edit.priceEdit.setText("130");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertTrue(settle(() -> "Order updated".equals(getTextOfLatestToast())));
        assertEquals("Aurora Rifle Set 130 x1 = 130", shown(a));
        assertEquals(130, kestrelsOrders("sell_orders").path(0).path("price").asInt());

        // Closing or-01 removes kestrel's only sell order on the server.
        confirm(a, R.id.btn_close, "Order closed");
        assertEquals(0, kestrelsOrders("sell_orders").size());
        // Deleting or-05 leaves or-08 as kestrel's first buy order.
        confirm(openMine("or-05", "Bought"), R.id.btn_delete, "Removed");
        assertEquals("or-08", kestrelsOrders("buy_orders").path(0).path("id").asText());
    }
}
