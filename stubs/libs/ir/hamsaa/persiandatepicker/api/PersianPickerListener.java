// Small stand-in for the persiandatepicker library, written for this project: only what its callers use.
package ir.hamsaa.persiandatepicker.api;

/**
 * Told the date picked with the positive button, or that the dialog was closed without one.
 */
public interface PersianPickerListener {

    void onDateSelected(PersianPickerDate persianPickerDate);

    void onDismissed();
}
