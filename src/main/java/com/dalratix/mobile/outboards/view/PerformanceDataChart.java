/*
 * Plots GPH, MPH and MPG against RPM from a list of performance entries as three smoothed lines,
 * with dots on notable entries. setDataEntries stores the list, builds or refreshes the data sets
 * through the private setData(List), and then styles the legend. The overridden setData(LineData)
 * reads the stored list, not its argument, to put the left axis top at 110% of the larger MPH or
 * GPH peak and the right axis top at 110% of the MPG peak. For that reason the list must be stored
 * before any data is set.
 */
package com.dalratix.mobile.outboards.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;
import com.dalratix.mobile.outboards.util.NormalizedEntry;
import com.dalratix.mobile.outboards.util.PerformanceDataChartEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PerformanceDataChart extends LineChart implements OnChartGestureListener, OnChartValueSelectedListener {
    /**
     * Kept so that initialize() and the data set builder can create the marker view and resolve
     * color resources; each constructor assigns it before calling initialize().
     */
    private Context context;
    /**
     * The entries last passed to setDataEntries, from which the overridden setData(LineData)
     * derives the axis maxima; while this list is empty, Collections.max there throws
     * NoSuchElementException.
     */
    private List<PerformanceBulletin.PerformanceDataEntry> dataEntries = new ArrayList<>();

    public PerformanceDataChart(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public PerformanceDataChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    public void setDataEntries(List<PerformanceBulletin.PerformanceDataEntry> dataEntries) {
        // Assigned before the data sets are built because the overridden setData(LineData),
        // reached from the private setData, reads this field rather than its argument.
        this.dataEntries = dataEntries;
        setData(dataEntries);
        // Legend styling runs after the data is set, so it applies to the entries labelled GPH,
        // MPH and MPG.
        mLegend.setForm(Legend.LegendForm.LINE);// set the form to LINE
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        mLegend.setFormLineWidth(3f);
        mLegend.setFormSize(24f);
        mLegend.setTextSize(12f);
        mLegend.setXEntrySpace(18f);
        mLegend.setFormToTextSpace(10);
    }

    /**
     * Returns the largest MPH or GPH value divided by the largest MPG value. For example, peaks of
     * 40 MPH, 12 GPH and 5 MPG give 40 / 5 = 8. An empty list throws from Collections.max, and an
     * MPG peak of 0 gives an infinite or NaN float.
     */
    private float getMpgMultiplier(List<PerformanceBulletin.PerformanceDataEntry> dataEntries) {
        ArrayList<Float> mphArray = new ArrayList<>();
        ArrayList<Float> gphArray = new ArrayList<>();
        ArrayList<Float> mpgArray = new ArrayList<>();

        for(PerformanceBulletin.PerformanceDataEntry entry : dataEntries) {
            mphArray.add((float)entry.getMph());
            gphArray.add((float)entry.getGph());
            mpgArray.add((float)entry.getMpg());
        }

        float maxMphOrGph = Math.max(Collections.max(mphArray), Collections.max(gphArray));
        float maxMpg = Collections.max(mpgArray);

        return maxMphOrGph / maxMpg;
    }

    /**
     * Called from both branches of the private setData. After the base class takes the data, it
     * caps each y-axis at 10% above its series peak, taken from the stored entries. With peaks of
     * 40 MPH, 12 GPH and 5 MPG, the left axis tops out at 44 and the right axis at 5.5.
     */
    @Override
    public void setData(LineData data) {
        super.setData(data);

        ArrayList<Float> mphArray = new ArrayList<>();
        ArrayList<Float> gphArray = new ArrayList<>();
        ArrayList<Float> mpgArray = new ArrayList<>();

        for(PerformanceBulletin.PerformanceDataEntry entry : dataEntries) {
            mphArray.add((float)entry.getMph());
            gphArray.add((float)entry.getGph());
            mpgArray.add((float)entry.getMpg());
        }

        float maxMphOrGph = Math.max(Collections.max(mphArray), Collections.max(gphArray));
        float maxMpg = Collections.max(mpgArray);

        this.getAxisLeft().setAxisMaximum(maxMphOrGph * 1.1f);
        this.getAxisRight().setAxisMaximum(maxMpg * 1.1f);
    }

    /**
     * Sets the fixed look and behaviour once per construction. Both y-axes start at 0, so with the
     * maxima from setData(LineData) each axis spans 0 to 110% of its peak.
     */
    void initialize() {
        // no grid background, no description text
        this.setDrawGridBackground(false);
        this.getDescription().setEnabled(false);

        // touch gestures
        this.setTouchEnabled(true);
        this.setDragEnabled(false);
        this.setScaleEnabled(false);
        this.setPinchZoom(false);

        // create custom mark view
        ChartMarkerView chartMarkerView = new ChartMarkerView(this.context, R.layout.layout_chart_marker);
        chartMarkerView.setChartView(this);
        this.setMarker(chartMarkerView);

        //
        // x-axis
        //
        XAxis xAxis = this.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        //
        // y-axes
        //
        YAxis leftAxis = this.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines
        this.getAxisLeft().setAxisMinimum(0f);
        leftAxis.setDrawZeroLine(false);

        YAxis rightAxis = this.getAxisRight();
        rightAxis.removeAllLimitLines();
        rightAxis.setAxisMinimum(0f);
        rightAxis.setDrawZeroLine(false);
    }

    /**
     * Builds one entry per input for each series, with RPM as x. If the chart already holds data,
     * the new values are swapped into the existing sets and their styling is kept; otherwise the
     * three sets are created and styled.
     */
    private void setData(List<PerformanceBulletin.PerformanceDataEntry> dataEntries) {
        ArrayList<Entry> gphValues = new ArrayList<>();
        ArrayList<Entry> mphValues = new ArrayList<>();
        ArrayList<Entry> mpgValues = new ArrayList<>();

        for (PerformanceBulletin.PerformanceDataEntry e : dataEntries) {
            gphValues.add(new PerformanceDataChartEntry(e.getRpm(), (float)e.getGph(), PerformanceDataChartEntry.Category.GPH));
            mphValues.add(new PerformanceDataChartEntry(e.getRpm(), (float)e.getMph(), PerformanceDataChartEntry.Category.MPH));
            // Each MPG entry carries the multiplier from getMpgMultiplier, which rescans the whole
            // list for every entry.
            mpgValues.add(new NormalizedEntry(e.getRpm(), (float)e.getMpg(), getMpgMultiplier(dataEntries), PerformanceDataChartEntry.Category.MPG));
        }

        // This branch relies on the sets sitting at indices 0, 1 and 2 as GPH, MPH and MPG, the
        // order in which the else branch adds them.
        if (this.getData() != null && this.getData().getDataSetCount() > 0) {
            ((LineDataSet) this.getData().getDataSetByIndex(0)).setValues(gphValues);
            ((LineDataSet) this.getData().getDataSetByIndex(1)).setValues(mphValues);
            ((LineDataSet) this.getData().getDataSetByIndex(2)).setValues(mpgValues);

            // The data recomputes its bounds first, then the overridden setData(LineData) sizes the
            // axes from the new entries, and the chart recalculates its layout from them.
            this.getData().notifyDataChanged();
            this.setData(this.getData());
            this.notifyDataSetChanged();
        } else {
            ArrayList<ILineDataSet> dataSets = new ArrayList<>();

            ArrayList<Integer> gphColors = new ArrayList<>();
            ArrayList<Integer> mphColors = new ArrayList<>();
            ArrayList<Integer> mpgColors = new ArrayList<>();

            for (int i=0; i<dataEntries.size(); i++) {
                PerformanceBulletin.PerformanceDataEntry entry = dataEntries.get(i);
                // A color of 0 is fully transparent, so only notable entries get a visible dot in
                // the series color.
                gphColors.add(entry.isNotable() ? ContextCompat.getColor(context, R.color.tawny) : 0);
                mphColors.add(entry.isNotable() ? ContextCompat.getColor(context, R.color.medium_electric_blue) : 0);
                mpgColors.add(entry.isNotable() ? ContextCompat.getColor(context, R.color.light_graph_blue)  : 0);
            }

            LineDataSet gphDataSet = new LineDataSet(gphValues, "GPH");
            gphDataSet.setDrawIcons(false);
            gphDataSet.setColor(ContextCompat.getColor(context, R.color.tawny));
            gphDataSet.setCircleColors(gphColors);
            gphDataSet.setDrawHorizontalHighlightIndicator(false);
            gphDataSet.setDrawVerticalHighlightIndicator(false);
            setValuesForDataSet(gphDataSet);
            dataSets.add(gphDataSet);

            LineDataSet mphDataSet = new LineDataSet(mphValues, "MPH");
            mphDataSet.setDrawIcons(false);
            mphDataSet.setColor(ContextCompat.getColor(context, R.color.medium_electric_blue));
            mphDataSet.setCircleColors(mphColors);
            mphDataSet.setDrawHorizontalHighlightIndicator(false);
            mphDataSet.setDrawVerticalHighlightIndicator(false);
            setValuesForDataSet(mphDataSet);
            dataSets.add(mphDataSet);

            LineDataSet mpgDataSet = new LineDataSet(mpgValues, "MPG");
            mpgDataSet.setDrawIcons(false);
            mpgDataSet.setColor(ContextCompat.getColor(context, R.color.light_graph_blue));
            mpgDataSet.setCircleColors(mpgColors);
            mpgDataSet.setDrawHorizontalHighlightIndicator(false);
            mpgDataSet.setDrawVerticalHighlightIndicator(false);
            setValuesForDataSet(mpgDataSet);
            dataSets.add(mpgDataSet);

            LineData lineData = new LineData(dataSets);
            // Overload resolution picks the overridden setData(LineData), so the axis maxima are
            // applied to the new data before the layout is recalculated and the view redrawn.
            this.setData(lineData);
            this.notifyDataSetChanged();
            this.invalidate();
        }
    }

    /**
     * Shared styling for all three sets. Later calls override earlier ones, so each set ends with
     * no circle hole, a line width of 2, radius-5 circles and no value labels.
     */
    private void setValuesForDataSet(LineDataSet lineDataSet) {
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setCircleColorHole(Color.WHITE);
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);

        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setCircleHoleRadius(2f);
        lineDataSet.setCircleColorHole(Color.WHITE);

        lineDataSet.setLineWidth(1f);
        lineDataSet.setCircleRadius(5f);
        lineDataSet.setValueTextSize(9f);

        lineDataSet.setLineWidth(2f);

        lineDataSet.setDrawValues(false);
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
    }

    /**
     * Once a gesture ends, clears any highlight, and with it the marker, unless the gesture was a
     * single tap, which leaves the tapped value selected.
     */
    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);

        // un-highlight values after the gesture is finished and no single-tap
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            this.highlightValues(null);
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        Log.i("LongPress", "Chart longpressed.");
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        Log.i("DoubleTap", "Chart double-tapped.");
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        Log.i("SingleTap", "Chart single-tapped.");
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);
    }

    /**
     * Logs the selected entry together with the visible x range and the chart's x and y bounds.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
        Log.i("LOWHIGH", "low: " + this.getLowestVisibleX() + ", high: " + this.getHighestVisibleX());
        Log.i("MIN MAX", "xmin: " + this.getXChartMin() + ", xmax: " + this.getXChartMax() + ", ymin: " + this.getYChartMin() + ", ymax: " + this.getYChartMax());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }
}
