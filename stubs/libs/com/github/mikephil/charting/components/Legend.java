// Small stand-in for the MPAndroidChart library, written for this project: only what its callers use.
package com.github.mikephil.charting.components;

/**
 * The chart's legend; it keeps the text settings it is given.
 */
public class Legend extends ComponentBase {
}
