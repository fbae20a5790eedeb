/*
 * Tests the product page opened the way the lists open it: ActivityProductDetails.navigate builds
 * the intent from a product fetched by barcode, and the page then loads its details, images,
 * comments and similar products from the test server. listed, start and open form a chain: fetch
 * the product, launch the page from the intent navigate started, then wait for the title. Covers
 * buyer and partner prices, cart steps by pack and up to the stock, comment and notify requests,
 * gallery duplicates, the intent surviving a Parcel, and the failure view when the server is down.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;
import ir.eldevel.rasoulitrading.adapter.AdapterSimilarProducts;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.model.Product;
import ir.eldevel.rasoulitrading.model.Products;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class ProductShowTest extends ServerTest {

    /**
     * Searches by barcode; the id is padded to five digits after the fixed prefix, so id 16 gives
     * 6261000000016, and the first result is returned.
     */
    private Product listed(long id) throws Exception {
        return RestAdapter.createAPI()
                .getsearchProduct(1, 6, String.format("62610000%05d", id), "barcode").execute().body().products.get(0);
    }

    /** Opens the product page the way every list does, with the list's copy of the product. */
    private ActivityProductShow start(Product product) {
        // A plain Activity is enough as the caller, since only the intent it starts is used.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityProductDetails.navigate(list, product, false);
        ActivityProductShow page = Robolectric.buildActivity(ActivityProductShow.class, nextStarted(list)).setup().get();
        // Idling one second of main looper time lets the page's posted and delayed startup work
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    private ActivityProductShow open(long id) throws Exception {
        ActivityProductShow page = start(listed(id));
        TextView title = page.findViewById(R.id.title);
        // The title is read as non-empty only after the page has been filled, so the tests read a
        // loaded page.
        waitFor(() -> title.getText().length() > 0);
        return page;
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsServerDetailsImagesCommentsAndSimilarProducts() throws Exception {
        loginAs(false);
        ActivityProductShow page = open(16);
        RecyclerView comments = page.findViewById(R.id.recyclerViewComment);
        // Comments and similar products arrive by separate requests, so each list is waited on by
        // itself.
        waitFor(() -> comments.getAdapter().getItemCount() == 1);
        RecyclerView similar = page.findViewById(R.id.recycler_similar_products);
        waitFor(() -> similar.getAdapter().getItemCount() > 0);

        assertEquals("بطری شیشه ای 1 لیتری کاوه", text(page, R.id.title));
        assertEquals("موجودی : 300", text(page, R.id.status));
        // The pager is expected to hold two images.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.pager)).getAdapter().getCount());

        page.findViewById(R.id.btn_search).performClick();
        // The search button starts the advanced search screen.
        assertEquals(ActivitySearchAdvance.class.getName(), nextStarted(page).getComponent().getClassName());

        // a row bound again to a product with no price does not keep the earlier product's price
        AdapterSimilarProducts rows = (AdapterSimilarProducts) similar.getAdapter();
        // The holder is created and bound directly, first to a priced product and then reused for
        // a product with only an id.
        AdapterSimilarProducts.ViewHolder row = rows.createViewHolder(similar, 0);
        rows.bindViewHolder(row, 0);
        Products unpriced = new Products();
        unpriced.id = "99";
        rows.setProducts(List.of(unpriced));
        rows.bindViewHolder(row, 0);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void listedProductCrossesTheIntentWhole() throws Exception {
        loginAs(false);
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityProductDetails.navigate(list, listed(1), false);
        // the system carries the intent as a Parcel
        Parcel parcel = Parcel.obtain();
        // Writing the intent into a Parcel and rewinding with setDataPosition(0) before reading it
        // back is how the page receives it here.
        nextStarted(list).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ActivityProductShow page = Robolectric.buildActivity(ActivityProductShow.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();

        // tapped before the page's own details request goes out
        page.findViewById(R.id.btn_add_cart).performClick();

        // The cart line's price has to equal the listed product's price, so the product came
        // through the Parcel whole.
        assertEquals(185000000.0, new DatabaseHandler(page).getCart(1).price_item, 0);
    }

    @Test
    public void unreachableServerShowsTheFailureView() throws Exception {
        loginAs(false);
        Product product = listed(6);
        // The product is fetched before the server stops, so only the page's own requests fail.
        server.stop();

        ActivityProductShow page = start(product);

        waitFor(() -> page.findViewById(R.id.lyt_failed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.lyt_main_content).getVisibility());
    }

    @Test
    public void buyerSeesRetailPriceAndPartnerSeesCashAndChequePrices() throws Exception {
        loginAs(false);
        ActivityProductShow buyer = open(5);
        // A buyer sees the retail price and the struck-out price, and the partner block is hidden.
        assertTrue(text(buyer, R.id.price).startsWith("69,000,000 "));
        assertTrue(text(buyer, R.id.price_strike).startsWith("75,000,000 "));
        assertEquals(View.GONE, buyer.findViewById(R.id.hamkarln).getVisibility());

        // Logging in again as partner before opening a second page switches which prices are
        // shown.
        loginAs(true);
        ActivityProductShow partner = open(5);
        assertTrue(text(partner, R.id.hamprice).startsWith("نقدی : 62,100,000 "));
        assertTrue(text(partner, R.id.chekprice).startsWith("چکی : 65,550,000 "));
        // The partner sees cash and cheque prices, and the customer block is hidden.
        assertEquals(View.GONE, partner.findViewById(R.id.customerln).getVisibility());
    }

    @Test
    public void packProductStepsByItsPackAndLeavesTheCartAtZero() throws Exception {
        loginAs(false);
        ActivityProductShow page = open(16);
        DatabaseHandler db = new DatabaseHandler(page);

        page.findViewById(R.id.btn_add_cart).performClick();
        // Product 16 steps by its pack of 12: add gives 12, one increase gives 24, and the badge
        // counts cart lines, so it shows 1.
        assertEquals(12, (int) db.getCart(16).amount);
        page.findViewById(R.id.btn_increase).performClick();
        assertEquals(24, (int) db.getCart(16).amount);
        assertEquals("24", text(page, R.id.tv_quantity));
        assertEquals("1", text(page, R.id.badge_cart_count));

        // Two decreases go 24 to 12 to 0; at zero the cart line is removed and the add button
        // shows again.
        page.findViewById(R.id.btn_decrease).performClick();
        page.findViewById(R.id.btn_decrease).performClick();
        assertEquals(null, db.getCart(16));
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_add_cart).getVisibility());
    }

    @Test
    public void amountStopsAtTheStock() throws Exception {
        loginAs(false);
        ActivityProductShow page = open(1);
        DatabaseHandler db = new DatabaseHandler(page);

        page.findViewById(R.id.btn_add_cart).performClick();
        // Add gives 1; with a step of one, three increases reach 4 and the fourth is refused with
        // the toast, so the amount stays at 4.
        for (int i = 0; i < 4; i++) page.findViewById(R.id.btn_increase).performClick();

        assertEquals(4, (int) db.getCart(1).amount);
        assertEquals("برای این محصول محدودیت خرید وجود دارد", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newCommentIsStoredByTheServer() throws Exception {
        loginAs(false);
        ActivityProductShow page = open(6);
        // Counting comments first lets the wait detect exactly one new row.
        int before = server.count("comments");

        page.findViewById(R.id.commentbtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.commenttxt)).setText("کیفیت خوبی دارد");
        dialog.findViewById(R.id.bt_send).performClick();

        waitFor(() -> server.count("comments") == before + 1);
    }

    @Test
    public void outOfStockProductTakesANotifyRequest() throws Exception {
        loginAs(false);
        ActivityProductShow page = open(2);

        // For an out-of-stock product, add opens the notify dialog instead of filling the cart.
        page.findViewById(R.id.btn_add_cart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_save).performClick();

        waitFor(() -> server.count("notify") == 1);
        // The cart stays empty for that product after the notify request.
        assertEquals(null, new DatabaseHandler(page).getCart(2));
    }

    @Test
    public void productIsAddedToTheGalleryOnce() throws Exception {
        loginAs(true);
        ActivityProductShow page = open(16);

        // The second add is refused with a toast, so the gallery keeps one entry and the counter
        // shows one picture.
        page.findViewById(R.id.btn_add_to_gallery).performClick();
        page.findViewById(R.id.btn_add_more_gallery).performClick();

        assertEquals(1, new DatabaseHandler(page).getActiveGalleryList().size());
        assertEquals("1 عکس", text(page, R.id.tv_gallery_count));
        assertEquals("این محصول قبلاً در گالری هست", ShadowToast.getTextOfLatestToast());
    }
}
