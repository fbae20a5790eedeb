package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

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
        loginAs(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onItemSelected(R.id.nav_message);
        ActivityNotification screen = Robolectric.buildActivity(ActivityNotification.class, nextStarted(main)).setup().get();
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);

        // two messages for everyone and one for this partner, the partner's the newest
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("تسویه حساب", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertSame(screen.findViewById(R.id.lyt_no_item_notif), list.getEmptyView());
        assertEquals(View.GONE, list.getEmptyView().getVisibility());
    }
}
