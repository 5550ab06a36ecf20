/*
 * Chart marker that shows the highlighted entry's x value as a whole number and, for performance
 * entries, a y value formatted through a string resource picked by the entry's category. The chart
 * calls refreshContent with each highlighted entry, which fills the two text views before handing
 * off to the base class. It then calls getOffset to place the marker relative to the point.
 */
package com.dalratix.mobile.outboards.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.util.NormalizedEntry;
import com.dalratix.mobile.outboards.util.PerformanceDataChartEntry;

import java.text.DecimalFormat;
import java.util.Locale;

public class ChartMarkerView extends MarkerView {
    private TextView rpmTextView, dataTextView;
    private Context context;
    /**
     * Up to two fraction digits, none forced: 3.5 prints as "3.5" and 7.0 as "7".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");

    public ChartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        this.context = context;
        rpmTextView = (TextView) findViewById(R.id.rpmTextView);
        dataTextView = (TextView) findViewById(R.id.dataTextView);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The cast truncates, so an x of 2999.9 shows as 2999; this label is set for every entry
        // type.
        rpmTextView.setText(String.valueOf(((int) e.getX())));

        // Other entry types leave dataTextView holding whatever it showed last.
        if (e instanceof PerformanceDataChartEntry) {
            PerformanceDataChartEntry entry = (PerformanceDataChartEntry) e;
            int stringFormatId = 0;
            switch (entry.getCategory()) {
                case MPH:
                    stringFormatId = R.string.performance_bulletin_detail_mph_format;
                    break;
                case GPH:
                    stringFormatId = R.string.performance_bulletin_detail_gph_format;
                    break;
                case MPG:
                    stringFormatId = R.string.performance_bulletin_detail_mpg_format;
                    break;
            }

            float yVal;
            // A NormalizedEntry is labelled with getTrueY instead of the y it is plotted at.
            if (entry instanceof NormalizedEntry) {
                yVal = ((NormalizedEntry) entry).getTrueY();
            } else {
                yVal = entry.getY();
            }

            dataTextView.setText(String.format(Locale.getDefault(), context.getString(stringFormatId),
                    decimalFormat.format(yVal)));
        }
        // Called after the text changes so the base class lays out with the new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the marker over the point and raises it by its full height: a 120x40 marker gets
        // (-60, -40).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
