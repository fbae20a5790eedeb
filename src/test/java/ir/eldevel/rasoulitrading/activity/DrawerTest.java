/*
 * Drives the home page's navigation drawer under Robolectric against the test server. Each test
 * picks a drawer menu item or a header link and checks the resulting dialog, toast, started intent
 * or stored server record. The @Before step signs in with loginAs(false), builds MainActivity and
 * waits for its news_load flag, so every test starts from a loaded home page. select and
 * clickHeader act on the NavigationView with id home_nav, and nextStarted reads back the intent
 * the activity launched.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class DrawerTest extends ServerTest {

    /**
     * Home page built fresh before each test; the helpers and assertions all act on it.
     */
    private MainActivity main;

    @Before
    public void openHomePage() throws Exception {
        loginAs(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Blocks until main.news_load turns true, so the tests run only after the home page's news
        // load has completed.
        waitFor(() -> main.news_load);
    }

    /**
     * Fires the item's action through the menu, as a tap on that drawer row would, without opening
     * the drawer first; flag 0 requests no extra behaviour.
     */
    private void select(int item) {
        ((NavigationView) main.findViewById(R.id.home_nav)).getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Clicks a view inside the drawer's first header view and returns whatever nextStarted gives
     * for the activity afterwards.
     */
    private Intent clickHeader(int link) {
        ((NavigationView) main.findViewById(R.id.home_nav)).getHeaderView(0).findViewById(link).performClick();
        return nextStarted(main);
    }

    /**
     * Selects a menu item and returns the class name of the screen it launched; if nothing was
     * started this throws NullPointerException.
     */
    private String startedScreen(int item) {
        select(item);
        return nextStarted(main).getComponent().getClassName();
    }

    @Test
    public void feedbackFromTheDrawerIsStoredByTheServer() {
        select(R.id.nav_comment);
        // The feedback item opens a dialog, and getLatestDialog returns that most recently created
        // dialog, whose fields are filled next.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.marketname)).setText("فروشگاه نوری");
        ((EditText) dialog.findViewById(R.id.commenttxt)).setText("ارسال سریع بود");
        dialog.findViewById(R.id.bt_send).performClick();

        // The send is answered asynchronously, so the test polls until any toast exists before
        // comparing its text.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("نظر شما با موفقیت ثبت شد", ShadowToast.getTextOfLatestToast());
        // Exactly one feedback record shows the click sent one request, neither none nor a
        // duplicate.
        assertEquals(1, server.count("feedback"));
    }

    @Test
    public void shareAndTheHeaderLinksOpenTheirTargets() {
        select(R.id.nav_share);
        // Sharing goes through a chooser, so the real share intent is carried in the chooser's
        // EXTRA_INTENT extra.
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://shop.example/app"));

        Intent dial = clickHeader(R.id.phone);
        // The phone link must open the dialer with a tel: URI rather than place a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000000", dial.getDataString());
        assertEquals("https://wa.me/989120000000", clickHeader(R.id.whatsapp).getDataString());
        // This link is checked by its target package rather than by a data string.
        assertEquals("com.instagram.android", clickHeader(R.id.instagram).getPackage());
        assertEquals("https://shop.example/", clickHeader(R.id.website).getDataString());
        assertEquals("https://t.me/sample_store", clickHeader(R.id.telegram).getDataString());
    }

    @Test
    public void aboutDialogAndTheRulesHelpAndContactScreens() {
        select(R.id.nav_about);
        // The about item shows an AlertDialog whose text sits in the platform message view
        // android.R.id.message.
        TextView about = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // startsWith lets the dialog carry more text after the content_about string.
        assertTrue(about.getText().toString().startsWith(main.getString(R.string.content_about)));

        assertEquals(ActivityFaq.class.getName(), startedScreen(R.id.nav_ghavanin));
        assertEquals(Activityhelp.class.getName(), startedScreen(R.id.nav_help));
        select(R.id.nav_support);
        // The contact screen is built from the intent the support item started, so any extras that
        // intent carries reach ActivityContact.
        ActivityContact contact = Robolectric.buildActivity(ActivityContact.class, nextStarted(main)).setup().get();
        assertEquals("02100000000", ((TextView) contact.findViewById(R.id.phone)).getText().toString());
        assertTrue(((TextView) contact.findViewById(R.id.address)).getText().toString().contains("خیابان نمونه"));
    }

    @Test
    public void logoutGoesBackToTheLoggedOutStart() {
        select(R.id.nav_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The logged-in flag must be cleared in shared preferences and the home page must be
        // finishing.
        assertFalse(sharedPref.isLoggedIn());
        assertTrue(main.isFinishing());
        // the splash is the last screen started (the first one given back), so it is on top
        assertEquals(SplashActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void exitNeedsTwoBackPressesWithTheDrawerOpen() {
        // With the drawer closed, a back press must neither show the exit toast nor finish the
        // activity.
        main.onBackPressed();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // the back press starts the drawer's animation, which Robolectric never draws; open it at once
        ((DrawerLayout) main.findViewById(R.id.home_drawer)).openDrawer(GravityCompat.START, false);

        // With the drawer open, back shows the press-again toast and keeps the activity; only the
        // following press finishes it.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
