/*
 * Lets the user log, edit and delete time entries for one break-in step of one outboard, keeping
 * the step's total within its maximum. Entries are loaded in the background into the entries field
 * and the adapter. Tapping a child opens a time picker, filled from the tapped entry unless the
 * last row was tapped. The picker callback checks the time, refuses totals above the maximum,
 * shows a success dialog when the total hits it exactly, and then updates or inserts through
 * Controller; a long-press offers deletion. Every write is followed by a reload, and the two
 * boolean flags carry the tapped row's state from onChildClick into the picker callback.
 */
package com.dalratix.mobile.outboards.fragments;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.adapters.LogTimeAdapter;
import com.dalratix.mobile.outboards.data.database.Controller;
import com.dalratix.mobile.outboards.data.database.YamahaDatabase;
import com.dalratix.mobile.outboards.data.model.BreakinEntry;
import com.dalratix.mobile.outboards.data.model.Outboard;
import com.dalratix.mobile.outboards.view.LogTimePickerDialog;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BreakinProcedureStepFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {

    public static final String ARG_OUTBOARD = "com.dalratix.mobile.outboards.fragments.BreakinProcedureStepFragment.Outboard";
    public static final String ARG_ENTRY_TYPE = "com.dalratix.mobile.outboards.fragments.BreakinProcedureStepFragment.entryType";

    private ExpandableListView listView;
    private LogTimeAdapter listAdapter;

    private Outboard outboard;
    private BreakinEntry.EntryType entryType;

    /**
     * Last list loaded from the database; getCurrentStepTime sums it, so totals lag behind a write
     * until the following load finishes.
     */
    private ArrayList<BreakinEntry> entries;

    private LogTimePickerDialog pickerDialog;

    /**
     * Set when a tap opens the picker and cleared by Cancel or after onTimeSet, so the time
     * callback only logs for a tap that armed it.
     */
    private boolean timeWasSelected = false;
    /**
     * True only when the tapped child is an existing entry; logTheTime then edits the picker's
     * entry instead of inserting a new one.
     */
    private boolean timeWasModified = false;

    private TextView hourPageLabel;
    private TextView hourTextInformation;

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

        // Reset on every tap so an earlier edit cannot turn this tap into an update.
        timeWasModified = false;
        // The last child of the group is treated as the row for a new entry; every other child is
        // an existing entry.
        boolean isNewEntry = (childPosition == listAdapter.getChildrenCount(groupPosition) - 1);
        // New entries are refused once the step is full: with a 60-minute maximum, a total of
        // 3,600,000 ms or more returns false and no picker opens. Existing entries can still be
        // edited.
        if (isNewEntry && getCurrentStepTime() >= TimeUnit.MINUTES
                .toMillis(entryType.getMaxTimeInMinutes(outboard))) {
            return false;
        }
        timeWasSelected = true;
        pickerDialog = new LogTimePickerDialog(view.getContext(), mTimeSetListener, 0, 1, true,
                entryType, outboard);
        pickerDialog.setTitle(getString(R.string.break_in_step_log));
        pickerDialog.setCancelable(false);
        // Cancel clears timeWasSelected, so any later onTimeSet call from this dialog logs
        // nothing.
        pickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            timeWasSelected = false;
                        }
                    }
                });
        // For an existing entry the picker keeps a reference to it and starts at its stored
        // length; e.g. 5,400,000 ms gives 1 hour and 90 − 60 = 30 minutes.
        if (childPosition != listAdapter.getChildrenCount(groupPosition) - 1) {
            timeWasModified = true;
            BreakinEntry entry = (BreakinEntry) listAdapter.getChild(groupPosition, childPosition);
            long hours = TimeUnit.MILLISECONDS.toHours(entry.getDuration());
            long minutes = TimeUnit.MILLISECONDS.toMinutes(entry.getDuration()) - TimeUnit.HOURS.toMinutes(hours);
            pickerDialog.setLogEntry(entry);
            pickerDialog.updateTime((int) hours, (int) minutes);
        }
        pickerDialog.show();
        return true;
    }

    // Required empty constructor
    public BreakinProcedureStepFragment() {
        super();
    }

    public static BreakinProcedureStepFragment newInstance(Outboard outboard,
                                                           BreakinEntry.EntryType entryType) {
        BreakinProcedureStepFragment fragment = new BreakinProcedureStepFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_OUTBOARD, outboard);
        args.putSerializable(ARG_ENTRY_TYPE, entryType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outboard = (Outboard) getArguments().getSerializable(
                ARG_OUTBOARD);
        entryType = (BreakinEntry.EntryType) getArguments().get(
                ARG_ENTRY_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_breakin_step, container,
                false);
        listView = (ExpandableListView) view.findViewById(R.id.listView);
        initializeListView(inflater);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load needs a Context; without an activity no refresh is started.
        if (getActivity() != null) {
            loadBreakInEntries(getActivity(), 200);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initializeListView(LayoutInflater inflater) {
        // Created once per fragment instance and kept across view recreation, with the step and
        // outboard set at creation.
        if (listAdapter == null) {
            listAdapter = new LogTimeAdapter(getActivity(), entryType);
            listAdapter.setOutboard(outboard);
        }
        // The header is added before setAdapter, as older ListView versions reject header views
        // once an adapter is set.
        initializeListHeader(inflater);

        listView.setAdapter(listAdapter);

        for (int position = 0; position < listAdapter.getGroupCount(); position++) {
            listView.expandGroup(position);
        }

        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                listView.expandGroup(groupPosition);
            }
        });

        listView.setOnChildClickListener(this);
        // Long-presses on the list now reach onCreateContextMenu and onContextItemSelected.
        registerForContextMenu(listView);
    }

    private void initializeListHeader(LayoutInflater inflater) {
        View headerView = inflater.inflate(R.layout.layout_log_header, listView, false);
        hourPageLabel = (TextView) headerView.findViewById(R.id.breakin_step_label);
        hourTextInformation = (TextView) headerView.findViewById(R.id.text_information);

        // The boat counts as two-stroke when its break-in id contains the character '2'; that
        // choice picks the header strings for steps 1 to 3.
        boolean isTwoStroke = outboard.getBoat().getBreakInId().contains("2");
        int headerTitleResId = 0;
        int headerInfoResId = 0;
        switch (entryType) {
            case Step1:
                headerTitleResId = isTwoStroke ? R.string.break_in_label_first_ten_minutes : R.string.break_in_label_first_hour;
                headerInfoResId = isTwoStroke ? R.string.break_in_step_1_information_2stroke : R.string.break_in_step_1_information_4stroke;
                break;
            case Step2:
                headerTitleResId = isTwoStroke ? R.string.break_in_label_next_fifty_minutes : R.string.break_in_label_second_hour;
                headerInfoResId = isTwoStroke ? R.string.break_in_step_2_information_2stroke : R.string.break_in_step_2_information_4stroke;
                break;
            case Step3:
                headerTitleResId = isTwoStroke ? R.string.break_in_label_next_2_hours : R.string.break_in_label_eight_hour;
                headerInfoResId = isTwoStroke ? R.string.break_in_step_3_information_2stroke : R.string.break_in_step_3_information_4stroke;
                break;
            case Step4:
                headerTitleResId = R.string.break_in_label_next_7_hours;
                headerInfoResId = R.string.break_in_step_4_information_2stroke;
                break;
        }

        // The header title also becomes the screen title, which the over-limit dialog in
        // logTheTime reuses through getTitle().
        setTitle(getString(headerTitleResId));
        hourPageLabel.setText(headerTitleResId);
        hourTextInformation.setText(headerInfoResId);
        listView.addHeaderView(headerView);
    }

    /*
    / Context Menu actions
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
        int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
        int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD && group == LogTimeAdapter.GROUP_LOGS) {
            // Only rows in the log group with an index below the entry count get a delete item;
            // the row at index size() gets no menu.
            if (child != listAdapter.getEntries().size()) {
                // The menu header numbers entries from 1, so child 0 shows the label followed by
                // 1.
                menu.setHeaderTitle(getString(R.string.label_delete_entry) + (child + 1));
                // Item id 1 is the id that onContextItemSelected handles as delete.
                menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.btn_delete));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
        int group = 0;
        int child = 0;
        // For a row that is not a child, group and child both stay 0.
        if (ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
            child = ExpandableListView.getPackedPositionChild(info.packedPosition);
        }
        switch (item.getItemId()) {
            case 1:
                if (group == LogTimeAdapter.GROUP_LOGS) {
                    // Repeats the index check from onCreateContextMenu, so the row at index size()
                    // is never deleted.
                    if (listAdapter.getEntries().size() != child) {
                        BreakinEntry breakInEntry = (BreakinEntry) listAdapter.getChild(group, child);
                        deleteBreakInEntry(breakInEntry);
                    }
                }
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /*
    / Time-Picker callback
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        // Logs only when a tap armed the picker and the time passes isValidTime; the flag is then
        // cleared either way, so one tap logs at most once.
        public void onTimeSet(TimePicker view, int hour, int minute) {
            if (timeWasSelected) {
                if (isValidTime(hour, minute)) {
                    logTheTime(hour, minute);
                }
            }
            timeWasSelected = false;
        }
    };

    /**
     * Only a zero-length time is rejected: (0, 0) fails, while (0, 15) and (1, 0) pass; minutes
     * are not checked when the hour is non-zero.
     */
    public boolean isValidTime(int hourOfDay, int minute) {
        if (hourOfDay == 0) {
            /* hour is set to zero - make sure there are some minutes logged */
            if (minute <= 0) {
                return false;
            }
        }
        return true;
    }

    private void logTheTime(int hour, int minutes) {
        if (getActivity() == null) {
            return;
        }
        // Picked time in milliseconds, e.g. 1 hour 30 minutes is 3,600,000 + 1,800,000 = 5,400,000
        // ms.
        long duration = TimeUnit.HOURS.toMillis(hour) + TimeUnit.MINUTES.toMillis(minutes);
        // For an edit the new length is written into the picked entry itself and duration drops to
        // 0, so the limit check below adds nothing on top of getCurrentStepTime().
        if (timeWasModified && pickerDialog != null) {
            BreakinEntry entry = pickerDialog.getLogEntry();
            entry.setDuration(duration);
            duration = 0;
        }
        long stepTime = getCurrentStepTime();
        long newStepTime = stepTime + duration;
        // A total over the step maximum is refused with a dialog and no write is made. The message
        // gives the limit in minutes when under 60 and otherwise in whole hours, e.g. 10 gives 10
        // minutes and 120 gives 2 hours.
        if (newStepTime > TimeUnit.MINUTES.toMillis(entryType
                .getMaxTimeInMinutes(outboard))) {
            AlertDialog.Builder errorDialog = new AlertDialog.Builder(getActivity());
            errorDialog.setTitle(getTitle());
            String message = entryType.getMaxTimeInMinutes(outboard) < 60 ? String.format(
                    "This step of the break in process is not to exceed %d minutes",
                    entryType.getMaxTimeInMinutes(outboard)) : String.format(
                    "This step of the break in process is not to exceed %d hours",
                    TimeUnit.MINUTES.toHours(entryType.getMaxTimeInMinutes(outboard)));
            errorDialog.setMessage(message);
            errorDialog.setNegativeButton(android.R.string.ok, null);
            errorDialog.show();
            // A refused edit has already changed the picked entry: reloading drops that change.
            loadBreakInEntries(getActivity(), 0);
            return;
        }
        // Reaching the maximum exactly shows the success dialog; the entry is still saved below.
        if (newStepTime == TimeUnit.MINUTES.toMillis(entryType.getMaxTimeInMinutes(outboard))) {
            AlertDialog.Builder successDialog = new AlertDialog.Builder(getActivity());
            successDialog.setTitle(getString(R.string.break_in_success_dialog_title));
            successDialog.setMessage(getString(R.string.break_in_success_dialog_msg));
            successDialog.setNegativeButton(android.R.string.ok, null);
            successDialog.show();
        }
        // An edit saves the changed entry; otherwise a new entry is built for this step and
        // outboard, dated now.
        if (timeWasModified && pickerDialog != null) {
            updateBreakInEntry(pickerDialog.getLogEntry());
        } else {
            BreakinEntry entry = new BreakinEntry();
            entry.setEntryType(entryType);
            entry.setDuration(duration);
            entry.setEntryDate(System.currentTimeMillis());
            entry.setOutboardPid(outboard.getPid());
            insertBreakInEntry(entry);
        }
    }

    /**
     * Sums the cached entries in milliseconds; before the first load, or after a failed one, the
     * total is 0.
     */
    private long getCurrentStepTime() {
        long currentTime = 0;
        if (entries != null && !entries.isEmpty()) {
            for (BreakinEntry breakInEntry : entries) {
                currentTime += breakInEntry.getDuration();
            }
        }
        return currentTime;
    }

    /**
     * Each write below goes through Controller and then schedules a reload after 200 ms, so
     * entries and the adapter are read again from the database.
     */
    private void deleteBreakInEntry(BreakinEntry entry) {
        Controller.delete(getActivity(), entry);
        loadBreakInEntries(getActivity(), 200);
    }

    private void updateBreakInEntry(BreakinEntry entry) {
        Controller.update(getActivity(), entry);
        loadBreakInEntries(getActivity(), 200);
    }

    private void insertBreakInEntry(BreakinEntry entry) {
        Controller.insert(getActivity(), entry);
        loadBreakInEntries(getActivity(), 200);
    }

    /**
     * Waits delay ms on a background thread, then reads this step's entries through a read-only
     * open; if anything throws it returns an empty list.
     */
    private void loadBreakInEntries(final Context context, final long delay) {
        new AsyncTask<Void, Void, ArrayList<BreakinEntry>>() {
            protected ArrayList<BreakinEntry> doInBackground(Void... args) {
                ArrayList<BreakinEntry> breakInEntries = new ArrayList<BreakinEntry>();
                YamahaDatabase db = new YamahaDatabase(context);
                try {
                    // Short delay before querying the database.
                    Thread.sleep(delay);
                    breakInEntries = db.openReadOnly().fetchBreakinEntries(outboard.getPid(),
                            entryType);
                } catch (Exception e) {
                    // fall back to the empty list
                } finally {
                    // Closed in finally so the database is released even when the sleep or the
                    // query throws.
                    db.close();
                }
                return breakInEntries;
            }

            protected void onPostExecute(ArrayList<BreakinEntry> breakInEntries) {
                // entries is assigned only here, on the main thread, so the limit checks use the
                // list from the most recently finished load.
                entries = breakInEntries;
                listAdapter.setEntries(entries);
            }
        }.execute();
    }
}
