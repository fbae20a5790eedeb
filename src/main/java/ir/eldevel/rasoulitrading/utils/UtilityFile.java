package ir.eldevel.rasoulitrading.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ir.eldevel.rasoulitrading.data.Constant;

public class UtilityFile {

    /**
     * Writes the bitmap the ImageView shows to one cache file and returns its FileProvider Uri.
     * Returns null when the view shows no bitmap or the file cannot be written.
     */
    public static Uri getLocalBitmapUri(Context context, ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return null;
        Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
        File file = new File(context.getCacheDir(), "share_image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return FileProvider.getUriForFile(context, Constant.AUTHORITY, file);
    }
}
