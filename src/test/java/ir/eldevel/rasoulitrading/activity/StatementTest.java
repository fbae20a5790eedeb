/*
 * Follows a partner from the home screen's statements button to the PDF viewer. The button opens
 * ActivityHesab, which finishes after starting RemotePDFActivity with the statement URL for the
 * partner's code. The viewer downloads that file into a RemotePDFViewPager added as the last child
 * of its root.
 */
package ir.eldevel.rasoulitrading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;

import ir.eldevel.rasoulitrading.R;
import ir.eldevel.rasoulitrading.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;


public class StatementTest extends ServerTest {

    @Test
    public void statementsButtonDownloadsThePdfIntoThePager() throws Exception {
        // The statement is requested as a partner, and the URL ends with that partner's code.
        loginAs(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.seefactor).performClick();
        Intent intent = nextStarted(main);
        assertEquals(ActivityHesab.class.getName(), intent.getComponent().getClassName());

        ActivityHesab hesab = Robolectric.buildActivity(ActivityHesab.class, intent).setup().get();
        // The intermediate screen finishes by itself once it has started the viewer.
        waitFor(hesab::isFinishing);
        Intent pdf = nextStarted(hesab);
        assertEquals(RemotePDFActivity.class.getName(), pdf.getComponent().getClassName());
        assertTrue(pdf.getStringExtra("url").endsWith("/files/statement/" + PARTNER_CODE + ".pdf"));

        RemotePDFActivity viewer = Robolectric.buildActivity(RemotePDFActivity.class, pdf).setup().get();
        LinearLayout root = viewer.findViewById(R.id.remote_pdf_root);
        // Polls, since the pager is added only after the download completes.
        waitFor(() -> root.getChildAt(root.getChildCount() - 1) instanceof RemotePDFViewPager);
        // The pager gets its adapter once the download succeeded. PdfRenderer has no native
        // renderer here, so the pages themselves are not checked.
        assertNotNull(((RemotePDFViewPager) root.getChildAt(root.getChildCount() - 1)).getAdapter());
    }
}
