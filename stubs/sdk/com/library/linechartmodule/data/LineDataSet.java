// Stand-in for the line chart module (an MPAndroidChart-2-like library no registry serves): one line of the chart.
package com.library.linechartmodule.data;

import com.library.linechartmodule.components.YAxis;

import java.util.List;

/**
 * A labelled line of entries and how it is shown.
 */
public class LineDataSet {

    private final List<Entry> yVals;
    private final String label;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private int color;
    private int circleColor;
    private float lineWidth;
    private float circleSize;
    private int fillAlpha;
    private int fillColor;
    private int highLightColor;
    private boolean drawCircleHole = true;
    private boolean drawCircles = true;
    private boolean drawValues = true;
    private boolean drawHighlightIndicators = true;
    private boolean highlightEnabled = true;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    /**
     * An unset colour gives 0 (transparent) in this stub, unlike the library, where a new data set
     * starts with a default colour.
     */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setDrawHighlightIndicators(boolean enabled) {
        drawHighlightIndicators = enabled;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    /**
     * The entry nearest to the x index, as in the library; null when the set is empty.
     */
    public Entry getEntryForXIndex(int xIndex) {
        // This stub scans every entry, so unsorted entries still work and the first of equally
        // near entries wins; the library's binary search expects entries sorted by x index.
        Entry nearest = null;
        for (Entry entry : yVals) {
            if (nearest == null || Math.abs(entry.getXIndex() - xIndex) < Math.abs(nearest.getXIndex() - xIndex)) {
                nearest = entry;
            }
        }
        return nearest;
    }
}
