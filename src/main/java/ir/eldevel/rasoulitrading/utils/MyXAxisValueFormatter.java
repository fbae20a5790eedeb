package ir.eldevel.rasoulitrading.utils;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Labels the checkout chart's x axis: the bars at 1 to 12 are the months of the Persian year.
 */
public class MyXAxisValueFormatter extends ValueFormatter {

    private static final String[] MONTHS = {
            "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    };

    @Override
    public String getFormattedValue(float value) {
        int month = Math.round(value);
        return month >= 1 && month <= 12 ? MONTHS[month - 1] : "";
    }
}
