/*
 * Draws a driver's per-period scores as a line chart with a flat average line and, when a positive
 * goal exists, a flat goal line, and opens a weekly breakdown dialog when a score point is tapped.
 * The fragment registers with the default EventBus in onCreate and unregisters in onDestroy, so
 * events can arrive before the view exists; the Reset and SetDriverScoreGoal handlers check the
 * chart for null. onCreateView inflates once and configureChart sets the chart behaviour that does
 * not depend on data. setDefaultChartData or the SetDriverScoreGoal handler then resolves a goal
 * and calls setData, which builds the datasets and axis bounds. mCurrentDriverScore is the score
 * shared by drawing, the event handlers and the tap dialog.
 */
package za.co.sylario.netstar.safeandsound.fragment;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.library.linechartmodule.animators.Easing;
import com.library.linechartmodule.charts.LineChart;
import com.library.linechartmodule.components.Legend;
import com.library.linechartmodule.components.XAxis;
import com.library.linechartmodule.components.YAxis;
import com.library.linechartmodule.data.Entry;
import com.library.linechartmodule.data.LineData;
import com.library.linechartmodule.data.LineDataSet;
import com.library.linechartmodule.formatter.DefaultYAxisValueFormatter;
import com.library.linechartmodule.highlight.Highlight;
import com.library.linechartmodule.listeners.OnChartValueSelectedListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.co.sylario.netstar.safeandsound.R;
import za.co.sylario.netstar.safeandsound.common.DebugConstants;
import za.co.sylario.netstar.safeandsound.component.BehaviourWeeklyBreakdownDialog;
import za.co.sylario.netstar.safeandsound.model.DriverScore;
import za.co.sylario.netstar.safeandsound.model.Events;
import za.co.sylario.netstar.safeandsound.utility.DriverScoreUtility;
import za.co.sylario.netstar.safeandsound.view.StarMarkerView;

/**
 * The fragment which represents the behaviour over a period of time
 */

public class BehaviourAnalysisFragment extends Fragment implements OnChartValueSelectedListener {

    /**
     * Log tag used by every debug message below.
     */
    public final static String TAG = "BehaviourAnalysisFragment";


    /**
     * Inflated once and kept across view recreations; onCreateView returns it when it is already
     * set.
     */
    private View mRootView;
    /**
     * Last driver score received or drawn; onValueSelected reads it to build the breakdown dialog,
     * and the DriverScoreGoalReceived handler redraws it.
     */
    private DriverScore mCurrentDriverScore;
    private LineChart mBehaviourAnalysisLineChart;
    /**
     * Replaced in setData with a marker placed from the average line's entry.
     */
    private StarMarkerView mStarMarkerView;

    public BehaviourAnalysisFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole lifetime, not the view's, which matches the
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "onCreateView");
        }

        // Reusing the cached view skips initialiseComponents, so the chart keeps its configuration
        // and data.
        if (mRootView != null) {
            if (DebugConstants.showLogMessages) {
                Log.d(TAG, "Restoring View");
            }
        } else {
            mRootView = inflater.inflate(R.layout.fragment_behaviour_analysis, container, false);

            initialiseComponents();
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void initialiseComponents() {
        mBehaviourAnalysisLineChart = (LineChart) mRootView.findViewById(R.id.BehaviourAnalysisLineChart);

        configureChart();
    }

    /**
     * Touch stays on so onValueSelected fires, while drag, scale and pinch are off so the chart
     * stays fixed. The left axis starts at 0–100 until setData narrows it, and the right axis is
     * hidden.
     */
    private void configureChart() {
        mBehaviourAnalysisLineChart.setOnChartValueSelectedListener(this);
        mBehaviourAnalysisLineChart.setDrawGridBackground(false);
        mBehaviourAnalysisLineChart.setDescription("");
        mBehaviourAnalysisLineChart.setNoDataTextDescription(getString(R.string.no_chart_data_desc));
        mBehaviourAnalysisLineChart.setNoDataText(getString(R.string.no_chart_data));
        mBehaviourAnalysisLineChart.setTouchEnabled(true);
        mBehaviourAnalysisLineChart.setDragEnabled(false);
        mBehaviourAnalysisLineChart.setScaleEnabled(false);
        mBehaviourAnalysisLineChart.setPinchZoom(false);
        mBehaviourAnalysisLineChart.setBackgroundColor(Color.parseColor("#FFFFFF"));

        // Initial marker at 0,0 with a click listener that does nothing; setData swaps in a
        // positioned marker.
        mStarMarkerView = new StarMarkerView(getActivity().getApplicationContext(), R.layout.star_marker_view, 0f, 0f);
        mStarMarkerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mBehaviourAnalysisLineChart.setMarkerView(mStarMarkerView);
        mBehaviourAnalysisLineChart.setDrawMarkerViews(true);

        YAxis leftAxis = mBehaviourAnalysisLineChart.getAxisLeft();

        leftAxis.setAxisMaxValue(100f);
        leftAxis.setAxisMinValue(0f);

        leftAxis.setStartAtZero(false);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        XAxis xAxis = mBehaviourAnalysisLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        xAxis.setSpaceBetweenLabels(2);
        xAxis.setDrawGridLines(true);

        mBehaviourAnalysisLineChart.getAxisRight().setEnabled(false);

    }

    /**
     * Does nothing for a null score. Otherwise it clears the chart, drops the fixed axis bounds
     * from configureChart, resolves the goal and redraws with a 2500 ms animation.
     */
    public void setDefaultChartData(DriverScore driverScore) {

        if(driverScore != null) {

            mBehaviourAnalysisLineChart.clear();

            YAxis leftAxis = mBehaviourAnalysisLineChart.getAxisLeft();
            leftAxis.resetAxisMaxValue();
            leftAxis.resetAxisMinValue();

            leftAxis.setDrawTopYLabelEntry(true);
            leftAxis.setValueFormatter(new DefaultYAxisValueFormatter(1));

            mCurrentDriverScore = driverScore;

            // Zero means no goal line. Only a positive BehaviourFragment.mBehaviourGoal replaces
            // it, and any exception while reading it is logged and leaves zero.
            double mGoal = 0;

            try {
                if (BehaviourFragment.mBehaviourGoal != null && BehaviourFragment.mBehaviourGoal.getGoal() > 0) {
                    mGoal = BehaviourFragment.mBehaviourGoal.getGoal();
                }
            } catch (Exception ex) {
                if (DebugConstants.showLogMessages) {
                    Log.e(TAG, ex.toString());
                }
                if (DebugConstants.showLogMessages) {
                    ex.printStackTrace();
                }
            }

            setData(mCurrentDriverScore, (float)mGoal);

            mBehaviourAnalysisLineChart.animateX(2500, Easing.EasingOption.EaseInOutSine);

            Legend l = mBehaviourAnalysisLineChart.getLegend();
            l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
            l.setForm(Legend.LegendForm.LINE);
        }
    }

    /**
     * Builds the x labels, a score line, an average line and an optional goal line, then fits the
     * left axis to them. It expects at least one period, because Collections.max throws
     * NoSuchElementException on an empty list.
     */
    public void setData(DriverScore driverScore, float goal) {

        ArrayList<String> xVals = new ArrayList<>();
        int iCount = 0;

        // Each label is the week string plus a 1-based count, so three periods give week 1, week 2
        // and week 3.
        for (int i = 0; i < driverScore.getPeriods().size(); i++) {
            String xAxisLabel = getString(R.string.week);
            xAxisLabel = xAxisLabel + " " + ++iCount;
            xVals.add(xAxisLabel);
        }

        float total = 0;
        ArrayList<Entry> valueLine = new ArrayList<>();
        int v = 0;
        List<Float> valueList = new ArrayList<>(driverScore.getPeriods().size());

        for (DriverScore.Period period : driverScore.getPeriods()) {
            float value = 0;
            // Scores above 100 are capped, so 120 is plotted as 100. The capped values also feed
            // the average and the axis bounds.
            value = period.getScore().floatValue() > 100 ? 100 : period.getScore().floatValue();
            valueLine.add(new Entry(value, v));
            valueList.add(value);
            v++;
            total = total + value;
        }

        LineDataSet valueLineDataSet = configureValueLine(valueLine, getActivity().getString(R.string.scores),
                ContextCompat.getColor(getActivity().getApplicationContext(), R.color.behaviour_rating_line_color));

        ArrayList<Entry> goalLine = new ArrayList<>();
        ArrayList<Entry> averageLine = new ArrayList<>();

        // Average of the capped scores: 62, 75 and 88 give 225 / 3 = 75.
        float average = total / driverScore.getPeriods().size();
        int xIndex = 0;

        // Goal and average are flat lines with one entry per period; after the loop xIndex equals
        // the period count.
        for (int i = 0; i < driverScore.getPeriods().size(); i++) {
            goalLine.add(new Entry(goal, i));
            averageLine.add(new Entry(average, i));
            xIndex++;
        }

        float max = Collections.max(valueList);
        float min = Collections.min(valueList);

        // Stretches the range so a positive goal stays visible: scores 62–88 with goal 90 give max
        // 90, and with goal 50 give min 50. A goal of zero leaves the range alone.
        if (goal > 0 && max < goal) {
            max = goal;
        }
        else if (goal > 0 && min > goal) {
            min = goal;
        }

        YAxis leftAxis = mBehaviourAnalysisLineChart.getAxisLeft();
        // Adds one point of padding on each side, clamped to 0–100: 62–88 with goal 90 become
        // 61–91, while a capped max of 100 stays 100 instead of 101.
        max = max + 1;
        leftAxis.setAxisMaxValue(max < 100 ? max : 100);

        min = min - 1;
        leftAxis.setAxisMinValue(min > 0 ? min : 0);

        // Legend titles carry the goal or average formatted by DriverScoreUtility, followed by a
        // percent sign.
        LineDataSet goalLineDataSet = configureBaseLine(goalLine, getActivity().getString(R.string.goal) + " (" + DriverScoreUtility.formatDriverScore((double) goal) + " %)",
                ContextCompat.getColor(getActivity().getApplicationContext(), R.color.behaviour_goal_line_color));
        LineDataSet avgLineDataSet = configureBaseLine(averageLine, getActivity().getString(R.string.rating) + " (" + DriverScoreUtility.formatDriverScore((double) average) + " %)",
                ContextCompat.getColor(getActivity().getApplicationContext(), R.color.behaviour_average_line_color));

        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        // The goal line is only added for a positive goal. Because the order sets each data set's
        // index, the score line is index 2 with a goal and index 1 without.
        if(goal > 0) {
            dataSets.add(goalLineDataSet);
        }
        dataSets.add(avgLineDataSet);
        dataSets.add(valueLineDataSet);

        LineData data = new LineData(xVals, dataSets);
        data.setDrawValues(false);
        data.setValueTextColor(Color.DKGRAY);
        data.setValueTextSize(14f);

        mBehaviourAnalysisLineChart.setData(data);

        // place the star marker at the end of the average line
        int xAxis = xIndex;
        // xIndex is the period count, one past the last entry index; the marker is rebuilt at the
        // chart position returned for the entry the data set gives back for it.
        Entry axisEntry = avgLineDataSet.getEntryForXIndex(xAxis);
        PointF starLocation = mBehaviourAnalysisLineChart.getPosition(axisEntry, YAxis.AxisDependency.LEFT);
        mStarMarkerView = new StarMarkerView(getActivity().getApplicationContext(), R.layout.star_marker_view, starLocation.y, starLocation.x);
        mBehaviourAnalysisLineChart.setMarkerView(mStarMarkerView);

    }

    /**
     * Score line: circles and highlighting stay on so taps can select a period.
     */
    private LineDataSet configureValueLine(ArrayList<Entry> dataSetValues, String title, int colour) {
        LineDataSet lineDataSet = new LineDataSet(dataSetValues, title);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet.setColor(colour);
        lineDataSet.setCircleColor(colour);
        lineDataSet.setLineWidth(4f);
        lineDataSet.setCircleSize(6f);
        lineDataSet.setFillAlpha(65);
        lineDataSet.setFillColor(colour);
        lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));
        lineDataSet.setDrawCircleHole(false);

        return lineDataSet;
    }

    /**
     * Flat reference line: circles, values and highlighting are off, so only score points are
     * meant to be selectable and open the dialog.
     */
    private LineDataSet configureBaseLine(ArrayList<Entry> dataSetValues, String title, int colour) {
        LineDataSet lineDataSet = new LineDataSet(dataSetValues, title);
        lineDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawHighlightIndicators(false);
        lineDataSet.setDrawHighlightIndicators(false);
        lineDataSet.setHighlightEnabled(false);
        lineDataSet.setColor(colour);
        lineDataSet.setCircleColor(colour);
        lineDataSet.setLineWidth(4f);
        lineDataSet.setCircleSize(6f);
        lineDataSet.setFillAlpha(65);
        lineDataSet.setFillColor(colour);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setHighLightColor(Color.rgb(244, 117, 117));

        return lineDataSet;
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "Entry Selected: " + e.toString());
        }

        // The entry's x index is the period's position in mCurrentDriverScore, because setData
        // numbers entries 0 to n-1 in period order.
        new BehaviourWeeklyBreakdownDialog(getActivity(), e.getXIndex(), mCurrentDriverScore);
    }

    @Override
    public void onNothingSelected() {
        if (DebugConstants.showLogMessages) {
            Log.d(TAG, "onNothingSelected");
        }

    }

    /**
     * Only stores the score; nothing is redrawn until a reset or goal event arrives.
     */
    public void onEventMainThread(Events.DriverScoreForVehicleReceived event) {
        if(event != null && event.getDriverScore() != null) {
            mCurrentDriverScore = event.getDriverScore();
        }
    }

    /**
     * Redraws only once the chart exists, since events can arrive before onCreateView.
     */
    public void onEventMainThread(Events.DriverScoreForVehicleReset event) {
        if (event != null && event.getDriverScore() != null && mBehaviourAnalysisLineChart != null) {
            setDefaultChartData(event.getDriverScore());
        }
    }

    public void onEventMainThread(Events.SetDriverScoreGoal event) {

        if(event != null && event.getDriverScore() != null && mBehaviourAnalysisLineChart != null) {

            mCurrentDriverScore = event.getDriverScore();

            // The event's own score is the fallback goal; a positive BehaviourFragment goal
            // overrides it.
            double goal = 0;
            if (event.getDriverScore().getScore() != null) {
                goal = event.getDriverScore().getScore();
            }

            try {
                if (BehaviourFragment.mBehaviourGoal != null && BehaviourFragment.mBehaviourGoal.getGoal() > 0) {
                    goal = BehaviourFragment.mBehaviourGoal.getGoal();
                }
            } catch (Exception ex) {
                if (DebugConstants.showLogMessages) {
                    Log.e(TAG, ex.toString());
                }
                if (DebugConstants.showLogMessages) {
                    ex.printStackTrace();
                }
            }

            setData(mCurrentDriverScore, (float)goal);

            mBehaviourAnalysisLineChart.animateX(2500, Easing.EasingOption.EaseInOutSine);

            Legend l = mBehaviourAnalysisLineChart.getLegend();
            l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
            l.setForm(Legend.LegendForm.LINE);
        }
    }

    /**
     * Redraws the stored score so a newly received goal is read from BehaviourFragment; a null
     * stored score makes setDefaultChartData do nothing.
     */
    public void onEventMainThread(Events.DriverScoreGoalReceived event) {
        setDefaultChartData(mCurrentDriverScore);
    }

}
