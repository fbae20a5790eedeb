// Small stand-in for the persiandatepicker library, written for this project: only what its callers use.
package ir.hamsaa.persiandatepicker.api;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A day of the Persian (Jalali) calendar and its Gregorian timestamp. Leap years follow the
 * 33-year rule ((25 * year + 11) mod 33 < 8), which matches the official calendar for these
 * centuries; days are counted from 1 Farvardin 1400 = 21 March 2021.
 */
public class PersianPickerDate {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final int ANCHOR_YEAR = 1400;

    private final int year;
    private final int month;
    private final int day;

    public PersianPickerDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getPersianYear() {
        return year;
    }

    public int getPersianMonth() {
        return month;
    }

    public int getPersianDay() {
        return day;
    }

    /**
     * Local midnight at the start of this day, in milliseconds since 1970.
     */
    public long getTimestamp() {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(epochDay() * DAY_MILLIS);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return local.getTimeInMillis();
    }

    /**
     * Today's date in the device's time zone.
     */
    public static PersianPickerDate today() {
        Calendar now = Calendar.getInstance();
        long day = gregorianEpochDay(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        int y = ANCHOR_YEAR;
        long rest = day - gregorianEpochDay(2021, Calendar.MARCH, 21);
        while (rest < 0) {
            y--;
            rest += yearLength(y);
        }
        while (rest >= yearLength(y)) {
            rest -= yearLength(y);
            y++;
        }
        int dayOfYear = (int) rest;
        if (dayOfYear < 186) {
            return new PersianPickerDate(y, dayOfYear / 31 + 1, dayOfYear % 31 + 1);
        }
        return new PersianPickerDate(y, (dayOfYear - 186) / 30 + 7, (dayOfYear - 186) % 30 + 1);
    }

    /**
     * 31 days in months 1-6, 30 in 7-11, and 29 in Esfand (30 in a leap year).
     */
    public static int daysInMonth(int year, int month) {
        if (month <= 6) return 31;
        if (month <= 11) return 30;
        return isLeap(year) ? 30 : 29;
    }

    private static boolean isLeap(int year) {
        return ((25 * year + 11) % 33 + 33) % 33 < 8;
    }

    private static int yearLength(int year) {
        return isLeap(year) ? 366 : 365;
    }

    private long epochDay() {
        long days = gregorianEpochDay(2021, Calendar.MARCH, 21);
        for (int y = ANCHOR_YEAR; y < year; y++) days += yearLength(y);
        for (int y = year; y < ANCHOR_YEAR; y++) days -= yearLength(y);
        days += month <= 6 ? 31 * (month - 1) : 186 + 30 * (month - 7);
        return days + day - 1;
    }

    private static long gregorianEpochDay(int year, int month, int day) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month, day);
        // Midnight UTC, so the division is exact.
        return utc.getTimeInMillis() / DAY_MILLIS;
    }
}
