/*
 * Checks the buyer LoginActivity and the partner HamLoginActivity against the test server. Each
 * test first enters an unknown number and expects the server's message with no screen started,
 * then a known number and expects the Otp screen, with the user id and partner flag stored in
 * shared preferences.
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
import android.widget.EditText;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginTest extends ServerTest {

    /**
     * The text the server returns for an unregistered number, compared with the latest toast.
     */
    private static final String UNKNOWN = "کاربری با این شماره ثبت نام نکرده است";

    /** Types the number, presses login, lets the 800 ms delay pass and waits for the reply. */
    static void login(Activity screen, String mobile) {
        // Clears earlier toasts so the wait below sees only the reply to this login.
        ShadowToast.reset();
        ((EditText) screen.findViewById(R.id.etlogmobile)).setText(mobile);
        screen.findViewById(R.id.btnlogin).performClick();
        // Advancing the main looper's clock by 800 ms lets the delayed login request run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void buyerLoginGetsTheServersMessageForAnUnknownNumberAndTheCodeScreenForAKnownOne() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login(screen, "09129999999");
        assertEquals(UNKNOWN, ShadowToast.getTextOfLatestToast());
        // peekNextStartedActivity leaves the started-intent queue untouched; nothing may have been
        // started.
        assertNull(shadowOf(screen).peekNextStartedActivity());

        login(screen, BUYER_PHONE);
        Intent otp = nextStarted(screen);
        assertEquals(Otp.class.getName(), otp.getComponent().getClassName());
        // The phone number is passed on to Otp under EXTRA_USER_PHONE.
        assertEquals(BUYER_PHONE, otp.getStringExtra("EXTRA_USER_PHONE"));
        assertEquals("1", sharedPref.getuserid());
        assertFalse(sharedPref.ishamkar());
    }

    @Test
    public void partnerLoginGetsTheServersMessageForAnUnknownNumberAndTheCodeScreenAsPartner() {
        HamLoginActivity screen = Robolectric.buildActivity(HamLoginActivity.class).setup().get();

        login(screen, "09129999999");
        assertEquals(UNKNOWN, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());

        login(screen, PARTNER_PHONE);
        assertEquals(Otp.class.getName(), nextStarted(screen).getComponent().getClassName());
        // The partner login stores user id 2 and sets the partner flag.
        assertEquals("2", sharedPref.getuserid());
        assertTrue(sharedPref.ishamkar());
    }
}
