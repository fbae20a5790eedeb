/*
 * Drives the notification screen against the test server, once for a partner who has messages and
 * once for a user id with none, and checks the rows and the empty-state layout. Both tests wait
 * for the list adapter to be set, since the rows only exist after the screen's request has
 * answered.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationTest extends ServerTest {

    @Test
    public void drawerOpensTheUsersMessagesNewestFirst() throws Exception {
        // Logging in with true selects the partner account, whose three seed messages the
        // assertions count.
        loginAs(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onItemSelected(R.id.nav_message);
        // The screen is built from the intent the main screen started for the drawer item, so it
        // gets whatever extras that item put on it.
        ActivityNotification screen = Robolectric.buildActivity(ActivityNotification.class, nextStarted(main)).setup().get();
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);

        // the partner's three messages, the newest first
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("تسویه حساب", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.lyt_no_item_notif).getVisibility());
    }

    @Test
    public void aUserWithNoMessagesSeesTheEmptyView() throws Exception {
        loginAs(false);
        // The user id is overwritten after login, so the screen asks for the messages of user 4,
        // which is expected to have none.
        sharedPref.setuserid("4");
        ActivityNotification screen = Robolectric.buildActivity(ActivityNotification.class).setup().get();
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);

        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lyt_no_item_notif).getVisibility());
    }
}
