package ir.eldevel.rasoulitrading.utils;

import android.app.Dialog;

/**
 * Button callbacks of the dialogs built by DialogUtils.
 */
public interface CallbackDialog {

    void onPositiveClick(Dialog dialog);

    void onNegativeClick(Dialog dialog);
}
