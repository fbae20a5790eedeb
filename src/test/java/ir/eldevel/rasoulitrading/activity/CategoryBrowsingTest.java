/*
 * Browses categories: paging through a home category until its end, opening sub-levels through the
 * spinners, filtering by a tag and sorting, picking a sort during the first load, and retry after
 * a failed load along with an empty category. Each test logs in and opens ActivityCategoryDetails,
 * either from the home strip or through category with a Category or Lastcat and a level. It then
 * waits with settle and reads the list through names, scrollUntil and prices.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.model.Category;
import ir.eldevel.rasoulitrading.model.Lastcat;
import ir.eldevel.rasoulitrading.model.Tags;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;


public class CategoryBrowsingTest extends ListScreenTest {

    @Test
    public void homeCategoryListsItsProductsPageByPageAndStopsAtTheEnd() throws Exception {
        loginAs(false);
        MainActivity main = home();
        tap(strip(main, R.id.frame_content_category), "لوازم برقی خانگی", 0);
        ActivityCategoryDetails screen = opened(main, ActivityCategoryDetails.class);
        RecyclerView list = screen.findViewById(R.id.product_rcl);

        settle(() -> list.getAdapter().getItemCount() > 0);
        // The first page holds 6 products.
        assertEquals(6, list.getAdapter().getItemCount());
        List<String> all = scrollUntil(list, 14);
        // 14 distinct names show that paging added no product twice.
        assertEquals(14, new HashSet<>(all).size());
        settle();
        // After scrolling past the end and settling, the list stays at 14, so no further page is
        // requested or appended.
        assertEquals(14, names(list).size());
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.lyt_no_item).getVisibility());
    }

    @Test
    public void subCategoryAndLastCategorySpinnersOpenTheNextLevel() throws Exception {
        loginAs(false);
        ActivityCategoryDetails level1 = category(new Category(1L, "لوازم برقی خانگی"), null, 1);
        // Picking position 1 in the spinner opens another ActivityCategoryDetails for the chosen
        // sub-category, titled with its name.
        pick(level1.findViewById(R.id.spinner), 1);
        ActivityCategoryDetails level2 = opened(level1, ActivityCategoryDetails.class);
        assertEquals("لوازم برقی بزرگ", level2.getSupportActionBar().getTitle());

        pick(level2.findViewById(R.id.spinner), 1);
        ActivityCategoryDetails level3 = opened(level2, ActivityCategoryDetails.class);
        assertEquals("سرد کننده", level3.getSupportActionBar().getTitle());
        RecyclerView list = level3.findViewById(R.id.product_rcl);
        settle(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("یخچال ساید بای ساید سامان", "یخچال تک درب آریا", "فریزر ایستاده نیکان",
                "فریزر صندوقی آریا"), names(list));
        // At level three the loading view for the spinner ends up hidden.
        assertEquals(View.GONE, level3.findViewById(R.id.spineer).getVisibility());
    }

    @Test
    public void tagAndSortChangeTheList() throws Exception {
        loginAs(false);
        ActivityCategoryDetails screen = category(new Category(1L, "لوازم برقی خانگی"), null, 1);
        RecyclerView list = screen.findViewById(R.id.product_rcl);
        Spinner tags = screen.findViewById(R.id.spinner2);
        settle(() -> tags.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The tag is found by name, not by a fixed position, so a change in tag order doesn't
        // change which tag is picked.
        for (int i = 0; i < tags.getCount(); i++) {
            if (((Tags) tags.getItemAtPosition(i)).name.equals("اقتصادی")) pick(tags, i);
        }
        // The chosen tag holds nine products; scrolling loads all of them before sorting.
        scrollUntil(list, 9);

        sortBy(screen, 3);
        List<String> cheapest = scrollUntil(list, 9);
        // With sort option 3 the cheapest product comes first.
        assertEquals("مخلوط کن البرز", cheapest.get(0));
        List<Long> prices = prices(list);
        List<Long> sorted = new ArrayList<>(prices);
        // sort(null) uses natural Long order, so the shown prices must already be in ascending
        // order.
        sorted.sort(null);
        assertEquals(sorted, prices);

        sortBy(screen, 4);
        settle(() -> list.getAdapter().getItemCount() > 0);
        settle();
        List<String> inStock = names(list);
        // Sort option 4 leaves six products, and the two products checked below are not among
        // them.
        assertEquals(6, inStock.size());
        assertFalse(inStock.contains("یخچال تک درب آریا"));
        assertFalse(inStock.contains("تلویزیون 32 اینچ نیکان"));
    }

    @Test
    public void sortPickedDuringTheFirstLoadListsThePageOnce() throws Exception {
        loginAs(false);
        ActivityCategoryDetails screen = category(new Category(1L, "لوازم برقی خانگی"), null, 1);
        // The sort is picked before the first page arrives; the list must still hold 6 rows, not
        // the page added twice.
        sortBy(screen, 2);
        RecyclerView list = screen.findViewById(R.id.product_rcl);
        settle(() -> list.getAdapter().getItemCount() > 0);
        settle();
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void failedLoadOffersRetryAndAnEmptyCategorySaysSo() throws Exception {
        loginAs(false);
        Constant.WEB_URL = CLOSED_URL;
        ActivityCategoryDetails screen = category(new Category(1L, "لوازم برقی خانگی"), null, 1);
        settle(() -> screen.findViewById(R.id.lyt_failed).getVisibility() == View.VISIBLE);
        // A failed load shows the failure layout with the no-product message.
        assertEquals(screen.getString(R.string.noproduct),
                ((TextView) screen.findViewById(R.id.failed_message)).getText().toString());

        Constant.WEB_URL = server.url();
        screen.findViewById(R.id.failed_retry).performClick();
        RecyclerView list = screen.findViewById(R.id.product_rcl);
        settle(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, screen.findViewById(R.id.lyt_failed).getVisibility());

        // This third-level category has no products, so the empty view is shown and the list is
        // hidden.
        ActivityCategoryDetails empty = category(null, new Lastcat(312L, "ساعت رومیزی", 31L), 3);
        settle(() -> empty.findViewById(R.id.lyt_no_item).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.product_rcl).getVisibility());
    }

    /** The buyer prices on the rows, in order. */
    static List<Long> prices(RecyclerView list) {
        // Only children of the laid-out list are read, so the result covers the rows currently
        // laid out.
        layOut(list);
        List<Long> prices = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView price = list.getChildAt(i).findViewById(R.id.price);
            // Non-digits are stripped before parsing, so "1,250,000 ریال" becomes 1250000.
            if (price != null) prices.add(Long.parseLong(price.getText().toString().replaceAll("[^0-9]", "")));
        }
        return prices;
    }
}
