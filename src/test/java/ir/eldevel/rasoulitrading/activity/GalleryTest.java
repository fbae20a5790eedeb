/*
 * Checks the saved-products gallery screen against the local DatabaseHandler. Each test saves one
 * Gallery row, builds ActivityGallery and uses choose to tap the first row and pick from its item
 * menu. Deleting must empty both the adapter and the database and show the empty view; sharing
 * must start an ACTION_SEND whose text carries the barcode and both prices while the row stays
 * stored.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;
import ir.eldevel.rasoulitrading.data.DatabaseHandler;
import ir.eldevel.rasoulitrading.model.Gallery;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class GalleryTest extends ServerTest {

    /**
     * Database handler on the Robolectric application, used both for the test's saves and for its
     * checks.
     */
    private DatabaseHandler db;

    @Before
    public void partner() throws Exception {
        loginAs(true);
        db = new DatabaseHandler(RuntimeEnvironment.getApplication());
    }

    /** Taps the first saved product and picks an entry of its menu: 0 delete, 1 share. */
    private void choose(ActivityGallery gallery, int which) {
        RecyclerView list = gallery.findViewById(R.id.recyclerView);
        // Row 0 must already be laid out, or findViewHolderForAdapterPosition returns null and
        // this line throws.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Passes no view, only the menu position as both the position and the id of the clicked
        // item.
        menu.getListView().performItemClick(null, which, which);
    }

    @Test
    public void savedProductIsListedAndDeletedDownToTheEmptyView() {
        db.saveGallery(new Gallery("6261000000016", 108000.0, 114000.0, "p16.png"));
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
        RecyclerView list = gallery.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, gallery.findViewById(R.id.lyt_no_item).getVisibility());

        choose(gallery, 0);

        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(db.getActiveGalleryList().isEmpty());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.lyt_no_item).getVisibility());
    }

    @Test
    public void sharingSendsTheBarcodeAndBothPartnerPrices() {
        db.saveGallery(new Gallery("6261000000016", 108000.0, 114000.0, "p16.png"));
        ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();

        choose(gallery, 1);

        Intent share = nextStarted(gallery);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The prices 108000.0 and 114000.0 must appear with thousands grouping, as 108,000 and
        // 114,000; the text itself is the failure message.
        assertTrue(text, text.contains("6261000000016") && text.contains("108,000") && text.contains("114,000"));
        // Sharing leaves the saved row in the database.
        assertEquals(1, db.getActiveGalleryList().size());
    }
}
