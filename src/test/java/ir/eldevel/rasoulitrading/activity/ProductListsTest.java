/*
 * Drives the product lists reached from the home screen and the category screens, using the
 * helpers of ListScreenTest. The first test opens the three home "see all" lists and scrolls each
 * to its end to compare titles in order. The second checks that tapping an out-of-stock product,
 * from home and from a category, sends a notify request. The third checks the share button's
 * preview dialog and the send intents it starts. The all helper opens one list from its button and
 * collects row titles until the given count is reached.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import ir.eldevel.rasoulitrading.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class ProductListsTest extends ListScreenTest {

    @Test
    public void homeSeeAllOpensTheNewSaleAndNextListsPageByPage() throws Exception {
        loginAs(false);
        MainActivity main = home();
        // The new-products strip is loaded before its see-all button is used.
        strip(main, R.id.frame_content_newproduct);

        // Each list's expected titles are given in row order, and the count passed to all is both
        // the scroll target and the expected size.
        assertEquals(Arrays.asList("جاروبرقی رباتیک سامان", "ساعت دیواری فلزی مدرن نیکان", "ظرف فریزری 6 تکه کاوه",
                "بطری شیشه ای 1 لیتری کاوه", "آبمیوه گیری زرین", "جاروبرقی سامان 2000 وات",
                "تلویزیون هوشمند 55 اینچ سامان", "یخچال ساید بای ساید سامان"), all(main, R.id.seeallnew, 8));
        assertEquals(Arrays.asList("یخچال تک درب آریا", "تلویزیون 43 اینچ آریا", "جاروبرقی کیسه دار آریا",
                "مخلوط کن البرز", "سرویس قابلمه گرانیت البرز 10 پارچه", "بطری پلاستیکی ورزشی آریا",
                "ساعت دیواری چوبی گرد کاوه", "تلویزیون 32 اینچ نیکان"), all(main, R.id.seeallsale, 8));
        assertEquals(Arrays.asList("فریزر ایستاده نیکان", "جارو شارژی نیکان", "بطری شیشه ای 500 سی سی زرین",
                "ساعت دیواری فلزی طلایی آریا"), all(main, R.id.seeallnext, 4));
    }

    @Test
    public void outOfStockTapAsksToBeToldWhenInStock() throws Exception {
        loginAs(false);
        MainActivity main = home();
        tap(strip(main, R.id.frame_content_saleproduct), "یخچال تک درب آریا", R.id.lyt_parent);
        // An out-of-stock product opens a dialog with no quantity field; its save button sends the
        // notify request.
        assertNull(dialog().findViewById(R.id.quantity));
        click(dialog(), R.id.bt_save);
        // Each save adds one row to the server's notify table, so the second request for the same
        // product, made from the category list, raises the count to 2 and is not merged.
        settle(() -> server.count("notify") == 1);
        settle(() -> "درخواست شما برای اطلاع رسانی از موجودی محصول ثبت گردید".equals(ShadowToast.getTextOfLatestToast()));

        RecyclerView list = categoryList();
        tap(list, "یخچال تک درب آریا", R.id.lyt_parent);
        click(dialog(), R.id.bt_save);
        settle(() -> server.count("notify") == 2);
    }

    @Test
    public void shareButtonPreviewsTheImageAndSharesIt() throws Exception {
        loginAs(false);
        RecyclerView list = categoryList();
        Activity screen = ActivityCategoryDetails.getInstance();
        // a deeper category opened and closed first
        pick(screen.findViewById(R.id.spinner), 1);
        // Picking spinner entry 1 starts a deeper category; building that screen from the started
        // intent and running it to destroy, then resuming the first screen, reproduces coming back
        // to it before the share tap.
        Robolectric.buildActivity(ActivityCategoryDetails.class, nextStarted(screen)).setup().pause().stop().destroy();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        tap(list, "فریزر ایستاده نیکان", R.id.bt_share);
        Dialog preview = dialog();
        assertNotNull(preview.findViewById(R.id.iv_preview_image));

        click(preview, R.id.btnIvShare);
        Intent share = nextStarted(screen);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("فریزر ایستاده نیکان", share.getStringExtra(Intent.EXTRA_TEXT));
        // The file is attached as a content Uri of the app's provider authority.
        assertEquals("ir.eldevel.rasoulitrading.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // the new products list shares the preview as an image, saved to Pictures on the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // The list is reached the same way as in the first test: strip loaded, then its see-all
        // button.
        MainActivity main = home();
        strip(main, R.id.frame_content_newproduct);
        main.findViewById(R.id.seeallnew).performClick();
        RecyclerView news = opened(main, ActivityNewProduct.class).findViewById(R.id.recyclerView);
        settle(() -> news.getAdapter().getItemCount() > 0);
        tap(news, "بطری شیشه ای 1 لیتری کاوه", R.id.bt_share);
        // Views are not laid out under the test, so the preview is given a 100 by 100 size by hand
        // before the share step uses it.
        dialog().findViewById(R.id.iv_preview_image).layout(0, 0, 100, 100);
        click(dialog(), R.id.btnIvShare);
        Intent chooser = nextStarted(ActivityNewProduct.getInstance());
        // The chooser carries the send intent in EXTRA_INTENT, and its png type shows the image
        // was sent.
        assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    /** Opens a list from its home "see all" button and scrolls it to the end. */
    private static List<String> all(MainActivity main, int button, int rows) {
        // Opened as a plain Activity, so the helper works for whichever list screen the button
        // starts.
        main.findViewById(button).performClick();
        Activity screen = opened(main, Activity.class);
        return scrollUntil(screen.findViewById(R.id.recyclerView), rows);
    }
}
