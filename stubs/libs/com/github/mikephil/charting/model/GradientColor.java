// Small stand-in for the MPAndroidChart library, written for this project: only what its callers use.
package com.github.mikephil.charting.model;

/**
 * A bar's fill, from startColor at its base to endColor at its far end.
 */
public class GradientColor {

    private final int startColor;
    private final int endColor;

    public GradientColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }
}
