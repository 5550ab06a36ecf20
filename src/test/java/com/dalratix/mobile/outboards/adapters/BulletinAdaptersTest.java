/*
 * Drives PerformanceBulletinFiltersAdapter inside a real RecyclerView: a filter set is parsed from
 * JSON, the list is laid out, and the test picks a manufacturer in the spinner and ticks
 * checkboxes in the boat-type and V6 accordions by clicking rows, as a user would. The choices are
 * read back through the adapter's getters, and clearSelections must then empty them and reset the
 * rows. After each interaction the main looper is idled, so posted layout and click work has run
 * before rows are looked up.
 */
package com.dalratix.mobile.outboards.adapters;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.PerformanceBulletinFilterSetParser;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletinFilters.Filter;
import com.dalratix.mobile.outboards.view.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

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

    /**
     * Runs everything queued on the main looper; until then, clicks and adapter changes do not
     * show in the laid-out rows.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the bound row at that position; findViewHolderForAdapterPosition gives null for a
     * row that is not laid out, and then this throws.
     */
    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void filtersKeepTheChosenManufacturerBoatTypesAndFamiliesUntilCleared() throws Exception {
        PerformanceBulletinFiltersAdapter adapter = new PerformanceBulletinFiltersAdapter(activity);
        adapter.setFilterSet(PerformanceBulletinFilterSetParser.parse("{\"sections\":["
                + "{\"name\":\"Boats\",\"subsections\":[{\"name\":\"Boat Type\",\"selectionType\":\"multi\","
                + "\"filters\":[{\"id\":201,\"value\":\"Bass\"},{\"id\":202,\"value\":\"Pontoon\"}]}]},"
                + "{\"name\":\"Boat Manufacturer\",\"subsections\":[{\"name\":\"Manufacturers\",\"selectionType\":\"single\","
                + "\"filters\":[{\"id\":101,\"value\":\"Northwind\"},{\"id\":102,\"value\":\"Sandpiper\"}]}]},"
                + "{\"name\":\"Outboard Families\",\"subsections\":[{\"name\":\"V6\",\"selectionType\":\"multi\","
                + "\"filters\":[{\"id\":303,\"value\":\"150-250 HP\"}]}]}]}"));
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // A height of 20000 pixels lets every row down to the footer be laid out, so row can find
        // each holder.
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20000));
        idle();
        // 0 intro, 1 header, 2 boat types, 3 header, 4 manufacturer, 5 header, 6 V6, 7 footer
        assertEquals(8, adapter.getItemCount());
        assertEquals("BOAT MANUFACTURER", text(row(list, 3), R.id.textView));
        Spinner spinner = (Spinner) row(list, 4).findViewById(R.id.spinner);
        // Position 0 of the spinner is the catch-all entry, so at first no manufacturer is chosen.
        assertEquals("All Manufacturers", text(spinner.getSelectedView(), R.id.headerTextView));

        // Index 2 is the second manufacturer, Sandpiper, because the catch-all entry takes index
        // 0.
        spinner.setSelection(2);
        idle();
        assertEquals("Sandpiper", adapter.getBoatManufacturer().getValue());
        for (int accordion : new int[]{2, 6}) {
            // An accordion's checkbox list is reached only after its header has been clicked open.
            row(list, accordion).findViewById(R.id.headerView).performClick(); // expand
            idle();
            RecyclerView checks = (RecyclerView) row(list, accordion).findViewById(R.id.recyclerView);
            // In boat types, index 1 is Pontoon (id 202); under V6 the only entry, index 0, is the
            // 150-250 HP range (id 303).
            row(checks, accordion == 2 ? 1 : 0).performClick();
            idle();
        }
        // The expected Filter carries its id as the string "202", which must compare equal to the
        // id parsed from the number 202.
        assertEquals(Collections.singleton(new Filter("202", "Pontoon")), adapter.getBoatTypes());
        assertEquals(Collections.singleton(new Filter("303", "150-250 HP")), adapter.getHpRanges());
        RecyclerView boatTypes = (RecyclerView) row(list, 2).findViewById(R.id.recyclerView);
        assertTrue(((CheckBox) row(boatTypes, 1).findViewById(R.id.checkBox)).isChecked());

        adapter.clearSelections();
        idle();
        assertNull(adapter.getBoatManufacturer());
        assertTrue(adapter.getBoatTypes().isEmpty() && adapter.getHpRanges().isEmpty());
        // The nested list is looked up again, so the check reads the rows as bound after clearing.
        boatTypes = (RecyclerView) row(list, 2).findViewById(R.id.recyclerView);
        assertFalse(((CheckBox) row(boatTypes, 1).findViewById(R.id.checkBox)).isChecked());
        // Clearing puts the spinner back on its catch-all position 0.
        assertEquals(0, ((Spinner) row(list, 4).findViewById(R.id.spinner)).getSelectedItemPosition());
    }
}
