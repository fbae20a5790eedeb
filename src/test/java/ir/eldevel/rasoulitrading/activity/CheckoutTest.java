/*
 * Places orders through the checkout screen opened from the shopping cart, then checks what the
 * test server stored and what the screen shows. Each order test fills the cart, counts the
 * server's orders, opens checkout with openFromCart, fills the form, calls submit and then
 * confirmAndWait. confirmAndWait accepts the confirmation, advances the clock past the delay and
 * waits until the order count has risen and the success dialog is showing. The remaining tests
 * check that a retried online order keeps its type, the totals and saving shown, and that an
 * incomplete form doesn't reach the confirmation dialog.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.model.Details;
import ir.eldevel.rasoulitrading.model.Orderhistory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

public class CheckoutTest extends ServerTest {

    /** Checkout as the cart opens it. */
    static ActivityCheckout openFromCart() {
        ActivityShoppingCart cart = Robolectric.buildActivity(ActivityShoppingCart.class).setup().get();
        // Clicking the checkout menu item makes the cart start ActivityCheckout; building from
        // that started intent gives checkout the same extras.
        shadowOf(cart).clickMenuItem(R.id.action_checkout);
        return Robolectric.buildActivity(ActivityCheckout.class, nextStarted(cart)).setup().get();
    }

    /** Taps the order button; its ripple layout hands the click listener to its child. */
    static void submit(ActivityCheckout co) {
        ((ViewGroup) co.findViewById(R.id.lyt_add_cart)).getChildAt(0).performClick();
        // Work posted by the click runs before the caller checks for a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the latest dialog, waits out the 2 s delay and the server's reply. */
    static void confirmAndWait(BooleanSupplier stored) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first idle runs the click's immediate work; idleFor then moves the clock 2 s so the
        // delayed submit runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A success dialog is recognised by its bt_positive view, and the server must also have
        // stored the order.
        waitFor(() -> stored.getAsBoolean() && ShadowDialog.getLatestDialog().findViewById(R.id.bt_positive) != null);
    }

    private static void fill(ActivityCheckout co, int shipping, String name, String phone, String address) {
        ((Spinner) co.findViewById(R.id.shipping)).setSelection(shipping);
        ((EditText) co.findViewById(R.id.buyer_name)).setText(name);
        ((EditText) co.findViewById(R.id.phone)).setText(phone);
        ((EditText) co.findViewById(R.id.address)).setText(address);
    }

    private static String text(ActivityCheckout co, int id) {
        return ((TextView) co.findViewById(id)).getText().toString();
    }

    private Orderhistory newestOrder() throws Exception {
        // The history for customer "1" is expected to list the newest order first.
        return RestAdapter.createAPI().getOrderHistory("1").execute().body().orderhistoryList.get(0);
    }

    @Test
    public void cashOnDeliveryOrderIsStoredWithItsLinesAndLeadsToHistory() throws Exception {
        loginAs(false);
        DatabaseHandler db = ShoppingCartTest.fillCart();
        // Baseline count, so the test checks that exactly one order was added.
        int orders = server.count("orders");
        ActivityCheckout co = openFromCart();

        fill(co, 1, "علی رضایی", BUYER_PHONE, "تهران، خیابان آزادی");
        submit(co);
        confirmAndWait(() -> server.count("orders") == orders + 1);

        // A stored order empties the active cart.
        assertEquals(0, db.getActiveCartSize());
        Orderhistory order = newestOrder();
        assertEquals("cod", order.type);
        List<Details> lines = RestAdapter.createAPI().getOrderDetail(order.id).execute().body().details;
        // One order line for each of the two products fillCart puts in the cart.
        assertEquals(2, lines.size());

        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) success.findViewById(R.id.content)).getText().toString().contains(order.code));
        success.findViewById(R.id.bt_positive).performClick();
        // The success dialog's button opens the order history.
        assertEquals(ActivityOrderHistory.class.getName(), nextStarted(co).getComponent().getClassName());
    }

    @Test
    public void onlinePaymentOrderIsStoredAsOnline() throws Exception {
        loginAs(false);
        DatabaseHandler db = ShoppingCartTest.fillCart();
        int orders = server.count("orders");
        ActivityCheckout co = openFromCart();

        fill(co, 2, "علی رضایی", BUYER_PHONE, "تهران، خیابان آزادی");
        submit(co);
        confirmAndWait(() -> server.count("orders") == orders + 1);

        assertEquals("online", newestOrder().type);
        assertEquals(0, db.getActiveCartSize());
    }

    @Test
    public void onlineOrderRetriedAfterAFailedSubmitIsStillOnline() throws Exception {
        loginAs(false);
        ShoppingCartTest.fillCart();
        int orders = server.count("orders");
        ActivityCheckout co = openFromCart();

        fill(co, 2, "علی رضایی", BUYER_PHONE, "تهران، خیابان آزادی");
        submit(co);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The URL is closed after the confirmation dialog appears but before it is accepted, so
        // the first submit fails and a new AlertDialog is shown; its positive button resubmits
        // once the URL is restored.
        Constant.WEB_URL = CLOSED_URL;
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Constant.WEB_URL = server.url();
        confirmAndWait(() -> server.count("orders") == orders + 1);

        assertEquals("online", newestOrder().type);
    }

    @Test
    public void buyerTotalsAddDeliveryAndShowTheSavingOnOldPrices() throws Exception {
        loginAs(false);
        ShoppingCartTest.fillCart();
        ActivityCheckout co = openFromCart();

        // 2 x 120,000,000 + 69,000,000, delivery 500,000; product 5 saves 75,000,000 - 69,000,000
        assertTrue(text(co, R.id.total_order).startsWith("309,000,000"));
        // startsWith is used because a currency label follows the number.
        assertTrue(text(co, R.id.total_fees).startsWith("309,500,000"));
        assertTrue(text(co, R.id.total_dis).startsWith("6,000,000"));
    }

    @Test
    public void requiredFieldsStopTheOrderUntilFilled() throws Exception {
        loginAs(false);
        ShoppingCartTest.fillCart();
        ActivityCheckout co = openFromCart();
        Dialog before = ShadowDialog.getLatestDialog();
        TextInputLayout nameLyt = co.findViewById(R.id.buyer_name_lyt);
        TextInputLayout addressLyt = co.findViewById(R.id.address_lyt);

        fill(co, 0, "علی رضایی", BUYER_PHONE, "تهران");
        submit(co);
        // With shipping position 0 no dialog appears, so the order stops before confirmation.
        assertEquals(before, ShadowDialog.getLatestDialog());

        // A name that is only a space is rejected with an error on the name field.
        fill(co, 1, " ", BUYER_PHONE, "تهران");
        submit(co);
        assertEquals(co.getString(R.string.invalid_name), String.valueOf(nameLyt.getError()));
        assertEquals(before, ShadowDialog.getLatestDialog());

        ((EditText) co.findViewById(R.id.buyer_name)).setText("علی رضایی");
        // The error clears as soon as the text changes, without another submit.
        assertNull(nameLyt.getError());
        ((EditText) co.findViewById(R.id.address)).setText("");
        submit(co);
        assertEquals(co.getString(R.string.invalid_address), String.valueOf(addressLyt.getError()));
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
