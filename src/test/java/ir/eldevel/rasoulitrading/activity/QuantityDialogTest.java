/*
 * Drives the product quantity dialog from the home strip, a category list and the new-products
 * list. It checks the quantity and total the dialog shows and the cart row its save writes to the
 * local database. Screen helpers such as loginAs, home, strip, tap, dialog, click and settle come
 * from ListScreenTest. Each test logs in first and calls dialog() again after every tap on a row.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.model.Category;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class QuantityDialogTest extends ListScreenTest {

    /**
     * Opens the same application database the screens write to, so cart rows saved by the dialog
     * can be read back by product id.
     */
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

    @Test
    public void homeStripDialogAddsChangesAndRemovesTheCartLine() throws Exception {
        loginAs(false);
        MainActivity main = home();
        RecyclerView strip = strip(main, R.id.frame_content_newproduct);
        TextView badge = main.findViewById(R.id.text_count);

        tap(strip, "جاروبرقی سامان 2000 وات", R.id.lyt_parent);
        assertEquals("1", text(dialog(), R.id.quantity));
        assertEquals("14,500,000 ریال", text(dialog(), R.id.price_total));
        click(dialog(), R.id.img_increase);
        assertEquals("29,000,000 ریال", text(dialog(), R.id.price_total));
        click(dialog(), R.id.bt_save);
        // Two units of product 6 are saved, yet the badge reads 1: it counts cart lines, not
        // units.
        assertEquals(2, (int) db.getCart(6L).amount);
        assertEquals("1", badge.getText().toString());

        // Reopening the same product starts the dialog from the saved amount, 2, not from 1.
        tap(strip, "جاروبرقی سامان 2000 وات", R.id.lyt_parent);
        assertEquals("2", text(dialog(), R.id.quantity));
        assertEquals("29,000,000 ریال", text(dialog(), R.id.price_total));
        click(dialog(), R.id.img_decrease);
        click(dialog(), R.id.bt_save);
        assertEquals(1, (int) db.getCart(6L).amount);

        tap(strip, "جاروبرقی سامان 2000 وات", R.id.lyt_parent);
        click(dialog(), R.id.bt_remove);
        assertNull(db.getCart(6L));
        // With the only line removed, the badge is hidden rather than showing 0.
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void totalsUseTheBuyerOrThePartnerPrice() throws Exception {
        loginAs(false);
        RecyclerView list = categoryList();
        tap(list, "جاروبرقی سامان 2000 وات", R.id.lyt_parent);
        click(dialog(), R.id.img_increase);
        click(dialog(), R.id.bt_save);
        tap(list, "جاروبرقی سامان 2000 وات", R.id.lyt_parent);
        assertEquals("29,000,000 ریال", text(dialog(), R.id.price_total));
        // Dismissing without saving leaves the stored amount at 2.
        dialog().dismiss();

        // Only the stored partner flag changes, and the next dialog already shows partner totals.
        sharedPref.sethamkar(true);
        tap(list, "جاروبرقی سامان 2000 وات", R.id.lyt_parent);
        // The same two units now cost 26,100,000, that is 13,050,000 each, so a third unit gives 3
        // x 13,050,000 = 39,150,000.
        assertEquals("26,100,000 ریال", text(dialog(), R.id.price_total));
        click(dialog(), R.id.img_increase);
        assertEquals("39,150,000 ریال", text(dialog(), R.id.price_total));
        dialog().dismiss();
        tap(list, "یخچال ساید بای ساید سامان", R.id.lyt_parent);
        assertEquals("166,500,000 ریال", text(dialog(), R.id.price_total));
    }

    @Test
    public void packProductStepsByWholePacks() throws Exception {
        loginAs(false);
        MainActivity main = home();
        strip(main, R.id.frame_content_newproduct);
        main.findViewById(R.id.seeallnew).performClick();
        RecyclerView list = opened(main, ActivityNewProduct.class).findViewById(R.id.recyclerView);
        // Waits until the new-products list has loaded rows before tapping one.
        settle(() -> list.getAdapter().getItemCount() > 0);

        tap(list, "بطری شیشه ای 1 لیتری کاوه", R.id.lyt_parent);
        Dialog dialog = dialog();
        // The bottle opens at a whole pack of 12 priced 1,440,000, which is 120,000 a bottle, and
        // each step moves by 12.
        assertEquals("12", text(dialog, R.id.quantity));
        assertEquals("1,440,000 ریال", text(dialog, R.id.price_total));
        click(dialog, R.id.img_increase);
        assertEquals("24", text(dialog, R.id.quantity));
        click(dialog, R.id.img_decrease);
        // Two decreases from 24 end at 12, not 0, so here the quantity does not drop below one
        // pack.
        click(dialog, R.id.img_decrease);
        assertEquals("12", text(dialog, R.id.quantity));
        click(dialog, R.id.bt_save);
        assertEquals(12, (int) db.getCart(16L).amount);
    }

    @Test
    public void quantityStopsAtTheStock() throws Exception {
        loginAs(false);
        RecyclerView list = categoryList();
        tap(list, "یخچال ساید بای ساید سامان", R.id.lyt_parent);
        Dialog dialog = dialog();
        // Starting from 1, four increases would reach 5, but the count holds at 4 and a toast
        // explains the limit.
        for (int i = 0; i < 4; i++) click(dialog, R.id.img_increase);
        assertEquals("4", text(dialog, R.id.quantity));
        assertEquals("برای این محصول محدودیت خرید وجود دارد", ShadowToast.getTextOfLatestToast());
        click(dialog, R.id.bt_save);
        assertEquals(4, (int) db.getCart(1L).amount);

        // a pack of 6 with 25 in stock stops at 24
        RecyclerView pans = category(new Category(2L, "آشپزخانه"), null, 1).findViewById(R.id.product_rcl);
        settle(() -> pans.getAdapter().getItemCount() > 0);
        tap(pans, "ماهیتابه تفلون کاوه سایز 28", R.id.lyt_parent);
        Dialog packs = dialog();
        // From 6 the steps go 12, 18 and 24; the fourth would give 30, above the 25 in stock, so
        // it stays at 24.
        for (int i = 0; i < 4; i++) click(packs, R.id.img_increase);
        assertEquals("24", text(packs, R.id.quantity));
        click(packs, R.id.bt_save);
        assertEquals(24, (int) db.getCart(14L).amount);
    }
}
