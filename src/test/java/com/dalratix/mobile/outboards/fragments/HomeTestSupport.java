/*
 * Drives the home section through Robolectric for the home and outboard-detail tests. openHome
 * starts the main menu, clicks its button, builds the sliding-menu activity from the intent that
 * click started, and stores it in activity, which every other helper reads. shown, list, count,
 * child and at look up whatever fragment is in the content container when they are called, so they
 * only work after openHome and pick up the new screen after each navigation. row, text, tap and
 * longPress act through the list's adapter and views as a user would, and outboard builds a fully
 * filled model for seeding the database.
 */
package com.dalratix.mobile.outboards.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dalratix.mobile.outboards.AppTestSupport;
import com.dalratix.mobile.outboards.MainMenuActivity;
import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.Boat;
import com.dalratix.mobile.outboards.data.model.Outboard;

import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home section as the main menu opens it, and the list gestures its screens answer. */
public abstract class HomeTestSupport extends AppTestSupport {
    /**
     * Milliseconds in one day. Starting from a long keeps the arithmetic safe: 1000 * DAY is
     * 86,400,000,000, far past the int range.
     */
    protected static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Set only by openHome and null until then, so every helper that reads it needs openHome to
     * run first.
     */
    protected MainSlidingMenuActivity activity;

    protected void openHome() throws Exception {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        menu.findViewById(R.id.btn_my_yamaha).performClick();
        // The activity is built from the exact intent the menu click started, so it gets the
        // extras a real click supplies; setup() takes it through create, start and resume.
        activity = Robolectric.buildActivity(MainSlidingMenuActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // The first group must be expanded before count(0) and at(0, …) are used, because only an
        // expanded group's children have flat positions.
        waitUntil(() -> shown() instanceof MyYamahaFragment && ((ExpandableListView) list()).isGroupExpanded(0));
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_content_view);
    }

    /** The shown screen's list (R.id.listView or, on the break-in overview, R.id.list). */
    protected <T extends AbsListView> T list() {
        // Most screens use R.id.listView, and the lookup falls back to R.id.list when that id is
        // absent. The cast is unchecked, so a caller that asks for the wrong list type only fails
        // where the result is used.
        View list = shown().getView().findViewById(R.id.listView);
        return (T) (list != null ? list : shown().getView().findViewById(R.id.list));
    }

    protected int count(int group) {
        // Counts through the adapter, so rows that are not laid out are counted too. The cast
        // means the shown list must be expandable.
        return ((ExpandableListView) list()).getExpandableListAdapter().getChildrenCount(group);
    }

    protected Object child(int group, int child) {
        return ((ExpandableListView) list()).getExpandableListAdapter().getChild(group, child);
    }

    /** The absolute list position of a child row. */
    protected int at(int group, int child) {
        // The flat index counts group headers and the children of expanded groups. For example,
        // with group 0 expanded and holding two children, the positions run header 0, children
        // 1-2, then group 1's header at 3, so child 0 of an expanded group 1 is at 4.
        return ((ExpandableListView) list()).getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
    }

    /** A row as the list's adapter draws it. */
    protected View row(int position) {
        AbsListView list = list();
        // A null convertView makes the adapter inflate a fresh row, so the returned view reflects
        // the adapter's data and not the row on screen.
        return list.getAdapter().getView(position, null, list);
    }

    protected String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    protected void tap(int position) {
        AbsListView list = list();
        // The list's item-click listener gets the same position and id a real tap would give, even
        // when the row is not laid out.
        list.performItemClick(row(position), position, list.getItemIdAtPosition(position));
    }

    /** Long-presses the row and picks the context menu's item. */
    protected void longPress(int position, String item) {
        AbsListView list = list();
        // Scrolling to the row and idling the looper lets layout run, so getChildAt, which is
        // indexed from the first visible position, finds the row's real view.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick());
        // The context menu is expected to be an AlertDialog. Each entry whose label equals item is
        // clicked, and nothing is clicked if no label matches.
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            if (item.equals(menu.getListView().getAdapter().getItem(i).toString()))
                shadowOf(menu.getListView()).performItemClick(i);
    }

    protected String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * The factory warranty covers the 1000 days that end at warrantyEnd, and both YES dates are
     * the epoch. All outboards share the same dealer id, boat line and hull, and the nickname is
     * model + " boat", so "OB150" is listed as "OB150 boat".
     */
    protected static Outboard outboard(String pid, String model, String breakInId, long warrantyEnd) {
        Outboard outboard = new Outboard();
        outboard.setPid(pid);
        outboard.setModel(model);
        outboard.setNickname(model + " boat");
        outboard.setFactoryWarrantyStart(new Date(warrantyEnd - 1000 * DAY));
        outboard.setFactoryWarrantyExp(new Date(warrantyEnd));
        outboard.setYesStartDate(new Date(0));
        outboard.setYesEndDate(new Date(0));
        outboard.setDealerDorrozaId(1005);
        outboard.setDealerDisplayName("Erie Shores Marine");
        Boat boat = new Boat();
        boat.setBoatLine("Northwind Boats");
        boat.setHullId("NWB1");
        boat.setBreakInId(breakInId);
        outboard.setBoat(boat);
        return outboard;
    }
}
