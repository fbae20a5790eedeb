/*
 * Builds dialogs for one Activity from one of two layouts. The buildDialogWarning overloads turn
 * resource ids into strings, buildDialogInfo passes its strings straight through, and every path
 * ends in buildDialogView. That method puts the layout in a title-less Dialog and fills the title,
 * content, icon and button. It wires both callbacks to the same dialog object. A button tap does
 * not close the dialog by itself, so onPositiveClick must dismiss it.
 */
package ir.eldevel.rasoulitrading.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ir.eldevel.rasoulitrading.R;

/**
 * Builds the app's warning and info dialogs. The caller shows the returned dialog. The button
 * calls onPositiveClick; cancelling the dialog (back key or a tap outside) calls onNegativeClick.
 */
public class DialogUtils {

    private final Activity activity;

    public DialogUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * A title of -1 leaves the title out.
     */
    public Dialog buildDialogWarning(int title, int content, int bt_text_pos, int icon, CallbackDialog callback) {
        return buildDialogWarning(title, activity.getString(content), bt_text_pos, icon, callback);
    }

    public Dialog buildDialogWarning(int title, String content, int bt_text_pos, int icon, CallbackDialog callback) {
        // -1 becomes a null title, which buildDialogView hides; any other value must be a valid
        // string resource.
        String titleText = title == -1 ? null : activity.getString(title);
        return buildDialogView(R.layout.dialog_warning, titleText, content, activity.getString(bt_text_pos), icon, callback);
    }

    public Dialog buildDialogInfo(String title, String content, String bt_text_pos, int icon, CallbackDialog callback) {
        return buildDialogView(R.layout.dialog_info, title, content, bt_text_pos, icon, callback);
    }

    private Dialog buildDialogView(int layout, String title, String content, String bt_text_pos, int icon, final CallbackDialog callback) {
        final Dialog dialog = new Dialog(activity);
        // Window features must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);

        TextView tvTitle = dialog.findViewById(R.id.title);
        if (title == null) {
            // GONE, not INVISIBLE, so the missing title takes no space.
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        ((TextView) dialog.findViewById(R.id.content)).setText(content);
        ((ImageView) dialog.findViewById(R.id.icon)).setImageResource(icon);

        Button btPositive = dialog.findViewById(R.id.bt_positive);
        btPositive.setText(bt_text_pos);
        btPositive.setOnClickListener(v -> callback.onPositiveClick(dialog));
        // Only a cancel fires this; a dismiss() call from onPositiveClick does not also trigger
        // onNegativeClick.
        dialog.setOnCancelListener(d -> callback.onNegativeClick(dialog));
        return dialog;
    }
}
