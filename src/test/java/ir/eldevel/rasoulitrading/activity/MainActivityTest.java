package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends ServerTest {

    @Test
    public void homePageFillsItsSectionsFromTheServer() throws Exception {
        loginAs(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.news_load && main.category_load && main.brand_load && main.product_load);

        assertEquals(View.VISIBLE, main.findViewById(R.id.frame_content_brandproduct).getVisibility());
        assertTrue(main.findViewById(R.id.frame_content_newproduct).getVisibility() == View.VISIBLE);
    }
}
