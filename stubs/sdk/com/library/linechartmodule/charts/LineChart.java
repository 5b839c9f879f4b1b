// Stand-in for the line chart module (an MPAndroidChart-2-like library no registry serves): the line chart view.
package com.library.linechartmodule.charts;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.library.linechartmodule.animators.Easing;
import com.library.linechartmodule.components.Legend;
import com.library.linechartmodule.components.MarkerView;
import com.library.linechartmodule.components.XAxis;
import com.library.linechartmodule.components.YAxis;
import com.library.linechartmodule.data.Entry;
import com.library.linechartmodule.data.LineData;
import com.library.linechartmodule.data.LineDataSet;
import com.library.linechartmodule.highlight.Highlight;
import com.library.linechartmodule.listeners.OnChartValueSelectedListener;

/**
 * A view that holds the chart's data, axes, legend, marker view and selection listener and
 * draws nothing. Its content area is the whole view. tapValue stands for the user's touch.
 */
public class LineChart extends View {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private LineData data;
    private MarkerView markerView;
    private OnChartValueSelectedListener selectionListener;
    private String description;
    private String noDataText;
    private String noDataTextDescription;
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawMarkerViews = true;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectionListener = listener;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getNoDataText() {
        return noDataText;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public MarkerView getMarkerView() {
        return markerView;
    }

    public void setMarkerView(MarkerView markerView) {
        this.markerView = markerView;
    }

    public void setDrawMarkerViews(boolean enabled) {
        drawMarkerViews = enabled;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public LineData getData() {
        return data;
    }

    /**
     * Keeps the data and works out both axis ranges from it.
     */
    public void setData(LineData data) {
        this.data = data;
        axisLeft.calculate(data.getYMin(YAxis.AxisDependency.LEFT), data.getYMax(YAxis.AxisDependency.LEFT));
        axisRight.calculate(data.getYMin(YAxis.AxisDependency.RIGHT), data.getYMax(YAxis.AxisDependency.RIGHT));
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    /**
     * Nothing is drawn, so the chart shows complete at once.
     */
    public void animateX(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    /**
     * The entry's point in the view in px: x indices spread over the width, the axis range over
     * the height, upwards.
     */
    public PointF getPosition(Entry e, YAxis.AxisDependency axis) {
        YAxis yAxis = axis == YAxis.AxisDependency.LEFT ? axisLeft : axisRight;
        float xRange = Math.max(data.getXVals().size() - 1, 1);
        float yRange = yAxis.getAxisMaxValue() - yAxis.getAxisMinValue();
        return new PointF(e.getXIndex() / xRange * getWidth(),
                getHeight() - (e.getVal() - yAxis.getAxisMinValue()) / yRange * getHeight());
    }

    /**
     * A touch on the entry at xIndex of the data set. With touch on, the listener gets that
     * entry, or onNothingSelected when the set has none or its highlighting is off.
     */
    public void tapValue(int xIndex, int dataSetIndex) {
        if (!touchEnabled || selectionListener == null) {
            return;
        }
        LineDataSet set = data != null && dataSetIndex >= 0 && dataSetIndex < data.getDataSets().size()
                ? data.getDataSets().get(dataSetIndex) : null;
        Entry e = set != null && set.isHighlightEnabled() ? set.getEntryForXIndex(xIndex) : null;
        if (e == null) {
            selectionListener.onNothingSelected();
        } else {
            selectionListener.onValueSelected(e, dataSetIndex, new Highlight(e.getXIndex(), dataSetIndex));
        }
    }
}
