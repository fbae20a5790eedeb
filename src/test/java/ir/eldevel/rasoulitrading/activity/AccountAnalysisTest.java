/*
 * Checks the account-analysis dialog that opens with the checkout screen when a partner is logged
 * in. openAnalysis logs in, stores the customer code, builds ActivityCheckout and passes the
 * latest dialog to loaded. loaded waits for both server replies before any assertion reads the
 * dialog. The first test covers an account that owes money: balance texts, red card and angry
 * face, the 12-month bar chart, the month table measured against the server's own reply, the
 * havale list, the vibration alert and reopening from the history button. The second test uses
 * customer "1003", which has nothing due.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;
import ir.eldevel.rasoulitrading.connection.RestAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class AccountAnalysisTest extends ServerTest {

    /**
     * Set by openAnalysis; later steps read the intents it started and click its history button to
     * reopen the dialog.
     */
    private ActivityCheckout checkout;

    @Before
    public void soundsPlay() {
        // Every MediaPlayer source reports a 100 ms duration and no preparation delay, so the
        // alert sound can be prepared and played under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Opens checkout as the partner with this customer code; the analysis dialog opens with it. */
    private Dialog openAnalysis(String code) throws Exception {
        loginAs(true);
        // The code is stored before the activity is built because the dialog opens during setup()
        // and loads this customer's data.
        sharedPref.setcode(code);
        checkout = Robolectric.buildActivity(ActivityCheckout.class).setup().get();
        return loaded(ShadowDialog.getLatestDialog());
    }

    /** Waits for both replies: the month table and the havale list. */
    private static Dialog loaded(Dialog dialog) {
        RecyclerView table = dialog.findViewById(R.id.recyclerViewtable);
        // Both conditions are needed: a filled table alone could let assertions run before the
        // second reply, and a hidden progress bar alone could pass before the table is filled.
        waitFor(() -> table.getAdapter().getItemCount() > 0
                && dialog.findViewById(R.id.progressbarhistory).getVisibility() == View.GONE);
        return dialog;
    }

    private static int drawableOf(View v, boolean background) {
        // getCreatedFromResId gives the resource id the drawable was inflated from, so callers
        // compare it with R.drawable ids; with background false the view must be an ImageView or
        // the cast throws.
        return shadowOf(background ? v.getBackground() : ((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private static Vibrator vibrator() {
        // The application's system vibrator; shadowOf on it exposes whether it is vibrating and
        // for how long.
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void partnerSeesAccountChartMonthsAndHavalesWithTheAlert() throws Exception {
        Dialog dialog = openAnalysis(PARTNER_CODE);

        assertEquals("31,608,000 ریال", ((TextView) dialog.findViewById(R.id.mande)).getText().toString());
        assertEquals("1", ((TextView) dialog.findViewById(R.id.rtobe)).getText().toString());
        assertEquals("1 فقره ", ((TextView) dialog.findViewById(R.id.retchek)).getText().toString());
        assertEquals("1 دفعه ", ((TextView) dialog.findViewById(R.id.margooee)).getText().toString());
        // Owing: the red card with the angry face.
        assertEquals(R.drawable.backred, drawableOf(dialog.findViewById(R.id.sln), true));
        assertEquals(R.drawable.angry, drawableOf(dialog.findViewById(R.id.emoji), false));

        BarDataSet bars = ((BarChart) dialog.findViewById(R.id.chart)).getData().getDataSetByIndex(0);
        assertEquals(12, bars.getEntryCount());
        float sum = 0;
        for (int i = 0; i < 12; i++) sum += bars.getEntryForIndex(i).getY();
        // The twelve monthly bars must add up to 52.6 within 0.3, which tolerates small rounding
        // in each bar's height.
        assertEquals(52.6f, sum, 0.3f);

        RecyclerView table = dialog.findViewById(R.id.recyclerViewtable);
        // The expected row count comes from calling gettahlil on the same server, so the check
        // follows the fixture data instead of a fixed number.
        assertEquals(RestAdapter.createAPI().gettahlil(PARTNER_CODE).execute().body().datamodel.size(),
                table.getAdapter().getItemCount());

        // Two past months are unpaid: the sound plays and the phone vibrates.
        assertTrue(shadowOf(vibrator()).isVibrating());
        // The alert vibrates for 500 ms.
        assertEquals(500, shadowOf(vibrator()).getMilliseconds());

        RecyclerView havales = dialog.findViewById(R.id.recyclerViewdetail);
        assertEquals(5, havales.getAdapter().getItemCount());
        // Without measure and layout the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null; the 320 by 2000 area gives the rows room
        // to be laid out.
        havales.measure(0, 0);
        havales.layout(0, 0, 320, 2000);
        havales.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Activityhavaledetail.class.getName(), nextStarted(checkout).getComponent().getClassName());

        // The button opens the analysis again.
        dialog.findViewById(R.id.cancel).performClick();
        checkout.findViewById(R.id.history).performClick();
        // Reopening builds a new Dialog rather than showing the cancelled one again, and loaded
        // waits on both replies once more.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(loaded(ShadowDialog.getLatestDialog()).isShowing());
    }

    @Test
    public void accountWithNothingDueShowsQuestionFaceAndNoAlert() throws Exception {
        Dialog dialog = openAnalysis("1003");

        assertEquals(R.drawable.backblue, drawableOf(dialog.findViewById(R.id.sln), true));
        assertEquals(R.drawable.question, drawableOf(dialog.findViewById(R.id.emoji), false));
        // With nothing due, the due-count field shows "?" and the returned-cheque field shows
        // "ندارد" in place of a count.
        assertEquals("?", ((TextView) dialog.findViewById(R.id.rtobe)).getText().toString());
        assertEquals("ندارد", ((TextView) dialog.findViewById(R.id.retchek)).getText().toString());
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.noln).getVisibility());
    }
}
