// Stand-in for the line chart module (an MPAndroidChart-2-like library no registry serves): the chart's lines.
package com.library.linechartmodule.data;

import com.library.linechartmodule.components.YAxis;

import java.util.List;

/**
 * The x labels and the lines over them.
 */
public class LineData {

    private final List<String> xVals;
    private final List<LineDataSet> dataSets;
    private int valueTextColor;
    private float valueTextSize;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public void setDrawValues(boolean enabled) {
        for (LineDataSet set : dataSets) {
            set.setDrawValues(enabled);
        }
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    /**
     * The lowest value of the lines on that axis, or NaN when there is none.
     */
    public float getYMin(YAxis.AxisDependency axis) {
        float min = Float.NaN;
        for (LineDataSet set : dataSets) {
            if (set.getAxisDependency() == axis) {
                for (Entry entry : set.getYVals()) {
                    min = Float.isNaN(min) ? entry.getVal() : Math.min(min, entry.getVal());
                }
            }
        }
        return min;
    }

    /**
     * The highest value of the lines on that axis, or NaN when there is none.
     */
    public float getYMax(YAxis.AxisDependency axis) {
        float max = Float.NaN;
        for (LineDataSet set : dataSets) {
            if (set.getAxisDependency() == axis) {
                for (Entry entry : set.getYVals()) {
                    max = Float.isNaN(max) ? entry.getVal() : Math.max(max, entry.getVal());
                }
            }
        }
        return max;
    }
}
