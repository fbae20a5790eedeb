/*
 * Opens the last-purchase screen from the home page's seehistory button as a partner and checks
 * that its ListView shows the single line of the last order with its name, count and formatted
 * price.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LastPurchaseTest extends ServerTest {

    @Test
    public void lastPurchaseButtonListsTheLinesOfTheLastOrder() throws Exception {
        loginAs(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.seehistory).performClick();
        Intent intent = nextStarted(main);
        assertEquals(ActivityLast.class.getName(), intent.getComponent().getClassName());

        ActivityLast last = Robolectric.buildActivity(ActivityLast.class, intent).setup().get();
        ListView list = last.findViewById(R.id.list);
        // The list loads asynchronously; waiting for an adapter keeps the checks from reading an
        // empty list.
        waitFor(() -> list.getAdapter() != null);

        // The order of two days ago: three blenders at the partner's cash price.
        assertEquals(1, list.getAdapter().getCount());
        // getView with no recycled view inflates the row directly, without laying out the
        // ListView.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("مخلوط کن زرین", ((TextView) row.findViewById(R.id.order_name)).getText().toString());
        assertEquals("3 دستگاه", ((TextView) row.findViewById(R.id.order_count)).getText().toString());
        // The price text is the grouped total, a space, then the currency from the stored info
        // data.
        assertEquals("9,180,000 " + sharedPref.getInfoData().currency,
                ((TextView) row.findViewById(R.id.order_price)).getText().toString());
    }
}
