package ir.eldevel.rasoulitrading.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import ir.eldevel.rasoulitrading.BuildConfig;
import ir.eldevel.rasoulitrading.R;

public class Tools {

    /**
     * Colours the status bar with colorPrimaryDark.
     */
    public static void systemBarLolipop(Activity act) {
        Window window = act.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(act, R.color.colorPrimaryDark));
    }

    /**
     * Loads the image at url into the view, showing a placeholder until it arrives or if it fails.
     */
    public static void displayImageOriginal(Context ctx, ImageView img, String url) {
        Glide.with(ctx).load(url)
                .placeholder(R.drawable.ic_image_placeholder)
                .error(R.drawable.ic_image_placeholder)
                .into(img);
    }

    /**
     * Grid columns for product lists: one per 180dp of screen width, at least two.
     */
    public static int getGridSpanCount(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return Math.max(2, widthDp / 180);
    }

    public static void showDialogAbout(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_about)
                .setMessage(activity.getString(R.string.content_about) + "\n\n"
                        + activity.getString(R.string.app_version) + " " + BuildConfig.VERSION_NAME)
                .setPositiveButton(R.string.OK, null)
                .show();
    }
}
