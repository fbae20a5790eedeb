/*
 * Exercises the simple search screen with a typed name, a barcode handed in through the scanner
 * view, and an empty term. CodeScannerView.decode reaches the decode callback only while the
 * preview runs, and it posts the result to the main looper. That is why the barcode test idles the
 * looper after each decode and checks that a code read in name mode changes nothing.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.google.zxing.BarcodeFormat;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SearchTest extends ServerTest {

    private ActivitySearch act;
    private RecyclerView list;

    @Before
    public void openSearch() throws Exception {
        loginAs(false);
        act = Robolectric.buildActivity(ActivitySearch.class).setup().get();
        list = act.findViewById(R.id.recyclerView);
    }

    /** The screen waits a second before it asks the server. */
    private void awaitResults(int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Polls after the delay, since the server's answer arrives asynchronously.
        waitFor(() -> list.getAdapter().getItemCount() == count);
    }

    @Test
    public void nameSearchListsEveryProductWithTheWordInItsName() {
        ((EditText) act.findViewById(R.id.et_search)).setText("بطری");
        act.findViewById(R.id.bt_search).performClick();
        awaitResults(4);

        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void scannedBarcodeFindsExactlyThatProduct() {
        ToggleButton toggle = act.findViewById(R.id.toggleText);
        CodeScannerView scanner = act.findViewById(R.id.scanner_view);
        // Back to name search the camera is let go: a code it would read searches nothing.
        toggle.setChecked(false);
        toggle.setChecked(true);
        // In name-search mode the preview is stopped, so this code is dropped and the field stays
        // empty.
        scanner.decode("6261000000016", BarcodeFormat.EAN_13);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((EditText) act.findViewById(R.id.et_search)).getText().toString());

        // Unchecking returns to scanner mode, which shows the view and runs the preview again.
        toggle.setChecked(false);
        assertEquals(View.VISIBLE, scanner.getVisibility());

        scanner.decode("6261000000016", BarcodeFormat.EAN_13);
        // Idling delivers the posted decode, and awaitResults then lets the search's delay pass.
        shadowOf(Looper.getMainLooper()).idle();
        awaitResults(1);

        assertEquals("6261000000016", ((EditText) act.findViewById(R.id.et_search)).getText().toString());
        // After a hit the code is written into the field and the scanner is hidden.
        assertEquals(View.GONE, scanner.getVisibility());
    }

    @Test
    public void emptyTermAsksForText() {
        act.findViewById(R.id.bt_search).performClick();

        assertEquals(act.getString(R.string.please_fill), ShadowToast.getTextOfLatestToast());
        // No search is sent: a toast asks for text and the empty-state view shows.
        assertEquals(View.VISIBLE, act.findViewById(R.id.lyt_no_item).getVisibility());
    }
}
