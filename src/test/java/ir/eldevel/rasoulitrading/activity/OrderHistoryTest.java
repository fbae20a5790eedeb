/*
 * Checks the order history screen reached from the drawer: the row count and newest-first order,
 * the grouped format of a total, and the detail dialog a row tap opens. It also checks that a user
 * with no orders sees the empty layout. The code helper reads a row's order code by asking the
 * adapter to build that row.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class OrderHistoryTest extends ServerTest {

    /**
     * A null convertView makes the adapter inflate a fresh row, so the text read belongs only to
     * this position.
     */
    private static String code(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.ordercode)).getText().toString();
    }

    @Test
    public void historyListsTheUsersOrdersNewestFirstAndTheLinesOfOne() throws Exception {
        loginAs(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onItemSelected(R.id.nav_history);
        ActivityOrderHistory history = Robolectric.buildActivity(ActivityOrderHistory.class, nextStarted(main)).setup().get();
        ListView list = history.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);

        // the partner's five seed orders; the newest (2 days ago) holds 3 of product 9
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(code(list, 0).endsWith("RT-1007"));
        assertTrue(code(list, 1).endsWith("RT-1005"));
        String total = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.orderprice)).getText().toString();
        // The pattern needs digit groups of three joined by commas, then a space and a unit, so
        // "1,234,000 ..." passes and an ungrouped "1234000" fails; the total is the assertion
        // message, so a failure shows it.
        assertTrue(total, total.matches("\\d{1,3}(,\\d{3})+ .*"));

        // The tap is reported for position 0, the newest order, and the dialog it opens loads that
        // order's lines on its own, hence the second wait.
        list.performItemClick(null, 0, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        ListView lines = detail.findViewById(R.id.list);
        waitFor(() -> lines.getAdapter() != null);
        assertEquals(1, lines.getAdapter().getCount());
        TextView amount = lines.getAdapter().getView(0, null, lines).findViewById(R.id.order_count);
        // The count text begins with the amount and a space, so the "3 " prefix matches the three
        // units of product 9 in the newest order.
        assertTrue(amount.getText().toString().startsWith("3 "));
    }

    @Test
    public void userWithoutOrdersSeesTheEmptyView() throws Exception {
        loginAs(true);
        // Replacing the id after login makes the screen request orders for user 4, which is
        // expected to have none.
        sharedPref.setuserid("4");
        ActivityOrderHistory history = Robolectric.buildActivity(ActivityOrderHistory.class).setup().get();
        ListView list = history.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);

        assertEquals(View.VISIBLE, history.findViewById(R.id.lyt_no_item).getVisibility());
    }
}
