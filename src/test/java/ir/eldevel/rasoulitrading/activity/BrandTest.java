/*
 * Opens a brand screen from the home screen's brand strip and checks that it lists the brand's
 * five products, that choosing a category in the spinner narrows them to two, and that a sort
 * choice reorders them. A second test makes the first request fail and checks that the products
 * still end up shown, with no failure layout.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.data.Constant;

import org.junit.Test;

import java.util.Arrays;

public class BrandTest extends ListScreenTest {

    @Test
    public void homeBrandListsItsProductsAndItsCategoryAndSortNarrowThem() throws Exception {
        loginAs(false);
        MainActivity main = home();
        tap(strip(main, R.id.frame_content_brandproduct), "نیکان", 0);
        ActivityBrand screen = opened(main, ActivityBrand.class);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        settle(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("فریزر ایستاده نیکان", "جارو شارژی نیکان", "ساعت دیواری چوبی کلاسیک نیکان",
                "ساعت دیواری فلزی مدرن نیکان", "تلویزیون 32 اینچ نیکان"), names(list));

        // Spinner position 2 is a category holding the brand's two wall clocks.
        pick(screen.findViewById(R.id.spinner), 2);
        settle(() -> names(list).size() == 2);
        assertEquals(Arrays.asList("ساعت دیواری چوبی کلاسیک نیکان", "ساعت دیواری فلزی مدرن نیکان"), names(list));

        // Sort option 2 puts the same two products in reverse order.
        sortBy(screen, 2);
        settle(() -> names(list).size() == 2);
        assertEquals(Arrays.asList("ساعت دیواری فلزی مدرن نیکان", "ساعت دیواری چوبی کلاسیک نیکان"), names(list));
    }

    @Test
    public void failedCategoryRequestLeavesTheProductsShown() throws Exception {
        loginAs(false);
        MainActivity main = home();
        tap(strip(main, R.id.frame_content_brandproduct), "نیکان", 0);
        // The URL is closed after the tap but before the screen is built, so its first request
        // fails; it is restored once the spinner's loading view is hidden.
        Constant.WEB_URL = CLOSED_URL;
        ActivityBrand screen = opened(main, ActivityBrand.class);
        waitFor(() -> screen.findViewById(R.id.spineer).getVisibility() == View.GONE);
        Constant.WEB_URL = server.url();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // The list still ends up with all five products after the URL is restored.
        settle(() -> list.getAdapter().getItemCount() == 5);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lyt_failed).getVisibility());
    }
}
