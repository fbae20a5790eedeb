// Small stand-in for the MPAndroidChart library, written for this project: only what its callers use.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.model.GradientColor;

/**
 * Draws the first data set of its BarData as one bar per entry, from a zero line up (or down) to
 * the entry's value, filled with the entry's gradient, with the x axis labels and the description.
 */
public class BarChart extends View {

    /**
     * Unlike MPAndroidChart's BarChart, which also draws every data set, the y axes, grid lines,
     * value labels and the legend, this stub draws only the bars of the first data set, the x
     * labels and the description, and the axes and legend here just keep their settings.
     */
    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    /**
     * This stub's Description starts with empty text, so nothing is drawn until text is set,
     * whereas the library draws its default description text unless it is disabled.
     */
    private Description description = new Description();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub leaves the view blank, where the library draws its no-data
        // message.
        if (data == null || data.getDataSetCount() == 0) return;
        BarDataSet set = data.getDataSetByIndex(0);
        int count = set.getEntryCount();
        if (count == 0) return;
        float density = getResources().getDisplayMetrics().density;

        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = 0;
        for (int i = 0; i < count; i++) {
            BarEntry e = set.getEntryForIndex(i);
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        if (maxY == minY) maxY = minY + 1;

        // Room for the x labels, on the side the axis sits.
        ValueFormatter formatter = xAxis.getValueFormatter();
        float angle = xAxis.getLabelRotationAngle();
        float labelSize = xAxis.getTextSize() * density;
        setText(xAxis.getTypeface(), labelSize);
        float labelSpace = 0;
        if (formatter != null) {
            float widest = 0;
            for (int i = 0; i < count; i++) {
                widest = Math.max(widest, textPaint.measureText(formatter.getFormattedValue(set.getEntryForIndex(i).getX())));
            }
            labelSpace = (angle == 0 ? labelSize : widest) + 4 * density;
        }
        boolean labelsOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + (labelsOnTop ? labelSpace : 0);
        float bottom = getHeight() - getPaddingBottom() - (labelsOnTop ? 0 : labelSpace);
        if (right <= left || bottom <= top) return;

        float step = (right - left) / (maxX - minX + 1);
        float yScale = (bottom - top) / (maxY - minY);
        float zeroY = bottom + minY * yScale;
        float half = step * data.getBarWidth() / 2;
        int labelStep = Math.max(1, (int) Math.ceil(count / (double) Math.max(1, xAxis.getLabelCount())));
        Float lastLabelX = null;
        for (int i = 0; i < count; i++) {
            BarEntry e = set.getEntryForIndex(i);
            float cx = left + (e.getX() - minX + 0.5f) * step;
            float valueY = zeroY - e.getY() * yScale;
            GradientColor color = set.getGradientColor(i);
            if (color == null) {
                barPaint.setShader(null);
                barPaint.setColor(Color.GRAY);
            } else {
                // Start colour at the zero line, end colour at the bar's value.
                barPaint.setShader(new LinearGradient(cx, zeroY, cx, valueY,
                        color.getStartColor(), color.getEndColor(), Shader.TileMode.CLAMP));
            }
            canvas.drawRect(cx - half, Math.min(zeroY, valueY), cx + half, Math.max(zeroY, valueY), barPaint);

            if (formatter != null && i % labelStep == 0
                    && (lastLabelX == null || e.getX() - lastLabelX >= xAxis.getGranularity())) {
                lastLabelX = e.getX();
                String label = formatter.getFormattedValue(e.getX());
                float ly = labelsOnTop ? top - labelSpace + 2 * density : bottom + 2 * density;
                if (angle == 0) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, cx, ly + labelSize, textPaint);
                } else {
                    canvas.save();
                    canvas.rotate(angle, cx, ly);
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(label, cx, ly + labelSize * 0.35f, textPaint);
                    canvas.restore();
                }
            }
        }
        barPaint.setShader(null);

        if (description != null && description.getText() != null && !description.getText().isEmpty()) {
            setText(description.getTypeface(), description.getTextSize() * density);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), right, getHeight() - getPaddingBottom() - 2 * density, textPaint);
        }
    }

    private void setText(Typeface typeface, float size) {
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(size);
        textPaint.setColor(Color.DKGRAY);
    }
}
