// Small stand-in for the MPAndroidChart library, written for this project: only what its callers use.
package com.github.mikephil.charting.formatter;

/**
 * Turns an axis value into the label the chart draws for it.
 */
public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
