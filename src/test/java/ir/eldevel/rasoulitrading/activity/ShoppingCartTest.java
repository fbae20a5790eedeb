/*
 * Tests the shopping cart screen over a local cart seeded with two lines. It covers the listed
 * lines and total, changing and removing a line through the quantity dialog, deleting the whole
 * cart, and going on to checkout. The cart is opened from the home screen's button, and totals are
 * checked as text containing the expected figure. Buyer totals add amount times the fifth
 * constructor value of each line, and partner totals use the eighth.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.model.Cart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ShoppingCartTest extends ServerTest {

    /** Seed products 4 (qty 6) and 5 (old price 75,000,000), as the product screens put them in the cart. */
    static DatabaseHandler fillCart() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // The ninth value is 1 for product 4 and 2 for product 5, which makes product 5 the newer
        // line, listed first.
        db.saveCart(new Cart(4L, "تلویزیون هوشمند 55 اینچ سامان", "p4.png", 2, 120000000.0, 0.0, 114000000.0,
                108000000.0, 1L, 6L, "دستگاه", "6261000000004"));
        db.saveCart(new Cart(5L, "تلویزیون 43 اینچ آریا", "p5.png", 1, 69000000.0, 75000000.0, 65550000.0,
                62100000.0, 2L, 2L, "دستگاه", "6261000000005"));
        return db;
    }

    private static ActivityShoppingCart openFromHome() {
        // Clicks the home button and builds the cart screen from the intent that click started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.fab).performClick();
        return Robolectric.buildActivity(ActivityShoppingCart.class, nextStarted(main)).setup().get();
    }

    private static String total(ActivityShoppingCart cart) {
        return ((TextView) cart.findViewById(R.id.total)).getText().toString();
    }

    private static void tapLine(ActivityShoppingCart cart, int position) {
        RecyclerView list = cart.findViewById(R.id.recyclerView);
        // The screen is not made visible, so the list is measured and laid out by hand to create
        // view holders for its rows.
        list.measure(0, 0);
        list.layout(0, 0, 320, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void cartShowsLinesAndTotalChangesALineDeletesOneAndGoesToCheckout() throws Exception {
        loginAs(false);
        DatabaseHandler db = fillCart();
        ActivityShoppingCart cart = openFromHome();

        assertEquals(2, ((RecyclerView) cart.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // 2 x 120,000,000 + 69,000,000 = 309,000,000.
        assertTrue(total(cart).contains("309,000,000"));

        // newest line first: product 4 is the second row, 2 -> 3
        tapLine(cart, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.img_increase).performClick();
        dialog.findViewById(R.id.bt_save).performClick();
        assertEquals(Integer.valueOf(3), db.getCart(4).amount);
        // 3 x 120,000,000 + 69,000,000 = 429,000,000.
        assertTrue(total(cart).contains("429,000,000"));

        // Row 0 is product 5, and removing it leaves 3 x 120,000,000 = 360,000,000.
        tapLine(cart, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_remove).performClick();
        assertEquals(1, db.getActiveCartSize());
        assertTrue(total(cart).contains("360,000,000"));

        shadowOf(cart).clickMenuItem(R.id.action_checkout);
        Intent next = nextStarted(cart);
        assertEquals(ActivityCheckout.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void deletingTheWholeCartShowsTheEmptyViewAndStopsCheckout() throws Exception {
        loginAs(false);
        DatabaseHandler db = fillCart();
        ActivityShoppingCart cart = openFromHome();
        assertEquals(View.GONE, cart.findViewById(R.id.lyt_no_item).getVisibility());

        shadowOf(cart).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, db.getActiveCartSize());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.lyt_no_item).getVisibility());
        shadowOf(cart).clickMenuItem(R.id.action_checkout);
        // With no lines, checkout starts nothing.
        assertEquals(null, nextStarted(cart));
    }

    @Test
    public void partnersCartTotalIsTheCashPrice() throws Exception {
        loginAs(true);
        fillCart();
        ActivityShoppingCart cart = openFromHome();

        // 2 x 108,000,000 + 1 x 62,100,000
        assertTrue(total(cart).contains("278,100,000"));
    }
}
