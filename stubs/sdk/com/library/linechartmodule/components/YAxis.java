// Stand-in for the line chart module (an MPAndroidChart-2-like library no registry serves): a y axis.
package com.library.linechartmodule.components;

import android.graphics.DashPathEffect;

import com.library.linechartmodule.formatter.DefaultYAxisValueFormatter;

/**
 * A y axis: its settings and its range. The range is the set limits, or else the data's range
 * (from 0 when startAtZero is on); it is worked out when the chart gets its data.
 */
public class YAxis {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private boolean enabled = true;
    private boolean startAtZero = true;
    private boolean drawTopYLabelEntry = true;
    private DashPathEffect gridDashPathEffect;
    private DefaultYAxisValueFormatter valueFormatter;
    private float customAxisMin = Float.NaN;
    private float customAxisMax = Float.NaN;
    private float axisMinimum;
    private float axisMaximum;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        drawTopYLabelEntry = enabled;
    }

    public DefaultYAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(DefaultYAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setAxisMinValue(float min) {
        customAxisMin = min;
    }

    public void setAxisMaxValue(float max) {
        customAxisMax = max;
    }

    public void resetAxisMinValue() {
        customAxisMin = Float.NaN;
    }

    public void resetAxisMaxValue() {
        customAxisMax = Float.NaN;
    }

    public float getAxisMinValue() {
        return axisMinimum;
    }

    public float getAxisMaxValue() {
        return axisMaximum;
    }

    /**
     * Works out the range from the data's lowest and highest value (NaN when the axis has no
     * data). An empty range is widened by 1 each way.
     */
    public void calculate(float dataMin, float dataMax) {
        if (Float.isNaN(dataMin)) {
            dataMin = 0;
            dataMax = 0;
        }
        axisMinimum = !Float.isNaN(customAxisMin) ? customAxisMin : startAtZero ? Math.min(0, dataMin) : dataMin;
        axisMaximum = !Float.isNaN(customAxisMax) ? customAxisMax : startAtZero ? Math.max(0, dataMax) : dataMax;
        if (axisMinimum == axisMaximum) {
            axisMinimum -= 1;
            axisMaximum += 1;
        }
    }
}
