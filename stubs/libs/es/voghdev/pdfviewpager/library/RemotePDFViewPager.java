// Small stand-in for the pdfviewpager library, written for this project: only what its callers use.
package es.voghdev.pdfviewpager.library;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;
import es.voghdev.pdfviewpager.library.util.FileUtil;

import java.io.File;

/**
 * A ViewPager for a remote PDF: made with a URL, it starts downloading it into the cache folder,
 * under the URL's file name, and tells the listener on the main thread.
 */
public class RemotePDFViewPager extends ViewPager {

    public RemotePDFViewPager(Context context, String url, DownloadFile.Listener listener) {
        super(context);
        File file = new File(context.getCacheDir(), FileUtil.extractFileNameFromURL(url));
        new DownloadFile(listener).download(url, file.getAbsolutePath());
    }
}
