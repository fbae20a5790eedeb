/*
 * Exercises MainActivity's home page against the test server: the slider and the category, sale,
 * new, next and brand strips filling, pull-to-refresh, the failure dialog and retry, the display
 * settings, the usage log upload, the partner code and the device token. open builds the activity
 * into the main field, and rows and slides read item counts from its frames, giving -1 while a
 * frame has no list yet. waitForAllStrips polls until every frame shows its expected count.
 * Refreshes post their rebuild after 500 ms, so afterRefreshDelay advances the main looper clock
 * before the waits.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.fragment.FragmentProduct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class MainActivityTest extends ServerTest {

    /**
     * Activity from the latest open call; rows, slides and select act on it.
     */
    private MainActivity main;

    private MainActivity open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /** Rows shown by the list in one of the home page's frames. */
    private int rows(int frame) {
        RecyclerView list = main.findViewById(frame).findViewById(R.id.recyclerView);
        // -1 means the frame's list is not inflated yet, so a polling wait keeps trying instead of
        // throwing.
        return list == null ? -1 : list.getAdapter().getItemCount();
    }

    private int slides() {
        ViewPager pager = main.findViewById(R.id.frame_content_slider).findViewById(R.id.pager);
        return pager == null ? -1 : pager.getAdapter().getCount();
    }

    private void waitForAllStrips() {
        // Expects 3 slides, 3 categories, 8 sale and 8 new products, 4 next products and 6 brands.
        waitFor(() -> slides() == 3 && rows(R.id.frame_content_category) == 3 && rows(R.id.frame_content_saleproduct) == 8
                && rows(R.id.frame_content_newproduct) == 8 && rows(R.id.frame_content_nextproduct) == 4
                && rows(R.id.frame_content_brandproduct) == 6);
    }

    /** Lets refreshFragment's 500 ms delay pass. */
    private static void afterRefreshDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void select(int item) {
        ((NavigationView) main.findViewById(R.id.home_nav)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void homePageFillsItsSectionsFromTheServer() throws Exception {
        loginAs(false);
        open();
        waitForAllStrips();
        // The four load flags confirm each request finished; then every section container must be
        // visible.
        waitFor(() -> main.news_load && main.category_load && main.brand_load && main.product_load);

        for (int section : new int[]{R.id.lnsale, R.id.lnnew, R.id.lnnext, R.id.lnbrand}) {
            assertEquals(View.VISIBLE, main.findViewById(section).getVisibility());
        }
    }

    @Test
    public void pullToRefreshBuildsTheSectionsAgainFromTheServer() throws Exception {
        loginAs(false);
        open();
        waitForAllStrips();
        Object slider = main.getSupportFragmentManager().findFragmentById(R.id.frame_content_slider);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);

        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, as a pull gesture would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The refresh clears news_load at once; it turns true again only after the delay and
        // reload.
        assertFalse(main.news_load);
        afterRefreshDelay();
        waitFor(() -> main.news_load);
        waitForAllStrips();

        // The slider fragment must be a new instance, showing the sections were rebuilt rather
        // than kept.
        assertNotSame(slider, main.getSupportFragmentManager().findFragmentById(R.id.frame_content_slider));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void serverDownShowsTheFailureDialogAndRetryLoadsTheHomePage() throws Exception {
        loginAs(false);
        // A pending usage log is stored so the test can check it survives a failed load.
        sharedPref.setlog("*x-1000");
        // CLOSED_URL makes the requests fail, so the home page shows the failure dialog.
        Constant.WEB_URL = CLOSED_URL;
        open();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog failed = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.msg_failed_load_data), ((TextView) failed.findViewById(R.id.content)).getText().toString());
        // The stored log is unchanged while the server is unreachable.
        assertEquals("*x-1000", sharedPref.getlog());

        // The server URL is restored before retry so the reload succeeds.
        Constant.WEB_URL = server.url();
        failed.findViewById(R.id.bt_positive).performClick();
        assertFalse(failed.isShowing());
        afterRefreshDelay();
        waitForAllStrips();
        assertTrue(main.news_load);
    }

    @Test
    public void displaySettingsSwitchSectionsAndPriceFieldsAndStaySwitched() throws Exception {
        loginAs(true);
        open();
        waitForAllStrips();

        select(R.id.nav_setting);
        Dialog settings = ShadowDialog.getLatestDialog();
        CheckBox naghd = settings.findViewById(R.id.chnaghd);
        CheckBox news = settings.findViewById(R.id.chnew);
        // Both boxes start checked; clicking each unchecks it before saving.
        assertTrue(naghd.isChecked() && news.isChecked());
        naghd.performClick();
        news.performClick();
        settings.findViewById(R.id.save).performClick();
        afterRefreshDelay();
        // Saving is followed by a delayed refresh, so the test waits for news and 8 sale rows
        // again.
        waitFor(() -> main.news_load && rows(R.id.frame_content_saleproduct) == 8);

        assertEquals(View.GONE, main.findViewById(R.id.lnnew).getVisibility());
        View row = ((RecyclerView) main.findViewById(R.id.frame_content_saleproduct).findViewById(R.id.recyclerView)).getChildAt(0);
        // With chnaghd off, rows hide naghdprice and keep chekprice.
        assertEquals(View.GONE, row.findViewById(R.id.naghdprice).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.chekprice).getVisibility());

        select(R.id.nav_setting);
        settings = ShadowDialog.getLatestDialog();
        // Reopening the dialog shows the choices were kept: both cleared, chcheck still checked.
        assertFalse(((CheckBox) settings.findViewById(R.id.chnaghd)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.chnew)).isChecked());
        assertTrue(((CheckBox) settings.findViewById(R.id.chcheck)).isChecked());
    }

    @Test
    public void productStripLeftBeforeItsAnswerReportsNothing() throws Exception {
        loginAs(false);
        open();
        Constant.WEB_URL = CLOSED_URL;
        FragmentProduct strip = new FragmentProduct();
        Bundle ids = new Bundle();
        for (String key : new String[]{"mainid", "subid", "lastid"}) ids.putString(key, "1");
        strip.setArguments(ids);
        FragmentManager fragments = main.getSupportFragmentManager();
        // Adding and at once removing the strip leaves its request with no attached fragment when
        // the reply comes.
        fragments.beginTransaction().replace(R.id.frame_content_newproduct, strip).commitNow();
        fragments.beginTransaction().remove(strip).commitNow();

        // About 500 ms of looper time and wall time lets the failed request come back.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // A strip already removed must not raise a failure dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void resumeSendsTheUsageLogAndClearsItOnceTheServerHasIt() throws Exception {
        loginAs(false);
        sharedPref.setlog("*p-1-0-1000*x-2000");
        open();
        // An empty stored log shows the upload went through and the log was cleared.
        waitFor(() -> sharedPref.getlog().isEmpty());
    }

    @Test
    public void partnerGetsItsCustomerCodeAndAnInactiveAccountIsBlocked() throws Exception {
        loginAs(true);
        // Starting from code 0, the test waits until the stored code becomes PARTNER_CODE.
        sharedPref.setcode("0");
        open();
        waitFor(() -> sharedPref.getcode().equals(PARTNER_CODE));
        // The header shows the code after a leading space and label.
        assertEquals(" کد: 1001", ((TextView) main.findViewById(R.id.code)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // User 4 is the inactive account; a second home page built for it must show the blocking
        // dialog.
        sharedPref.setuserid("4");
        MainActivity inactive = open();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog blocking = ShadowDialog.getLatestDialog();
        assertEquals(inactive.getString(R.string.noactivedetail), ((TextView) blocking.findViewById(R.id.content)).getText().toString());
        // The code for user 4 is still fetched and stored before the dialog blocks.
        assertEquals("1003", sharedPref.getcode());
        blocking.findViewById(R.id.bt_positive).performClick();
        // The blocking dialog's positive button finishes the activity.
        assertTrue(inactive.isFinishing());
    }

    @Test
    public void aStoredTokenIsRegisteredWithTheServer() throws Exception {
        loginAs(true);
        sharedPref.settoken("token-1");
        open();
        // One devices record on the server confirms the stored token was sent once.
        waitFor(() -> server.count("devices") == 1);
    }
}
