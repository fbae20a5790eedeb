// Small stand-in for the pdfviewpager library, written for this project: only what its callers use.
package es.voghdev.pdfviewpager.library.util;

/**
 * File name helpers for downloaded documents.
 */
public class FileUtil {

    /**
     * The last path segment of the URL, without query or fragment: the name the download is
     * stored under in the cache folder.
     */
    public static String extractFileNameFromURL(String url) {
        String path = url;
        int end = path.indexOf('?');
        if (end >= 0) path = path.substring(0, end);
        end = path.indexOf('#');
        if (end >= 0) path = path.substring(0, end);
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
