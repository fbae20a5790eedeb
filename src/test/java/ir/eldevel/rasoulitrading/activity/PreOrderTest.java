/*
 * Covers the partner's pre-order fields at checkout: payment type, delivery date, priority, and
 * shift or hour, each picked through the screen's dialogs. It checks what the server stores, how a
 * past date and a missing hour are refused, and the cash and cheque totals. Every test starts with
 * a partner logged in, a filled cart and checkout opened from it. persianDay and nextWorkingDay
 * build Persian calendar dates relative to today; pickDate, choose and pickFirstSlot drive the
 * date picker, the single-choice dialogs and the slot dialog by their tags and ids.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.model.Havale;
import ir.hamsaa.persiandatepicker.api.PersianPickerDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;

public class PreOrderTest extends ServerTest {

    /**
     * Set by the setup before each test; every helper acts on this checkout screen.
     */
    private ActivityCheckout co;

    @Before
    public void openCheckoutAsPartner() throws Exception {
        // the account dialog that checkout opens for a partner may play its alert sound
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        loginAs(true);
        ShoppingCartTest.fillCart();
        co = CheckoutTest.openFromCart();
    }

    /** Today plus some days in the Persian calendar. */
    private static PersianPickerDate persianDay(int plusDays) {
        PersianPickerDate t = PersianPickerDate.today();
        int y = t.getPersianYear(), m = t.getPersianMonth(), d = t.getPersianDay() + plusDays;
        // Overflow is cut off one whole month at a time: if today is 6/30 and month 6 has 31 days,
        // adding 3 gives day 33, which becomes day 2 of month 7.
        while (d > PersianPickerDate.daysInMonth(y, m)) {
            d -= PersianPickerDate.daysInMonth(y, m);
            // The year moves only when m is 12, since 12 / 12 is 1 and smaller months give 0; m %
            // 12 + 1 then wraps 12 to 1.
            y += m / 12;
            m = m % 12 + 1;
        }
        // Going backwards, day 0 of month 1 becomes month 12 of the previous year, and adding that
        // month's length gives its last day.
        while (d < 1) {
            y -= m == 1 ? 1 : 0;
            m = m == 1 ? 12 : m - 1;
            d += PersianPickerDate.daysInMonth(y, m);
        }
        return new PersianPickerDate(y, m, d);
    }

    /** The next day after today that is not a Friday, when the schedule has slots. */
    private static PersianPickerDate nextWorkingDay() {
        // The Persian date's timestamp is read back into a Gregorian Calendar to get its weekday.
        Calendar c = Calendar.getInstance();
        // The loop has no bound, but it ends at k = 1 or k = 2, since two days in a row cannot
        // both be Fridays.
        for (int k = 1; ; k++) {
            c.setTimeInMillis(persianDay(k).getTimestamp());
            if (c.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY) return persianDay(k);
        }
    }

    private void pickDate(PersianPickerDate date) {
        co.findViewById(R.id.adddaterl).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) picker.findViewWithTag("year")).setValue(date.getPersianYear());
        ((NumberPicker) picker.findViewWithTag("month")).setValue(date.getPersianMonth());
        ((NumberPicker) picker.findViewWithTag("day")).setValue(date.getPersianDay());
        // The picker's confirm button is also found by its tag and applies the three values just
        // set.
        picker.findViewWithTag("positive").performClick();
    }

    /** Taps a choice of one of the single-choice dialogs and confirms it. */
    private void choose(int row, int choice) {
        // The row opens a dialog; clickOnItem selects the entry at index choice, the positive
        // button applies it, and idling the main looper runs the posted work so the row shows the
        // choice before the next step.
        co.findViewById(row).performClick();
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(choice);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the shift or hour dialog and taps its first slot once the server's slots are in. */
    private Dialog pickFirstSlot(int row) {
        // Slots come from the server, so the wait ends when either the first slot or the notice
        // for no slots is visible; the past-date test relies on the notice.
        co.findViewById(row).performClick();
        Dialog slots = ShadowDialog.getLatestDialog();
        waitFor(() -> slots.findViewById(R.id.time1).getVisibility() == View.VISIBLE
                || slots.findViewById(R.id.notice).getVisibility() == View.VISIBLE);
        slots.findViewById(R.id.time1).performClick();
        slots.findViewById(R.id.save).performClick();
        return slots;
    }

    private String text(int id) {
        return ((TextView) co.findViewById(id)).getText().toString();
    }

    @Test
    public void preOrderIsStoredWithPaymentDatePriorityAndShift() throws Exception {
        // Counting orders first lets the confirmation wait for exactly one new row.
        int orders = server.count("orders");
        PersianPickerDate day = nextWorkingDay();
        // the assistant sets the default locale to ar; the dates sent stay in English digits
        Robolectric.buildActivity(ActivityAi.class).setup();

        // Payment entry 1 is the option whose type text the assertion below expects on the stored
        // order.
        choose(R.id.payrtl, 1);
        pickDate(day);
        // Priority entry 1 is expected to be stored on the slip as priority "2".
        choose(R.id.olaviatrl, 1);
        pickFirstSlot(R.id.addshiftrl);
        // The first shift slot is expected to show the morning label.
        assertTrue(text(R.id.currentshift).startsWith("صبح"));
        CheckoutTest.submit(co);
        CheckoutTest.confirmAndWait(() -> server.count("orders") == orders + 1);

        assertEquals("چکی دوماهه تخفیف 10 درصد",
                RestAdapter.createAPI().getOrderHistory("2").execute().body().orderhistoryList.get(0).type);
        Havale slip = RestAdapter.createAPI().searchcode(PARTNER_CODE).execute().body().havale.get(0);
        // The stored date is year/month/day with no zero padding and in English digits, for
        // example 1403/7/2.
        assertEquals(day.getPersianYear() + "/" + day.getPersianMonth() + "/" + day.getPersianDay(), slip.ersaldate);
        assertEquals("2", slip.olaviat);
    }

    @Test
    public void pastDateIsRefusedAndGetsNoSlots() {
        choose(R.id.payrtl, 0);
        // Yesterday's date makes the date row show a warning in place of the date.
        pickDate(persianDay(-1));
        assertTrue(text(R.id.currentdate).startsWith("اخطار"));

        choose(R.id.olaviatrl, 0);
        Dialog slots = pickFirstSlot(R.id.addshiftrl);
        assertEquals(View.VISIBLE, slots.findViewById(R.id.notice).getVisibility());
        CheckoutTest.submit(co);
        // With the refused date, submit stops at a snackbar carrying the invalid-date string.
        assertEquals(co.getString(R.string.invalid_date), text(com.google.android.material.R.id.snackbar_text));
    }

    @Test
    public void deliveryFromTheShopNeedsAnHour() {
        choose(R.id.payrtl, 0);
        pickDate(nextWorkingDay());
        // Priority entry 2 hides the shift row, so an hour has to be picked instead.
        choose(R.id.olaviatrl, 2);
        assertEquals(View.GONE, co.findViewById(R.id.addshiftrl).getVisibility());

        CheckoutTest.submit(co);
        // Submitting before an hour is picked stops at a snackbar with the invalid-time string.
        assertEquals(co.getString(R.string.invalid_time), text(com.google.android.material.R.id.snackbar_text));

        pickFirstSlot(R.id.addtimerl);
        // The first hour slot is expected to be 09:00.
        assertEquals("ساعت 09:00", text(R.id.currenttime));
        CheckoutTest.submit(co);
        // With every field set, submit opens the confirmation dialog instead of a snackbar.
        assertTrue(ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
    }

    @Test
    public void partnerTotalsAreTheCashAndChequeSums() {
        // cash 2 x 108,000,000 + 62,100,000; cheque 2 x 114,000,000 + 65,550,000
        assertTrue(text(R.id.total_fees).startsWith("278,100,000"));
        // Both totals are compared as prefixes, since a currency unit follows the number.
        assertTrue(text(R.id.total_dis).startsWith("293,550,000"));
    }
}
