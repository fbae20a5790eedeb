/*
 * Follows a partner's havale from the home page's havale button, through the ActivitySearchcode
 * list, into the Activityhavaledetail tracking screen, all against the test server. openHavaleList
 * signs in, starts the list from MainActivity and waits for rows; openNewest taps row 0 and builds
 * the detail screen from the intent that tap starts. The tests then check which stage sections are
 * visible, and dial clicks a call button until a dialer intent appears. One test points
 * Constant.WEB_URL at an unserved path to cover call buttons without a phone list; another submits
 * a new order first to see every stage pending.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.model.Checkout;
import ir.eldevel.rasoulitrading.model.ProductOrder;
import ir.eldevel.rasoulitrading.model.ProductOrderDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class HavaleTest extends ServerTest {

    /** The partner's havale list, opened from the home page's havale button. */
    private ActivitySearchcode openHavaleList() throws Exception {
        loginAs(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.havale).performClick();
        // The intent is asserted to target ActivitySearchcode before it is used to build that
        // screen.
        Intent intent = nextStarted(main);
        assertEquals(ActivitySearchcode.class.getName(), intent.getComponent().getClassName());
        ActivitySearchcode list = Robolectric.buildActivity(ActivitySearchcode.class, intent).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // The list loads asynchronously, so the helper returns only once at least one row is in.
        waitFor(() -> recycler.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Opens the newest havale of the list in the tracking screen. */
    private Activityhavaledetail openNewest(ActivitySearchcode list) {
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // Taps the first row, which the tests treat as the newest havale.
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = nextStarted(list);
        assertEquals(Activityhavaledetail.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Activityhavaledetail.class, intent).setup().get();
    }

    /**
     * Visibility of the view with this id in the detail screen, compared with View.VISIBLE or
     * View.GONE by the tests.
     */
    private static int shown(Activityhavaledetail a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Clicks the call button until the phone numbers have come and the dialer opens. */
    private static String dial(Activityhavaledetail a, int button) {
        // One-element array so the lambda can hand the started intent back out of waitFor.
        Intent[] started = new Intent[1];
        // Each poll clicks again; while the phone numbers have not arrived a click starts nothing,
        // nextStarted gives null and waitFor retries.
        waitFor(() -> {
            a.findViewById(button).performClick();
            started[0] = nextStarted(a);
            return started[0] != null;
        });
        // The number must open the dialer, and the tel: URI is returned for the caller to compare.
        assertEquals(Intent.ACTION_DIAL, started[0].getAction());
        return started[0].getData().toString();
    }

    @Test
    public void havaleListLeadsToTrackingThatShowsEachDoneStageAndDialsTheConfiguredNumbers() throws Exception {
        ActivitySearchcode list = openHavaleList();
        RecyclerView recycler = list.findViewById(R.id.recyclerView);
        // Five havale rows are expected from the server for this partner.
        assertEquals(5, recycler.getAdapter().getItemCount());
        TextView first = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.havalenumber);
        assertEquals("حواله 1007", first.getText().toString());

        Activityhavaledetail detail = openNewest(list);

        assertEquals("1007", ((TextView) detail.findViewById(R.id.numberhavale)).getText().toString());
        // For havale 1007 accounting shows its done section 1 with its status text, not the
        // pending section 5.
        assertEquals(View.VISIBLE, shown(detail, R.id.hesabdarisec1));
        assertEquals("تایید نقدی", ((TextView) detail.findViewById(R.id.hesabdaristatus)).getText().toString());
        assertEquals(View.GONE, shown(detail, R.id.hesabdarisec5));
        assertEquals(View.VISIBLE, shown(detail, R.id.printsec1));
        assertEquals(View.VISIBLE, shown(detail, R.id.hamkarsec1));
        assertEquals(View.VISIBLE, shown(detail, R.id.checksec1));
        assertEquals(View.VISIBLE, shown(detail, R.id.boxsec1));
        assertEquals(View.VISIBLE, shown(detail, R.id.exitsec1));
        assertEquals(View.GONE, shown(detail, R.id.exitsec2));

        // Warehouse 1: the collector's and the exit door's numbers from the server's phone config.
        assertEquals("tel:09124440001", dial(detail, R.id.exitcall));
        assertEquals("tel:09122220001", dial(detail, R.id.hamkarcall));
        // The print number may be any of three values ending in 1, 2 or 3, so a pattern is matched
        // instead of one string.
        assertTrue(dial(detail, R.id.printcall).matches("tel:0912111000[123]"));
    }

    @Test
    public void callButtonsAskToWaitWhenThePhoneListIsNotServed() throws Exception {
        ActivitySearchcode list = openHavaleList();
        // Pointing WEB_URL at a path the server does not serve makes the phone list request fail.
        Constant.WEB_URL = server.url() + "missing/";
        Activityhavaledetail detail = openNewest(list);
        // The stand-in answers at once; a second is ample for its 404 to reach the screen.
        long answered = System.currentTimeMillis() + 1000;
        // Busy-waits about one second so the failed reply reaches the screen before the click.
        waitFor(() -> System.currentTimeMillis() > answered);

        detail.findViewById(R.id.exitcall).performClick();
        // A click before any numbers have come shows the waiting toast and starts no dialer.
        assertEquals("در حال دریافت شماره موبایل", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(detail));
    }

    @Test
    public void freshHavaleShowsEveryStagePendingAndBlocksFollowUp() throws Exception {
        loginAs(true);
        // A new order for user 2 with one detail line for product 3 is sent through the REST API;
        // execute() runs synchronously, so the order exists before the list opens.
        Checkout checkout = new Checkout();
        checkout.product_order = new ProductOrder();
        checkout.product_order.user_id = "2";
        checkout.product_order_detail = Collections.singletonList(
                new ProductOrderDetail(3L, "", 1, 0.0, 0.0, 0.0, ""));
        RestAdapter.createAPI().submitProductOrder(checkout).execute();

        Activityhavaledetail detail = openNewest(openHavaleList());

        // A fresh havale shows accounting's section 5 and the pending sections of the later stages
        // instead of their done sections.
        assertEquals(View.VISIBLE, shown(detail, R.id.hesabdarisec5));
        assertEquals(View.GONE, shown(detail, R.id.hesabdarisec1));
        assertEquals(View.VISIBLE, shown(detail, R.id.printsec2));
        assertEquals(View.VISIBLE, shown(detail, R.id.hamkarsec2));
        assertEquals(View.VISIBLE, shown(detail, R.id.checksec2));
        assertEquals(View.VISIBLE, shown(detail, R.id.boxsec3));
        assertEquals(View.GONE, shown(detail, R.id.boxsec1));
        assertEquals(View.VISIBLE, shown(detail, R.id.exitsec2));

        // No follow-up call until accounting has acted.
        detail.findViewById(R.id.printcall).performClick();
        // Follow-up calls are refused with this toast while accounting has not acted.
        assertEquals("تا پایان اقدام حسابداری امکان پیگیری وجود ندارد", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(detail));
    }
}
