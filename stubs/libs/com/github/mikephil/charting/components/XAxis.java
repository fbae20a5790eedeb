// Small stand-in for the MPAndroidChart library, written for this project: only what its callers use.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * The axis under (or over) the bars. With a value formatter the chart labels the bars with it,
 * at most labelCount labels, turned by the rotation angle in degrees.
 */
public class XAxis extends ComponentBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private ValueFormatter valueFormatter;
    private float granularity = 1f;
    private XAxisPosition position = XAxisPosition.TOP;
    private int labelCount = 6;
    private float labelRotationAngle = 0f;

    public void setValueFormatter(ValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public float getGranularity() {
        return granularity;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public void setLabelCount(int labelCount) {
        this.labelCount = labelCount;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setLabelRotationAngle(float labelRotationAngle) {
        this.labelRotationAngle = labelRotationAngle;
    }

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }
}
