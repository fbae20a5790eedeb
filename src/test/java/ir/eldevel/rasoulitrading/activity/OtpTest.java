/*
 * Exercises the code-entry screen. A wrong code is refused with a toast and the session stays
 * logged out; the code the server issued logs the buyer in, stores the name and phone, and starts
 * the main screen. The resend button stays hidden until a countdown ends, then asks for a new
 * code. Setup first requests a code through the REST login call, so the server holds a live code
 * for the buyer's phone before the screen opens.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;
import ir.eldevel.rasoulitrading.connection.RestAdapter;
import ir.eldevel.rasoulitrading.model.Loginuser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class OtpTest extends ServerTest {

    /**
     * Set fresh by the setup before each test, so no test sees another's screen state.
     */
    private Otp otp;

    /** The buyer has asked for a code, as the login screen leaves it, and the code screen is open. */
    @Before
    public void openCodeScreen() throws Exception {
        Loginuser login = new Loginuser();
        login.phone = BUYER_PHONE;
        // The call runs synchronously, so the code exists on the server before the activity is
        // built.
        RestAdapter.createAPI().login(login).execute();
        sharedPref.setuserid("1");
        Intent intent = new Intent().putExtra("EXTRA_USER_PHONE", BUYER_PHONE);
        otp = Robolectric.buildActivity(Otp.class, intent).setup().get();
    }

    private void send(String code) {
        // Clearing earlier toasts lets the wait after the click see only a toast raised by this
        // submission.
        ShadowToast.reset();
        ((EditText) otp.findViewById(R.id.etotpcode)).setText(code);
        otp.findViewById(R.id.btnsendcode).performClick();
    }

    @Test
    public void wrongCodeIsRefusedAndTheRightOneLogsInAndOpensTheHomePage() {
        // A code of five zeros is sent as one the server did not issue.
        send("00000");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("کد تایید نادرست است", ShadowToast.getTextOfLatestToast());
        assertFalse(sharedPref.isLoggedIn());

        // otpOf reads the code the server issued for this phone, so the test needs no fixed value.
        send(server.otpOf(BUYER_PHONE));
        waitFor(() -> otp.isFinishing());
        assertTrue(sharedPref.isLoggedIn());
        assertEquals("علی رضایی", sharedPref.getloginfullname());
        assertEquals(BUYER_PHONE, sharedPref.getMobileNumber());
        assertEquals(MainActivity.class.getName(), nextStarted(otp).getComponent().getClassName());
    }

    @Test
    public void resendAfterTheCountdownIssuesANewCode() {
        View resend = otp.findViewById(R.id.recodebtn);
        assertEquals(View.GONE, resend.getVisibility());
        // Advancing the main looper by 20 seconds lets the countdown finish without real waiting;
        // the button must be hidden before and shown after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.VISIBLE, resend.getVisibility());

        resend.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("کد جدید به شماره " + BUYER_PHONE + " ارسال شد", ShadowToast.getTextOfLatestToast());
        // Once the new code is sent, the button is hidden again.
        assertEquals(View.GONE, resend.getVisibility());
    }
}
