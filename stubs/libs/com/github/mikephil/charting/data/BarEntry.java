// Small stand-in for the MPAndroidChart library, written for this project: only what its callers use.
package com.github.mikephil.charting.data;

/**
 * One bar: its position x and its height y.
 */
public class BarEntry {

    private final float x;
    private final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
