/*
 * Checks two break-in adapters on a plain framework Activity: BreakInAdapter decides when every
 * break-in step of an outboard is complete, and LogTimeAdapter shows one step's logged entries as
 * an expandable list. Rows are inflated under a FrameLayout parent and read back by view id
 * through text.
 */
package com.dalratix.mobile.outboards.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.Boat;
import com.dalratix.mobile.outboards.data.model.BreakinEntry;
import com.dalratix.mobile.outboards.data.model.Outboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BreakInAdaptersTest {
    /**
     * The adapters are built on this activity and inflate their rows under parent.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final FrameLayout parent = new FrameLayout(activity);

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Builds the least outboard the adapters read: a nickname and a boat that carries the break-in
     * id, "4S" in both tests.
     */
    private static Outboard outboard(String breakInId) {
        Outboard outboard = new Outboard();
        outboard.setNickname("Skiff");
        outboard.setBoat(new Boat());
        outboard.getBoat().setBreakInId(breakInId);
        return outboard;
    }

    /**
     * Month 2 is March in GregorianCalendar, so every entry falls on 03/15/2016 at noon; the
     * duration is kept in milliseconds, so 90 minutes is 5,400,000.
     */
    private static BreakinEntry entry(long minutes) {
        BreakinEntry entry = new BreakinEntry();
        entry.setEntryDate(new GregorianCalendar(2016, 2, 15, 12, 0).getTimeInMillis());
        entry.setDuration(minutes * 60 * 1000);
        return entry;
    }

    @Test
    public void fourStrokeIsCompleteWithoutAFourthStep() {
        // Only here: the screen's test completes a two-stroke.
        BreakInAdapter adapter = new BreakInAdapter(activity);
        // With "4S", steps 1 to 3 are expected to be enough, so no Step4 call is made before the
        // assertion.
        adapter.setOutboard(outboard("4S"));
        adapter.setEntryStepComplete(BreakinEntry.EntryType.Step1, true);
        adapter.setEntryStepComplete(BreakinEntry.EntryType.Step2, true);
        adapter.setEntryStepComplete(BreakinEntry.EntryType.Step3, true);
        assertTrue(adapter.areAllStepsCompleted());
    }

    @Test
    public void logListsEntriesWithDateAndDurationThenTheAddRow() {
        LogTimeAdapter adapter = new LogTimeAdapter(activity, BreakinEntry.EntryType.Step1);
        adapter.setOutboard(outboard("4S"));
        ArrayList<BreakinEntry> entries = new ArrayList<>();
        entries.add(entry(90));
        entries.add(entry(60));
        entries.add(entry(1));
        adapter.setEntries(entries);
        assertEquals("Step 1: first hour", text(adapter.getGroupView(0, true, null, parent), R.id.textView));
        // Three entries plus the trailing add row make four children.
        assertEquals(4, adapter.getChildrenCount(0));
        View first = adapter.getChildView(0, 0, false, null, parent);
        assertEquals("03/15/2016", text(first, R.id.txt_date));
        // 90 minutes is expected to read as one hour and thirty minutes, with the space before the
        // comma as the adapter writes it.
        assertEquals("1 hour , 30 minutes", text(first, R.id.txt_duration));
        // Passing first back as convertView checks that a recycled row is refilled, here for 60
        // and then 1 minute, with singular units.
        assertEquals("1 hour", text(adapter.getChildView(0, 1, false, first, parent), R.id.txt_duration));
        assertEquals("1 minute", text(adapter.getChildView(0, 2, false, first, parent), R.id.txt_duration));
        // The last child, asked for with isLastChild true, is the add row: its date and duration
        // views carry a label and a plus sign.
        View add = adapter.getChildView(0, 3, true, first, parent);
        assertEquals("Log time", text(add, R.id.txt_date));
        assertEquals("+", text(add, R.id.txt_duration));
    }
}
