/*
 * Checks the advanced search screen against the test server: paging, typed search with category
 * suggestions, the sort chips, the in-stock chip, the brand filter sheet and the reset button.
 * Before each test a buyer logs in and the screen opens on a first page of 20 rows out of 30
 * products. Answers arrive asynchronously, so most steps end in awaitList or waitFor, which poll
 * until the row count and the total label match. title and brandOption idle the main looper so
 * rows and the sheet are laid out before they are read.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;
import ir.eldevel.rasoulitrading.fragment.FilterBottomSheetFragment;
import ir.eldevel.rasoulitrading.model.Products;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class SearchAdvanceTest extends ServerTest {

    /**
     * The screen under test. brandPassedByTheOpeningScreenFiltersTheList replaces it, together
     * with list and total, because the helpers read these fields.
     */
    private ActivitySearchAdvance act;
    private RecyclerView list;
    private TextView total;

    @Before
    public void openSearch() throws Exception {
        loginAs(false);
        // visible() attaches the window, so the list lays out rows that
        // findViewHolderForAdapterPosition can return.
        act = Robolectric.buildActivity(ActivitySearchAdvance.class).setup().visible().get();
        list = act.findViewById(R.id.recycler_products);
        total = act.findViewById(R.id.tv_total_products);
        awaitList(20, "30 محصول");
    }

    /**
     * Both conditions are needed, because the count alone cannot tell a page of 20 out of 30 from
     * a page of 20 out of 24.
     */
    private void awaitList(int count, String totalText) {
        waitFor(() -> list.getAdapter().getItemCount() == count && total.getText().toString().equals(totalText));
    }

    private String title(int position) {
        // Scrolling first binds the row at that position, and idling the main looper lets the
        // layout run before its view holder is fetched.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tv_product_title)).getText().toString();
    }

    private Chip filterChip(String key) {
        // Filter chips are looked up by their tag key, such as brand_id or type_cat_id.
        LinearLayout chips = act.findViewById(R.id.filterChipsContainer);
        return chips.findViewWithTag(key);
    }

    @Test
    public void listsTheFirstPageAndOpensTheTappedProduct() {
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent next = nextStarted(act);
        assertEquals(ActivityProductShow.class.getName(), next.getComponent().getClassName());
        // The tapped product travels as a serializable extra, and the first row is product 1.
        assertEquals("1", ((Products) next.getSerializableExtra("key.EXTRA_OBJECT_OBJ")).id);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() {
        // Scrolling far past the end reaches the last row, and the next page of 10 brings the list
        // to 30.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 30);
    }

    @Test
    public void typedTextSearchesAndOffersTypeCategories() {
        ((EditText) act.findViewById(R.id.et_search)).setText("بطری");
        // Advances the main looper by 400 ms so work the screen posts with a delay after typing
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        awaitList(4, "4 محصول");
        RecyclerView suggestions = act.findViewById(R.id.rv_search_suggestions);
        // Two suggestions are offered for the term; tapping the first narrows the 4 results to 3
        // and checks the type-category chip.
        waitFor(() -> suggestions.getAdapter().getItemCount() == 2);

        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();

        awaitList(3, "3 محصول");
        assertTrue(filterChip("type_cat_id").isChecked());
    }

    @Test
    public void aSortChosenWhileTheLastSearchIsPendingIsTheOneListed() {
        act.findViewById(R.id.chip_sort_cheapest).performClick();
        // Cheapest is tapped and at once replaced by most expensive, and the later choice must be
        // the one listed.
        act.findViewById(R.id.chip_sort_expensive).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 20 && title(0).equals("یخچال ساید بای ساید سامان"));
    }

    @Test
    public void brandPassedByTheOpeningScreenFiltersTheList() {
        Intent intent = new Intent(act, ActivitySearchAdvance.class)
                .putExtra("filter_brand_id", "6").putExtra("filter_brand_name", "کاوه");
        // A fresh screen built with the brand extras. list and total are reassigned because
        // awaitList and title read the fields.
        act = Robolectric.buildActivity(ActivitySearchAdvance.class, intent).setup().visible().get();
        list = act.findViewById(R.id.recycler_products);
        total = act.findViewById(R.id.tv_total_products);

        awaitList(5, "5 محصول");
        assertTrue(filterChip("brand_id").isChecked());
        assertEquals("برند: کاوه", filterChip("brand_id").getText().toString());
    }

    /** Opens the brand chip's sheet and narrows its options to the one named. */
    private View brandOption(String name) {
        // Checking the brand chip opens its bottom sheet, and this idle lets the fragment be added
        // before it is looked up by tag.
        filterChip("brand_id").setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        FilterBottomSheetFragment sheet = (FilterBottomSheetFragment) act.getSupportFragmentManager()
                .findFragmentByTag("filter_bottom_sheet");
        ((EditText) sheet.getView().findViewById(R.id.et_search)).setText(name);
        RecyclerView options = sheet.getView().findViewById(R.id.rv_options);
        // The second idle lets the typed name filter the options, which must leave exactly one
        // row.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, options.getAdapter().getItemCount());
        return options.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void filterSheetShowsServerCountsAndNarrowsTheList() {
        View kaveh = brandOption("کاوه");
        // The count beside the option, 5, matches the size of the list it leads to.
        assertEquals("(5)", ((TextView) kaveh.findViewById(R.id.tv_option_count)).getText().toString());

        kaveh.performClick();

        awaitList(5, "5 محصول");
        assertEquals("برند: کاوه", filterChip("brand_id").getText().toString());
    }

    @Test
    public void sortChipsOrderByPriceAndInStockDropsSoldOutProducts() {
        act.findViewById(R.id.chip_sort_cheapest).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 20 && title(0).equals("بطری پلاستیکی ورزشی آریا"));

        act.findViewById(R.id.chip_sort_expensive).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 20 && title(0).equals("یخچال ساید بای ساید سامان"));

        ((Chip) act.findViewById(R.id.chip_only_available)).setChecked(true);
        // In-stock only keeps 24 of the 30 products, which is still a full first page of 20.
        awaitList(20, "24 محصول");
    }

    @Test
    public void resetDropsEveryFilter() {
        ((Chip) act.findViewById(R.id.chip_only_available)).setChecked(true);
        awaitList(20, "24 محصول");
        // Together with in-stock only, this brand leaves 3 products.
        brandOption("آریا").performClick();
        awaitList(3, "3 محصول");

        act.findViewById(R.id.btn_reset_filters).performClick();

        awaitList(20, "30 محصول");
        // Reset restores the chip's plain label and its unchecked state as well as the full 30.
        assertEquals("برند", filterChip("brand_id").getText().toString());
        assertFalse(filterChip("brand_id").isChecked());
    }
}
