/*
 * Shows the four break-in steps of one outboard in an ExpandableListView whose groups stay
 * expanded. A tapped child is reported to the host activity as the matching step type. On each
 * resume it works out which steps are finished. newInstance stores the outboard in the arguments,
 * onCreate reads it back, and onAttach requires the activity to implement
 * BreakinProcedureFragmentHandler. onResume starts one background load per step; each load sums
 * the step's logged durations, marks the step complete in the adapter when the sum reaches the
 * step maximum, and shows a completion dialog once the adapter reports every step done.
 */
package com.dalratix.mobile.outboards.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.adapters.BreakInAdapter;
import com.dalratix.mobile.outboards.data.database.YamahaDatabase;
import com.dalratix.mobile.outboards.data.model.BreakinEntry;
import com.dalratix.mobile.outboards.data.model.Outboard;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BreakinProcedureFragment extends BaseFragment implements ExpandableListView.OnChildClickListener {

    /**
     * Arguments key under which newInstance stores the Outboard as a Serializable; onCreate reads
     * the same key back.
     */
    public static final String ARG_OUTBOARD = "com.dalratix.mobile.outboards.fragments.BreakinProcedureFragment.outboard";

    private BreakInAdapter listAdapter;
    private ExpandableListView listView;
    /**
     * The attached activity, cast in onAttach; it stays null before attachment, so each use in
     * onChildClick is null-checked.
     */
    private BreakinProcedureFragmentHandler handler;

    private Outboard outboard;

    /**
     * Null until the all-complete dialog is first built and never reset, so later loads on this
     * instance do not show the dialog again.
     */
    private AlertDialog.Builder completionDialog;

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {

        // Maps the tapped child's group to a step type; a group matching none of the four
        // constants does nothing, yet the click is still reported as handled.
        switch (groupPosition) {
            case BreakInAdapter.GROUP_STEP1:
                if (handler != null) {
                    handler.handleStepSelected(outboard, BreakinEntry.EntryType.Step1);
                }
                break;
            case BreakInAdapter.GROUP_STEP2:
                if (handler != null) {
                    handler.handleStepSelected(outboard, BreakinEntry.EntryType.Step2);
                }
                break;
            case BreakInAdapter.GROUP_STEP3:
                if (handler != null) {
                    handler.handleStepSelected(outboard, BreakinEntry.EntryType.Step3);
                }
                break;
            case BreakInAdapter.GROUP_STEP4:
                if (handler != null) {
                    handler.handleStepSelected(outboard, BreakinEntry.EntryType.Step4);
                }
                break;
        }
        return true;
    }

    /*
    / Callback Definition
     */
    public interface BreakinProcedureFragmentHandler {
        void handleStepSelected(Outboard outboard, BreakinEntry.EntryType entryType);
    }

    // Required empty constructor
    public BreakinProcedureFragment() {
        super();
    }

    /**
     * Use this rather than the constructor: onCreate reads the outboard from the arguments and
     * would fail on a null Bundle.
     */
    public static BreakinProcedureFragment newInstance(Outboard outboard) {
        BreakinProcedureFragment fragment = new BreakinProcedureFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_OUTBOARD, outboard);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // A host activity without the interface fails here at attach time with a message
            // naming it, rather than later on a tap.
            handler = (BreakinProcedureFragmentHandler) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BreakinProcedureFragmentHandler");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outboard = (Outboard) getArguments().getSerializable(
                ARG_OUTBOARD);

        setTitle(getString(R.string.break_in_action_bar_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_breakin_procedure, container,
                false);
        listView = (ExpandableListView) view.findViewById(R.id.list);
        initializeListView(inflater);
        return view;
    }

    private void initializeListView(LayoutInflater inflater) {
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView once an adapter is set.
        initializeListFooter(inflater);
        // The fragment can outlive its view, so an existing adapter is reused and only bound again
        // to the new list view.
        if (listAdapter == null) {
            listAdapter = new BreakInAdapter(getActivity());
        }
        listAdapter.setOutboard(outboard);
        listView.setAdapter(listAdapter);

        for (int position = 0; position < listAdapter.getGroupCount(); position++) {
            listView.expandGroup(position);
        }

        // Any collapse is undone at once, so every group stays open as expanded above.
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                listView.expandGroup(groupPosition);
            }
        });

        listView.setOnChildClickListener(this);
    }

    private void initializeListFooter(LayoutInflater inflater) {
        View footerView = inflater.inflate(R.layout.layout_breakin_footer, listView, false);
        listView.addFooterView(footerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so times logged on a step screen are counted when the user comes
        // back.
        areStepsComplete();
    }

    private void areStepsComplete() {
        BreakinEntry.EntryType[] stepTypes = new BreakinEntry.EntryType[]{
                BreakinEntry.EntryType.Step1,
                BreakinEntry.EntryType.Step2,
                BreakinEntry.EntryType.Step3,
                BreakinEntry.EntryType.Step4
        };
        // Four separate tasks run, one per step, and they can finish in any order; that is why
        // each one asks the adapter whether all steps are now complete.
        for (int i = 0; i < stepTypes.length; i++) {
            loadBreakInEntries(getActivity(), 200, stepTypes[i]);
        }
    }

    private void loadBreakInEntries(final Context context, final long delay,
                                    final BreakinEntry.EntryType entryType) {
        new AsyncTask<Void, Void, ArrayList<BreakinEntry>>() {
            protected ArrayList<BreakinEntry> doInBackground(Void... args) {
                ArrayList<BreakinEntry> breakInEntries = new ArrayList<BreakinEntry>();
                YamahaDatabase db = new YamahaDatabase(context);
                try {
                    // Short delay before querying the database.
                    Thread.sleep(delay);
                    // Queries this outboard's entries for the one step; the empty list is replaced
                    // only if the query succeeds.
                    breakInEntries = db.open().fetchBreakinEntries(outboard.getPid(), entryType);
                } catch (Exception e) {
                    // fall back to the empty list
                } finally {
                    db.close();
                }
                return breakInEntries;
            }

            protected void onPostExecute(ArrayList<BreakinEntry> breakInEntries) {
                // The task can finish after the fragment has left its activity, so a detached
                // fragment skips the update.
                if (listAdapter != null && isAdded()) {
                    // A step counts as complete when its summed duration in milliseconds reaches
                    // the maximum; e.g. a 60-minute maximum is 3,600,000 ms, so entries of 40 and
                    // 20 minutes complete it while 40 and 19 do not.
                    listAdapter.setEntryStepComplete(entryType, (getCurrentStepTime(breakInEntries) >= TimeUnit.MINUTES
                            .toMillis(entryType.getMaxTimeInMinutes(outboard))));
                    if (listAdapter.areAllStepsCompleted()) {
                        if (completionDialog != null) {
                            // Several of the four loads can see all steps complete; this check
                            // keeps the dialog to one showing.
                            return; /* dialog exists - don't create a new one */
                        }
                        completionDialog = new AlertDialog.Builder(getActivity());
                        completionDialog.setTitle(getString(R.string.break_in_success_dialog_title));
                        completionDialog.setMessage(getString(R.string.break_in_all_complete_dialog_msg));
                        completionDialog.setNegativeButton(android.R.string.ok, null);
                        completionDialog.show();
                    }
                }
            }
        }.execute();
    }

    private long getCurrentStepTime(ArrayList<BreakinEntry> breakInEntries) {
        long currentTime = 0;
        // A null or empty list, as returned after a failed query, gives 0.
        if (breakInEntries != null && !breakInEntries.isEmpty()) {
            for (BreakinEntry breakInEntry : breakInEntries) {
                currentTime += breakInEntry.getDuration();
            }
        }
        return currentTime;
    }
}
