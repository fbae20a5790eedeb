// Small stand-in for the MPAndroidChart library, written for this project: only what its callers use.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * Text settings shared by the chart's parts. Text size is in dp.
 */
public abstract class ComponentBase {

    private Typeface typeface;
    private float textSize = 10f;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }
}
