// Small stand-in for the MPAndroidChart library, written for this project: only what its callers use.
package com.github.mikephil.charting.components;

/**
 * A value axis on one side of the chart; it keeps the text settings it is given.
 */
public class YAxis extends ComponentBase {
}
