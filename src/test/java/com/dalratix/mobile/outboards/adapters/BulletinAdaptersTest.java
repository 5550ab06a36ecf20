package com.dalratix.mobile.outboards.adapters;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.PerformanceBulletinFilterSetParser;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletinFilters.Filter;
import com.dalratix.mobile.outboards.view.PerformanceDataChart;
import com.dalratix.mobile.outboards.view.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.dalratix.mobile.outboards.view.PerformanceDataChartTest.stubBulletins;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BulletinAdaptersTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheLabelsRowThenOneRowPerEntryThenTheGraph() throws Exception {
        PerformanceBulletinDetailAdapter adapter = new PerformanceBulletinDetailAdapter(activity);
        adapter.setBulletin(stubBulletins().get(1)); // PB-0102: 11 entries, vent plate height, two acceleration lines
        assertEquals(11 + 39, adapter.getItemCount());

        List<View> rows = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), adapter.getItemViewType(position));
            if (!(holder.itemView instanceof ImageView)) { // images load through Picasso
                adapter.bindViewHolder(holder, position);
            }
            rows.add(holder.itemView);
        }
        assertEquals("Vent Plate Height", text(rows.get(19), R.id.labelTextView));
        assertEquals("Performance Data", text(rows.get(30), R.id.textView));
        assertEquals("RPM", text(rows.get(31), R.id.rpmTextView));
        assertEquals("MPG", text(rows.get(31), R.id.mpgTextView));
        assertEquals("1000", text(rows.get(32), R.id.rpmTextView));
        assertEquals("6000", text(rows.get(42), R.id.rpmTextView));
        View graph = rows.get(43);
        assertEquals(11, ((PerformanceDataChart) graph.findViewById(R.id.chart)).getData().getDataSetByIndex(0).getEntryCount());
        assertEquals("0-30 MPH: 4.3 seconds\nTime to plane: 3.1 seconds", text(graph, R.id.secondsToPlaneTextView));
        assertEquals("Comments", text(rows.get(44), R.id.textView));
        assertTrue(text(rows.get(45), R.id.textView).contains("Northwind Boats\n12 Harbor Rd\nKnoxville, TN\n(865) 555-0101"));
        assertEquals("Notice to Consumer", text(rows.get(47), R.id.textView));
    }

    @Test
    public void searchResultsShowBulletinsBetweenBufferAndPagingRowAndLongPressOnlyReportsTheLongPress() throws Exception {
        ArrayList<PerformanceBulletin> bulletins = stubBulletins();
        PerformanceBulletinAdapter adapter = new PerformanceBulletinAdapter(activity);
        adapter.setPerformanceBulletins(bulletins);
        final List<String> events = new ArrayList<>();
        adapter.setItemSelectListener(new PerformanceBulletinAdapter.ItemSelectListener() {
            @Override
            public void didSelectBulletin(PerformanceBulletin bulletin) {
                events.add("select " + bulletin.getYpbNumber());
            }

            @Override
            public void didLongClickBulletin(View anchorView, PerformanceBulletin bulletin) {
                events.add("long " + bulletin.getYpbNumber());
            }
        });
        assertEquals(bulletins.size() + 2, adapter.getItemCount());
        FrameLayout parent = new FrameLayout(activity);

        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(4));
        adapter.bindViewHolder(holder, 4); // PB-0104: twin engines, manufacturer type 2
        View twin = holder.itemView;
        assertEquals("SP 32 Offshore", text(twin, R.id.boatModelTextView));
        assertEquals("Engine: Twin OB300", text(twin, R.id.engineModelTextView));
        assertEquals("Configuration: Twin", text(twin, R.id.configurationTextView));
        assertEquals("Power matched: Yes", text(twin, R.id.powerMatchedTextView));
        adapter.bindViewHolder(holder, 5); // PB-0105: manufacturer type 0
        assertEquals("Power matched: No", text(twin, R.id.powerMatchedTextView));

        assertTrue(twin.performLongClick());
        twin.performClick();
        assertEquals(Arrays.asList("long PB-0105", "select PB-0105"), events);

        RecyclerView.ViewHolder paging = adapter.createViewHolder(parent, adapter.getItemViewType(bulletins.size() + 1));
        adapter.setLoading(true);
        adapter.bindViewHolder(paging, bulletins.size() + 1);
        assertEquals(View.VISIBLE, paging.itemView.findViewById(R.id.progressBar).getVisibility());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void filtersKeepTheChosenManufacturerBoatTypesAndFamiliesUntilCleared() throws Exception {
        PerformanceBulletinFiltersAdapter adapter = new PerformanceBulletinFiltersAdapter(activity);
        adapter.setFilterSet(PerformanceBulletinFilterSetParser.parse("{\"sections\":["
                + "{\"name\":\"Boats\",\"subsections\":[{\"name\":\"Boat Type\",\"selectionType\":\"multi\","
                + "\"filters\":[{\"id\":201,\"value\":\"Bass\"},{\"id\":202,\"value\":\"Pontoon\"}]}]},"
                + "{\"name\":\"Boat Manufacturer\",\"subsections\":[{\"name\":\"Manufacturer\",\"selectionType\":\"single\","
                + "\"filters\":[{\"id\":101,\"value\":\"Northwind\"},{\"id\":102,\"value\":\"Sandpiper\"}]}]},"
                + "{\"name\":\"Outboard Families\",\"subsections\":[{\"name\":\"V6\",\"selectionType\":\"multi\","
                + "\"filters\":[{\"id\":303,\"value\":\"150-250 HP\"}]}]}]}"));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20000));
        idle();
        // 0 intro, 1 header, 2 boat types, 3 header, 4 manufacturer, 5 header, 6 V6, 7 footer
        assertEquals(8, adapter.getItemCount());
        assertEquals("BOAT MANUFACTURER", text(row(list, 3), R.id.textView));
        Spinner spinner = (Spinner) row(list, 4).findViewById(R.id.spinner);
        assertEquals("All Manufacturer", text(spinner.getSelectedView(), R.id.headerTextView));

        spinner.setSelection(2);
        idle();
        assertEquals("Sandpiper", adapter.getBoatManufacturer().getValue());
        for (int accordion : new int[]{2, 6}) {
            row(list, accordion).findViewById(R.id.headerView).performClick(); // expand
            idle();
            RecyclerView checks = (RecyclerView) row(list, accordion).findViewById(R.id.recyclerView);
            row(checks, accordion == 2 ? 1 : 0).performClick();
            idle();
        }
        assertEquals(Collections.singleton(new Filter("202", "Pontoon")), adapter.getBoatTypes());
        assertEquals(Collections.singleton(new Filter("303", "150-250 HP")), adapter.getHpRanges());
        RecyclerView boatTypes = (RecyclerView) row(list, 2).findViewById(R.id.recyclerView);
        assertTrue(((CheckBox) row(boatTypes, 1).findViewById(R.id.checkBox)).isChecked());

        adapter.clearSelections();
        idle();
        assertNull(adapter.getBoatManufacturer());
        assertTrue(adapter.getBoatTypes().isEmpty() && adapter.getHpRanges().isEmpty());
        boatTypes = (RecyclerView) row(list, 2).findViewById(R.id.recyclerView);
        assertFalse(((CheckBox) row(boatTypes, 1).findViewById(R.id.checkBox)).isChecked());
        assertEquals(0, ((Spinner) row(list, 4).findViewById(R.id.spinner)).getSelectedItemPosition());
    }
}
