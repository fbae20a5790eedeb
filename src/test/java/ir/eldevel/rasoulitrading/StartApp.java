/*
 * Drives the app's screens in order under Robolectric, with native drawing on a 360 by 640 dp
 * screen, using the per-test server that ServerTest starts. Each step either builds an activity
 * directly or follows the intent the previous screen started. It lets the main looper run and then
 * draws the window's decor view to a PNG named after the step. A step that fails to find its next
 * screen fails through waitFor's timeout.
 */
package ir.eldevel.rasoulitrading;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import ir.eldevel.rasoulitrading.activity.ActivityAi;
import ir.eldevel.rasoulitrading.activity.ActivityNewProduct;
import ir.eldevel.rasoulitrading.activity.ActivityProductDetails;
import ir.eldevel.rasoulitrading.activity.ActivityShoppingCart;
import ir.eldevel.rasoulitrading.activity.SplashActivity;
import ir.eldevel.rasoulitrading.model.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on this machine: `mvn test -Dtest=StartApp` starts the shop server stand-in,
 * points the app at it, launches SplashActivity and follows the app through sign-up, the code
 * screen and the home page to a product list, a product page (adding it to the cart), the cart and
 * the assistant, writing a screenshot of each screen to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends ServerTest {

    /**
     * The screens.dir system property can override this folder.
     */
    private final File dir = new File(System.getProperty("screens.dir", "target/screens"));

    @Test
    public void start() throws Exception {
        // mkdirs also creates missing parents and does nothing if the folder exists.
        dir.mkdirs();

        Activity splash = show("1-splash", Robolectric.buildActivity(SplashActivity.class).setup().get());
        // Waits until the splash screen finishes itself before looking for the screen it started.
        waitFor(splash::isFinishing);

        Activity register = follow("2-register", splash);
        ((EditText) register.findViewById(R.id.etfullname)).setText("مهمان");
        ((EditText) register.findViewById(R.id.etmobile)).setText("09121112233");
        register.findViewById(R.id.btnregister).performClick();
        // waitForNext already returns the intent, so this calls the Intent overload of follow and
        // does not wait a second time.
        Activity otp = follow("3-code", waitForNext(register));

        ((EditText) otp.findViewById(R.id.etotpcode)).setText(server.otpOf("09121112233"));
        otp.findViewById(R.id.btnsendcode).performClick();
        Activity main = follow("4-home", waitForNext(otp));
        // The home page loads several strips, so it gets a longer settle and a second shot that
        // overwrites the 4-home image show took.
        settle(3000);
        shot("4-home", main);

        // Built directly rather than reached by a tap, so it starts with no intent extras.
        Activity list = show("5-new-products", Robolectric.buildActivity(ActivityNewProduct.class).setup().get());
        settle(2000);
        shot("5-new-products", list);

        Product product = new Product();
        product.id = 16L;
        product.name = "بطری شیشه ای";
        ActivityProductDetails.navigate(list, product, false);
        // Robolectric records startActivity at once, so nextStarted finds the intent without
        // waiting.
        Activity page = follow("6-product", nextStarted(list));
        settle(2000);
        page.findViewById(R.id.btn_add_cart).performClick();
        // A short settle lets the add-to-cart click take effect before the shot.
        settle(500);
        shot("6-product", page);

        // Built fresh, not followed, so these screens see only the state the earlier steps stored.
        show("7-cart", Robolectric.buildActivity(ActivityShoppingCart.class).setup().get());
        show("8-assistant", Robolectric.buildActivity(ActivityAi.class).setup().get());
        System.out.println("Screens written to " + dir.getAbsolutePath());
    }

    private Intent waitForNext(Activity from) {
        // nextStarted removes the intent from the shadow's queue, so the value seen by the
        // condition must be kept. A one-element array lets the lambda store it, because captured
        // locals must be effectively final.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null);
        return next[0];
    }

    private Activity follow(String name, Activity from) {
        return follow(name, waitForNext(from));
    }

    private Activity follow(String name, Intent intent) {
        Class<? extends Activity> type;
        try {
            // The intent must name its component explicitly; the class is loaded by that name and
            // must be an Activity.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // setup() runs create, start, post-create, resume and visible, so the window is laid out
        // before show takes its shot.
        return show(name, Robolectric.buildActivity(type, intent).setup().get());
    }

    /** Lets replies and images arrive for a while. */
    private static void settle(long millis) {
        // The wall clock sets the deadline. Each round moves the looper clock 20 ms and sleeps 20
        // ms, so settle(500) runs at most about 25 rounds and moves the looper about 500 ms.
        long until = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private Activity show(String name, Activity activity) {
        settle(500);
        shot(name, activity);
        return activity;
    }

    private void shot(String name, Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a width or height of 0 would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Any write error fails the test instead of silently skipping a screen.
            throw new IllegalStateException(e);
        }
    }
}
