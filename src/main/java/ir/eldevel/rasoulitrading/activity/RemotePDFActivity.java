/*
 * Shows a PDF downloaded from the URL given in the launching intent's "url" extra. onCreate builds
 * a RemotePDFViewPager with this activity as its DownloadFile.Listener, so download results come
 * back through the callbacks below. When onSuccess runs, the file is wrapped in a PDFPagerAdapter
 * and only then is the pager added to the root layout, so nothing is shown until the download
 * completes. onDestroy closes that adapter.
 */
package ir.eldevel.rasoulitrading.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.eldevel.rasoulitrading.R;

import java.util.Locale;

public class RemotePDFActivity extends AppCompatActivity implements DownloadFile.Listener {
    String url;
    LinearLayout root;
    Button close;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump take part in view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_pdf);
        Configuration configuration = getResources().getConfiguration();
        // setLayoutDirection exists only from API 17, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(new Locale("fa"));
        }
        url=getIntent().getStringExtra("url");
        // Passing this as the listener routes the download's progress, success and failure to this
        // activity's callbacks.
        this.remotePDFViewPager = new RemotePDFViewPager(this, this.url, this);
        this.root = (LinearLayout) findViewById(R.id.remote_pdf_root);
        close = findViewById(R.id.close);
        setCloseButtonListener();

    }
    protected void setCloseButtonListener(){
        close.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Calls the superclass's back handling directly, so the close button finishes the
                // screen just as Back would.
                RemotePDFActivity.super.onBackPressed();
            }
        });
    }
    PDFPagerAdapter adapter;
    RemotePDFViewPager remotePDFViewPager;
    public static void open(Context ctx)
    {
        ctx.startActivity(new Intent(ctx,RemotePDFActivity.class));
    }

    public void onFailure(Exception e) {

    }

    public void onProgressUpdate(int progress, int total) {

    }

    public void onSuccess(String fileUrl, String destinationPath) {
        // The adapter locates the file by the name taken from the end of the URL, not by
        // destinationPath.
        this.adapter = new PDFPagerAdapter(this, FileUtil.extractFileNameFromURL(fileUrl));
        this.remotePDFViewPager.setAdapter(this.adapter);
        // The pager joins the layout only here, after the file exists.
        this.updateLayout();
    }

    /**
     * Adds the pager to the root at full width and the height of its content.
     */
    public void updateLayout() { this.root.addView(this.remotePDFViewPager, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The adapter only exists once the download has succeeded
        if (this.adapter != null) {
            this.adapter.close();
        }
    }
}
