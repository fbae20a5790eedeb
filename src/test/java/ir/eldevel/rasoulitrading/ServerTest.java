package ir.eldevel.rasoulitrading;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.data.Constant;
import ir.eldevel.rasoulitrading.data.SharedPref;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Runs each test against a fresh shop server stand-in on 127.0.0.1 (shop and chat routes), with
 * the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    /** Seed users of the server stand-in. */
    protected static final String BUYER_PHONE = "09120000001";
    protected static final String PARTNER_PHONE = "09120000002";
    protected static final String PARTNER_CODE = "1001";
    /** An address on this machine where nothing listens, for a server that is down. */
    protected static final String CLOSED_URL = "http://127.0.0.1:1/";

    protected ShopServer server;
    protected SharedPref sharedPref;

    @Before
    public void startServer() {
        server = ShopServer.start();
        Constant.WEB_URL = server.url();
        Constant.CHAT_URL = server.url();
        sharedPref = new SharedPref(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // FileProvider keeps the roots it read in a static cache, while each test has its own data
        // directory: a share in one test must not point the next one at the old directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Runs the main looper, its clock going on 10 ms a round so that delayed posts run too, until
     * the condition holds, as the replies arrive on OkHttp's threads.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the shop's Info as the splash screen does. */
    protected void storeInfo() throws Exception {
        sharedPref.setInfoData(RestAdapter.createAPI().getInfo().execute().body().info);
    }

    /** Logs in as a seed user, as the code screen leaves SharedPref after a right code. */
    protected void loginAs(boolean partner) throws Exception {
        storeInfo();
        sharedPref.setuserid(partner ? "2" : "1");
        sharedPref.sethamkar(partner);
        sharedPref.setloginfullname(partner ? "فروشگاه احمدی" : "علی رضایی");
        sharedPref.setMobileNumber(partner ? PARTNER_PHONE : BUYER_PHONE);
        if (partner) sharedPref.setcode(PARTNER_CODE);
    }

    /** The next activity the app started from the given one. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
