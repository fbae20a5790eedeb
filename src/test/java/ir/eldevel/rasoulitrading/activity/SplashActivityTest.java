/*
 * Starts the splash screen logged out and logged in, waits for it to finish, and checks where it
 * leads. Logged out, it stores the server's info, including a currency, and opens sign-up; logged
 * in, it opens the home screen.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import ir.eldevel.rasoulitrading.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends ServerTest {

    @Test
    public void loggedOutStartStoresInfoAndOpensSignUp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());

        assertNotNull(sharedPref.getInfoData().currency);
        Intent next = nextStarted(splash);
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedInStartOpensHomePage() throws Exception {
        loginAs(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());

        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }
}
