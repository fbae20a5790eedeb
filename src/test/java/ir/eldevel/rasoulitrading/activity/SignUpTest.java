/*
 * Covers the buyer and partner sign-up screens and the instruction slider. submit fills in name
 * and mobile, presses register and lets the delay pass. Because the server call is asynchronous,
 * the tests then poll for the next started activity. A number typed in Persian digits reaches the
 * code screen in English digits, and the partner form stores the user as a partner.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;
import ir.eldevel.rasoulitrading.data.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SignUpTest extends ServerTest {

    /** Fills the form, presses the button and lets the screen's 800 ms delay pass. */
    static void submit(Activity screen, String name, String mobile) {
        ((EditText) screen.findViewById(R.id.etfullname)).setText(name);
        ((EditText) screen.findViewById(R.id.etmobile)).setText(mobile);
        screen.findViewById(R.id.btnregister).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void buyerSignUpRefusesABadNumberAndSendsAPersianDigitOneToTheCodeScreen() {
        // The first-launch flag is cleared before the screen is built; the partner test shows that
        // a set flag makes its screen start the instruction on creation.
        sharedPref.setFirstLaunch(false);
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        // Seven digits are refused with a toast, and nothing is started.
        submit(screen, "سارا نوری", "0912123");
        assertEquals("شماره موبایل نامعتبر هست", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        // typed in Persian digits; the code screen gets the English ones
        submit(screen, "سارا نوری", "۰۹۱۲۱۲۳۴۵۶۷");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent otp = nextStarted(screen);
        assertEquals(Otp.class.getName(), otp.getComponent().getClassName());
        assertEquals("09121234567", otp.getStringExtra("EXTRA_USER_PHONE"));
        // The server now holds 5 users, and the stored id belongs to the new one.
        assertEquals(5, server.count("users"));
        assertEquals("5", sharedPref.getuserid());
        assertFalse(sharedPref.ishamkar());

        // with the server down the spinner stops as well
        Constant.WEB_URL = CLOSED_URL;
        // Clears the earlier toast so the wait below only ends on a toast raised by the failed
        // request.
        ShadowToast.reset();
        submit(screen, "سارا نوری", "09121234567");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // After the failure the spinner is hidden again.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void partnerSignUpShowsTheInstructionOnceAndReachesTheCodeScreenAsPartner() {
        HamRegisterActivity screen = Robolectric.buildActivity(HamRegisterActivity.class).setup().get();
        // On creation the partner screen starts the instruction screen and clears the first-launch
        // flag.
        assertEquals(ActivityInstruction.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertFalse(sharedPref.isFirstLaunch());

        submit(screen, "فروشگاه نوری", "۰۹۱۲۱۲۳۴۵۶۷");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(Otp.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals("5", sharedPref.getuserid());
        assertTrue(sharedPref.ishamkar());
    }

    @Test
    public void instructionSliderPagesThroughItsSlidesAndCloses() {
        ActivityInstruction slider = Robolectric.buildActivity(ActivityInstruction.class).setup().get();
        int pages = slider.getResources().getStringArray(R.array.about_title_array).length;
        // With n titles, n - 1 presses reach the last slide; with 3 titles, that is two presses.
        for (int i = 1; i < pages; i++) slider.findViewById(R.id.btn_next).performClick();

        assertEquals(slider.getString(R.string.GOT_IT), ((android.widget.Button) slider.findViewById(R.id.btn_next)).getText().toString());
        assertFalse(slider.isFinishing());
        // The button finishes the screen only on the last slide.
        slider.findViewById(R.id.btn_next).performClick();
        assertTrue(slider.isFinishing());
    }
}
