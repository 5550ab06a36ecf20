/*
 * Parses bulletins from a JSON data file with the app's search parser, gives the first bulletin's
 * performance data to the chart layout, and checks the three line data sets, both axis ranges and
 * the marker text. GPH and MPH plot against the left axis. MPG is rescaled onto the left axis so
 * its peak meets theirs, while the marker shows the unscaled readings. A second call with a higher
 * single entry must resize both axes.
 */
package com.dalratix.mobile.outboards.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.BulletinsSearchParser;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PerformanceDataChartTest {

    /** The bulletins of the replacement server's data file, through the app's search parser. */
    public static ArrayList<PerformanceBulletin> stubBulletins() throws Exception {
        // The path is relative to the working directory of the test run.
        String file = new String(Files.readAllBytes(Paths.get("stubs/data/bulletins.json")), StandardCharsets.UTF_8);
        JSONArray bulletins = new JSONObject(file.substring(file.indexOf("*/") + 2)).getJSONArray("bulletins");
        // Wraps the array in the shape parsePage reads: the bulletins plus results.numFound set to
        // their count.
        return new BulletinsSearchParser(new JSONObject().put("bulletins", bulletins)
                .put("results", new JSONObject().put("numFound", bulletins.length())).toString()).parsePage();
    }

    @Test
    public void plotsGphMphAndNormalisedMpgAndMarkerShowsTrueValues() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // PB-0101: peaks 51.8 mph, 11.3 gph, 13.14 mpg (at 1500 rpm)
        PerformanceBulletin bulletin = stubBulletins().get(0);
        PerformanceDataChartLayout layout = (PerformanceDataChartLayout) LayoutInflater.from(context)
                .inflate(R.layout.listitem_bulletin_detail_graph, null);
        layout.setDataEntries(bulletin.getPerformanceData());
        PerformanceDataChart chart = (PerformanceDataChart) layout.findViewById(R.id.chart);

        assertEquals("no row of other views laid over the lines", 0, chart.getChildCount());
        LineData data = chart.getData();
        // Data set 0 is GPH, 1 is MPH and 2 is MPG. Index 10 of the first two is the 6000 rpm
        // point, and index 1 of MPG is its 1500 rpm peak.
        Entry gph = data.getDataSetByIndex(0).getEntryForIndex(10);
        Entry mph = data.getDataSetByIndex(1).getEntryForIndex(10);
        Entry mpg = data.getDataSetByIndex(2).getEntryForIndex(1);
        assertEquals(11.3f, gph.getY(), 1e-4);
        assertEquals(6000f, mph.getX(), 0);
        // MPG is scaled onto the left axis: its peak meets the MPH/GPH peak
        assertEquals(51.8f, mpg.getY(), 1e-3);
        // Both axes get 10% headroom over their peaks: left 51.8 × 1.1 = 56.98, right 13.14 × 1.1
        // = 14.454, with the right axis starting at 0.
        assertEquals(51.8f * 1.1f, chart.getAxisLeft().mAxisMaximum, 1e-3);
        assertEquals(13.14f * 1.1f, chart.getAxisRight().mAxisMaximum, 1e-3);
        assertEquals(0f, chart.getAxisRight().mAxisMinimum, 0);

        ChartMarkerView marker = new ChartMarkerView(context, R.layout.layout_chart_marker);
        // The MPG entry holds the scaled 51.8, yet the marker must print the true 13.14 mpg, so it
        // maps the value back rather than printing getY.
        marker.refreshContent(mpg, null);
        assertEquals("1500", ((TextView) marker.findViewById(R.id.rpmTextView)).getText().toString());
        assertEquals("13.14 mpg", ((TextView) marker.findViewById(R.id.dataTextView)).getText().toString());
        marker.refreshContent(gph, null);
        assertEquals("11.3 gph", ((TextView) marker.findViewById(R.id.dataTextView)).getText().toString());
        marker.refreshContent(mph, null);
        assertEquals("6000", ((TextView) marker.findViewById(R.id.rpmTextView)).getText().toString());
        assertEquals("51.8 mph", ((TextView) marker.findViewById(R.id.dataTextView)).getText().toString());

        // New entries with higher peaks resize both axes
        PerformanceBulletin.PerformanceDataEntry top = new PerformanceBulletin.PerformanceDataEntry();
        top.setRpm(6000);
        top.setMph(80);
        top.setMpg(20);
        // Replacing the data recomputes both maxima from the new peaks: 80 × 1.1 = 88 on the left
        // and 20 × 1.1 = 22 on the right.
        layout.setDataEntries(Collections.singletonList(top));
        assertEquals(80f * 1.1f, chart.getAxisLeft().mAxisMaximum, 1e-3);
        assertEquals(20f * 1.1f, chart.getAxisRight().mAxisMaximum, 1e-3);
    }
}
