// Small stand-in for the persiandatepicker library, written for this project: only what its callers use.
package ir.hamsaa.persiandatepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import ir.hamsaa.persiandatepicker.api.PersianPickerDate;
import ir.hamsaa.persiandatepicker.api.PersianPickerListener;

/**
 * A dialog with year, month and day pickers in the Persian calendar. The positive button hands
 * the listener the picked date; the negative button or a cancel tells it onDismissed. Init date
 * values below 1 stand for today's; a min or max year below 1 for the year before or after this
 * one. The pickers and buttons carry the tags "year", "month", "day", "positive", "negative" and
 * "today".
 */
public class PersianDatePickerDialog {

    private static final String[] MONTHS = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    private final Context context;
    private String positiveText = "تایید";
    private String negativeText = "انصراف";
    private String todayText = "امروز";
    private boolean todayVisible;
    private int minYear = -1;
    private int maxYear = -1;
    private int initYear = -1;
    private int initMonth = -1;
    private int initDay = -1;
    private Integer actionTextColor;
    private int titleType;
    private int buttonsTextSize;
    private boolean showInBottomSheet;
    private PersianPickerListener listener;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String text) {
        positiveText = text;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String text) {
        negativeText = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String text) {
        todayText = text;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean visible) {
        todayVisible = visible;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int year) {
        minYear = year;
        return this;
    }

    public PersianDatePickerDialog setMaxYear(int year) {
        maxYear = year;
        return this;
    }

    public PersianDatePickerDialog setInitDate(int year, int month, int day) {
        initYear = year;
        initMonth = month;
        initDay = day;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int color) {
        actionTextColor = color;
        return this;
    }

    /**
     * 1: the title shows the date as year/month/day, 2: as day, month name and year; else none.
     */
    public PersianDatePickerDialog setTitleType(int type) {
        titleType = type;
        return this;
    }

    /**
     * In sp.
     */
    public PersianDatePickerDialog setAllButtonsTextSize(int size) {
        buttonsTextSize = size;
        return this;
    }

    public PersianDatePickerDialog setShowInBottomSheet(boolean bottomSheet) {
        showInBottomSheet = bottomSheet;
        return this;
    }

    public PersianDatePickerDialog setListener(PersianPickerListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        final PersianPickerDate today = PersianPickerDate.today();
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        final TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setVisibility(titleType == 1 || titleType == 2 ? View.VISIBLE : View.GONE);
        root.addView(title);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        final NumberPicker year = picker("year", orToday(minYear, today.getPersianYear() - 1), orToday(maxYear, today.getPersianYear() + 1));
        final NumberPicker month = picker("month", 1, 12);
        month.setDisplayedValues(MONTHS);
        final NumberPicker day = picker("day", 1, 31);
        pickers.addView(year);
        pickers.addView(month);
        pickers.addView(day);
        root.addView(pickers);
        final Runnable refresh = new Runnable() {
            @Override
            public void run() {
                day.setMaxValue(PersianPickerDate.daysInMonth(year.getValue(), month.getValue()));
                if (titleType == 1) {
                    title.setText(year.getValue() + "/" + month.getValue() + "/" + day.getValue());
                } else if (titleType == 2) {
                    title.setText(day.getValue() + " " + MONTHS[month.getValue() - 1] + " " + year.getValue());
                }
            }
        };
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refresh.run();
            }
        };
        year.setOnValueChangedListener(onChange);
        month.setOnValueChangedListener(onChange);
        day.setOnValueChangedListener(onChange);
        year.setValue(orToday(initYear, today.getPersianYear()));
        month.setValue(orToday(initMonth, today.getPersianMonth()));
        day.setValue(orToday(initDay, today.getPersianDay()));
        refresh.run();

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        final Dialog dialog = showInBottomSheet ? new BottomSheetDialog(context) : new Dialog(context);
        buttons.addView(button("positive", positiveText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setValue from outside does not update the day range, so the day is capped here.
                int d = Math.min(day.getValue(), PersianPickerDate.daysInMonth(year.getValue(), month.getValue()));
                dialog.dismiss();
                if (listener != null) {
                    listener.onDateSelected(new PersianPickerDate(year.getValue(), month.getValue(), d));
                }
            }
        }));
        buttons.addView(button("negative", negativeText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        }));
        if (todayVisible) {
            buttons.addView(button("today", todayText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    year.setValue(today.getPersianYear());
                    month.setValue(today.getPersianMonth());
                    refresh.run();
                    day.setValue(today.getPersianDay());
                    refresh.run();
                }
            }));
        }
        root.addView(buttons);

        if (!showInBottomSheet) dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) listener.onDismissed();
            }
        });
        dialog.show();
    }

    private static int orToday(int value, int today) {
        return value < 1 ? today : value;
    }

    private NumberPicker picker(String tag, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setTag(tag);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        return picker;
    }

    private Button button(String tag, String text, View.OnClickListener onClick) {
        Button button = new Button(context);
        button.setTag(tag);
        button.setText(text);
        if (actionTextColor != null) button.setTextColor(actionTextColor);
        if (buttonsTextSize > 0) button.setTextSize(buttonsTextSize);
        button.setOnClickListener(onClick);
        return button;
    }
}
