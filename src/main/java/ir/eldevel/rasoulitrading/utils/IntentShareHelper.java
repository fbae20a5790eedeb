package ir.eldevel.rasoulitrading.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public class IntentShareHelper {

    /**
     * Sends the text, and the image when there is one, to WhatsApp. Without WhatsApp the same
     * intent goes through the share chooser.
     */
    public static void shareOnWhatsapp(Activity activity, String text, Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        intent.setPackage("com.whatsapp");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            activity.startActivity(Intent.createChooser(intent, "اشتراک‌گذاری محصول"));
        }
    }
}
