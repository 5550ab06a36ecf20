/*
 * Compound view that inflates a layout holding a text line and a PerformanceDataChart, shows or
 * hides the text, and passes performance entries through to the chart.
 */
package com.dalratix.mobile.outboards.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;

import java.util.List;

public class PerformanceDataChartLayout extends LinearLayout {
    private TextView secondsToPlaneTextView;
    private PerformanceDataChart chart;

    public PerformanceDataChartLayout(Context context) {
        super(context);
        init(context);
    }

    public PerformanceDataChartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.layout_performance_data_chart, this);

        // Gives this view full width and content height as its own layout params.
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);

        secondsToPlaneTextView = (TextView) findViewById(R.id.secondsToPlaneTextView);
        // The cast holds only if the inflated layout declares this id as a PerformanceDataChart.
        chart = (PerformanceDataChart) findViewById(R.id.chart);
    }

    public void setSecondsToPlaneText(String text) {
        // Null or empty text hides the view with GONE, so it takes no space; any other text shows
        // it.
        if (TextUtils.isEmpty(text)) {
            secondsToPlaneTextView.setVisibility(GONE);
        } else {
            secondsToPlaneTextView.setVisibility(VISIBLE);
            secondsToPlaneTextView.setText(text);
        }
    }

    public void setDataEntries(List<PerformanceBulletin.PerformanceDataEntry> dataEntries) {
        chart.setDataEntries(dataEntries);
    }
}
