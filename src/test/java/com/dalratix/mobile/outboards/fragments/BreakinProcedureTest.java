/*
 * Walks the break-in procedure screens with helpers inherited from the test base: an outboard is
 * stored, its overview is reached through the home and outboard screens, and a step's log is
 * opened from the overview. Entries are either written straight to the database with log or
 * entered through the LogTimePickerDialog and confirmed with its positive button. The tests check
 * which steps show as complete, the time limit each step's label implies, adding, editing and
 * deleting logged times, and that an overview left before its background loads finish shows no
 * dialog.
 */
package com.dalratix.mobile.outboards.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TimePicker;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.adapters.LogTimeAdapter;
import com.dalratix.mobile.outboards.data.database.Controller;
import com.dalratix.mobile.outboards.data.model.BreakinEntry;
import com.dalratix.mobile.outboards.data.model.Outboard;
import com.dalratix.mobile.outboards.view.LogTimePickerDialog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BreakinProcedureTest extends HomeTestSupport {

    /**
     * The outboard is stored before the home screen opens. The first child of group 0 then leads
     * to the outboard screen, and row 0 there leads to the overview.
     */
    private void openOverview(Outboard outboard) throws Exception {
        Controller.update(app, outboard);
        openHome();
        waitUntil(() -> count(0) == 2);
        tap(at(0, 0));
        waitUntil(() -> shown() instanceof OutboardFragment);
        tap(0);
        waitUntil(() -> shown() instanceof BreakinProcedureFragment);
    }

    /**
     * Also waits for the adapter's entries, because the step's log loads after the fragment
     * appears; picking before then would tap rows that are not built yet.
     */
    private void openStep(int step) throws Exception {
        tap(at(step, 0));
        waitUntil(() -> shown() instanceof BreakinProcedureStepFragment
                && ((LogTimeAdapter) ((ExpandableListView) list()).getExpandableListAdapter()).getEntries() != null);
    }

    /**
     * Writes an entry straight to the database, with its duration in milliseconds: 10 minutes is
     * stored as 600000.
     */
    private void log(String pid, BreakinEntry.EntryType step, int minutes) {
        BreakinEntry entry = new BreakinEntry();
        entry.setOutboardPid(pid);
        entry.setEntryType(step);
        entry.setDuration(TimeUnit.MINUTES.toMillis(minutes));
        entry.setEntryDate(System.currentTimeMillis());
        Controller.insert(app, entry);
    }

    /**
     * A step counts as complete when the image view on its group row is visible.
     */
    private boolean checked(int step) {
        return row(at(step, 0)).findViewById(R.id.imageView).getVisibility() == View.VISIBLE;
    }

    /** Opens the picker on a row, turns it to h:m as a user would, and returns the picker's time. */
    private String pick(int row, int hour, int minute) {
        tap(at(0, row));
        LogTimePickerDialog dialog = (LogTimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        // The picker is found through the platform's own resource id. Reading it back gives the
        // time the dialog actually kept, which can differ from the requested time.
        TimePicker picker = dialog.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        // Neither part is zero-padded, so 0 hours 40 minutes reads "0:40".
        return picker.getHour() + ":" + picker.getMinute();
    }

    private void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void overviewShowsEachStepsCompletionAndTheAllDoneDialog() throws Exception {
        // Logged for P2: step 1 has 10 minutes, step 2 has 20 + 30 = 50, step 3 has 119 and step 4
        // has 420. Steps 1, 2 and 4 show as complete, but step 3, labelled for the next 2 hours,
        // is one minute short.
        log("P2", BreakinEntry.EntryType.Step1, 10);
        log("P2", BreakinEntry.EntryType.Step2, 20);
        log("P2", BreakinEntry.EntryType.Step2, 30);
        log("P2", BreakinEntry.EntryType.Step3, 119);
        log("P2", BreakinEntry.EntryType.Step4, 420);
        openOverview(outboard("P2", "OB25", "B2", 0));
        // Five steps for this outboard; the OB150 outboard in the next test has four.
        assertEquals(5, ((ExpandableListView) list()).getExpandableListAdapter().getGroupCount());
        assertEquals(app.getString(R.string.break_in_label_next_2_hours), text(at(3, 0), R.id.textView));
        // The steps load one after another; step 4 comes last.
        waitUntil(() -> checked(4));
        assertTrue(checked(1) && checked(2));
        assertTrue(!checked(3) && ShadowDialog.getLatestDialog() == null);

        openStep(3);
        // Asking for 0:00 leaves the picker at 0:01. Saving that minute gives step 3 its 120
        // minutes, and once back on the overview the all-complete dialog appears.
        assertEquals("0:1", pick(1, 0, 0));
        ok();
        assertEquals(app.getString(R.string.break_in_success_dialog_msg), alertMessage());
        // popBackStack is asynchronous, hence the wait that follows.
        activity.getSupportFragmentManager().popBackStack();
        waitUntil(() -> shown() instanceof BreakinProcedureFragment && checked(3)
                && app.getString(R.string.break_in_all_complete_dialog_msg).equals(alertMessage()));

        // Left again before its steps have loaded, the overview shows nothing.
        Dialog done = ShadowDialog.getLatestDialog();
        // Back to the outboard screen at once. The overview is reopened and left again
        // immediately, before its step loads have run.
        activity.getSupportFragmentManager().popBackStackImmediate();
        tap(0);
        waitUntil(() -> shown() instanceof BreakinProcedureFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        AtomicBoolean loaded = new AtomicBoolean(); // queued behind the overview's step loads
        // SERIAL_EXECUTOR runs its tasks in order, so this flag is set only after the step loads
        // already queued have finished. Idling the main looper then delivers their results to the
        // overview that has already gone.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
        waitUntil(loaded::get);
        shadowOf(Looper.getMainLooper()).idle();
        // Those late results must not have raised a new dialog.
        assertSame(done, ShadowDialog.getLatestDialog());
    }

    @Test
    public void stepLogAddsEditsAndDeletesTimes() throws Exception {
        // Step 1 of this outboard is limited to one hour, so asking for 3:00 below leaves the
        // picker at 1:0.
        openOverview(outboard("P4", "OB150", "B4", 0));
        assertEquals(4, ((ExpandableListView) list()).getExpandableListAdapter().getGroupCount());
        openStep(1);
        assertEquals(app.getString(R.string.break_in_label_first_hour), activity.getTitle());
        // The picker stops at the step's hours.
        assertEquals("1:0", pick(0, 3, 0));
        // Dismissing the picker without confirming saves nothing.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("0:40", pick(0, 0, 40));
        ok();
        waitUntil(() -> count(0) == 2);
        assertEquals("40 " + app.getString(R.string.label_minutes), text(at(0, 0), R.id.txt_duration));

        // Picking on the same row again edits the existing entry; the store still holds one entry
        // afterwards.
        assertEquals("0:50", pick(0, 0, 50));
        ok();
        waitUntil(() -> ("50 " + app.getString(R.string.label_minutes)).equals(text(at(0, 0), R.id.txt_duration)));
        assertEquals(1, Controller.fetchBreakinEntries(app, "P4").size());

        // A long press offers a delete option; choosing it removes the row and the stored entry.
        longPress(at(0, 0), app.getString(R.string.btn_delete));
        waitUntil(() -> count(0) == 1);
        assertTrue(Controller.fetchBreakinEntries(app, "P4").isEmpty());
    }

    @Test
    public void stepLimitsFollowTheLabelsAndRefuseTimeOverThem() throws Exception {
        openOverview(outboard("P2", "OB25", "B2", 0));
        openStep(1);
        assertEquals(app.getString(R.string.break_in_label_first_ten_minutes), activity.getTitle());
        pick(0, 0, 11);
        ok();
        assertEquals("This step of the break in process is not to exceed 10 minutes", alertMessage());
        pick(0, 0, 10);
        ok();
        assertEquals(app.getString(R.string.break_in_success_dialog_msg), alertMessage());
        waitUntil(() -> count(0) == 2);
        // With the step's full time reached, tapping the second row opens no picker, so the latest
        // dialog stays the same.
        Dialog reached = ShadowDialog.getLatestDialog();
        tap(at(0, 1));
        assertSame(reached, ShadowDialog.getLatestDialog());

        // A refused edit leaves the logged time as it was.
        pick(0, 0, 12);
        ok();
        assertEquals("This step of the break in process is not to exceed 10 minutes", alertMessage());
        // The refused 12 minutes leaves the stored duration at 10.
        waitUntil(() -> ((BreakinEntry) child(0, 0)).getDuration() == TimeUnit.MINUTES.toMillis(10));

        activity.getSupportFragmentManager().popBackStack();
        waitUntil(() -> shown() instanceof BreakinProcedureFragment);
        openStep(3);
        // Step 3 allows 2 hours, so 2:01 is refused with the hours message.
        pick(0, 2, 1);
        ok();
        assertEquals("This step of the break in process is not to exceed 2 hours", alertMessage());
    }
}
