/*
 * Opens MainSlidingMenuActivity directly into a section through an intent extra and exercises the
 * performance bulletin screens against the shared stub server. To force failures, a test points
 * the bulletins base-URL system property at a closed or silent port, and restoreServer puts it
 * back after every test. open stores the controller and activity that the helpers reuse and that
 * the save, restore and recreate steps act on. idle advances the main looper 300 ms so delayed
 * fragment changes and posted work run. RecyclerView rows are reached by scrolling and idling so
 * their holders are bound. search presses the options-menu item and waits for results or the empty
 * state.
 */
package com.dalratix.mobile.outboards.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dalratix.mobile.outboards.AppTestSupport;
import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.adapters.PerformanceBulletinFiltersAdapter;
import com.dalratix.mobile.outboards.data.database.Controller;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;
import com.dalratix.mobile.outboards.view.FilterAccordionView;
import com.dalratix.mobile.outboards.view.PerformanceDataChart;
import com.dalratix.mobile.outboards.view.Spinner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ReplacementServer;

/**
 * Performance bulletins as the user reaches them: the section's filters, the results of a search,
 * a bulletin's detail, and a bulletin saved to the home section (stubs/data/bulletins.json).
 */
@RunWith(RobolectricTestRunner.class)
public class PerformanceBulletinsTest extends AppTestSupport {

    /**
     * Kept so a test can save state, stop, destroy or recreate the activity that open started.
     */
    private ActivityController<MainSlidingMenuActivity> controller;
    private MainSlidingMenuActivity activity;

    @After
    public void restoreServer() {
        // System properties outlive a test, so without this reset a closed-port URL set by one
        // test would break the tests that follow.
        server.setSystemProperties();
    }

    private void open(int section, Bundle savedState) {
        controller = Robolectric.buildActivity(MainSlidingMenuActivity.class, new Intent(app, MainSlidingMenuActivity.class)
                .putExtra(MainSlidingMenuActivity.EXTRA_NAVIGATION_SELECTION, section));
        // Passing the bundle to setup hands it to onCreate, as when the process was killed;
        // without a bundle the activity starts fresh.
        controller = savedState == null ? controller.setup() : controller.setup(savedState);
        activity = controller.get();
        idle(); // the section is put in 250 ms after the start
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_content_view);
    }

    private static void idle() {
        // Advancing 300 ms runs everything posted within that window, which covers the 250 ms
        // delay before the section appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView binds holders only near the visible range, so scrolling and idling first
        // is what lets findViewHolderForAdapterPosition return a holder.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void pointBulletinsAtClosedPort() throws Exception {
        // Binding port 0 takes a free port, and closing the socket at the end of try leaves
        // nothing listening there, so requests to that port are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("outboards.api.bulletins.base", "http://127.0.0.1:" + socket.getLocalPort() + "/outboards/v2/");
        }
    }

    /** The error dialog's Retry, pressed once the server answers again. */
    private static void retryOnServer() {
        // The latest alert must be the error and not the progress dialog.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertFalse(error instanceof ProgressDialog);
        // The server properties are restored before the press, so the retried request reaches the
        // stub.
        server.setSystemProperties();
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private PerformanceBulletinFilterFragment filtersLoaded() throws Exception {
        final PerformanceBulletinFilterFragment filters = (PerformanceBulletinFilterFragment) shown();
        // The adapter is only set once the filter data has arrived, so its presence marks the end
        // of loading.
        waitUntil(() -> filters.recyclerView.getAdapter() != null);
        return filters;
    }

    /** Ticks check row checkRow of the accordion at filter row accordionRow, opening it first. */
    private static void tick(RecyclerView filters, int accordionRow, int checkRow) {
        FilterAccordionView accordion = (FilterAccordionView) row(filters, accordionRow).findViewById(R.id.filterAccordionView);
        RecyclerView checks = (RecyclerView) accordion.findViewById(R.id.recyclerView);
        // The header is clicked only when the checks are hidden, so an accordion that is already
        // open is left as it is.
        if (checks.getVisibility() == View.GONE) {
            accordion.findViewById(R.id.headerView).performClick();
        }
        row(checks, checkRow).performClick();
        idle();
    }

    /** Searches with the current picks and waits for the results screen's first answer. */
    private RecyclerView search() throws Exception {
        // Search stays disabled until the filters have loaded, as the failure test shows.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.search).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.search);
        idle();
        final View results = shown().getView();
        final RecyclerView list = (RecyclerView) results.findViewById(R.id.recyclerView);
        // Result lists always carry a top buffer row and a paging row, so more than two items
        // means at least one result; 9 bulletins, for example, give 11 items. With no results, the
        // empty state must show instead.
        waitUntil(() -> list.getAdapter().getItemCount() > 2 || results.findViewById(R.id.emptyState).getVisibility() == View.VISIBLE);
        return list;
    }

    /** The boat models of the result rows (between the top buffer and the paging row). */
    private static List<String> boatModels(RecyclerView results) {
        List<String> models = new ArrayList<>();
        // Skips the buffer at index 0 and the paging row at the last index, so 11 items read rows
        // 1 to 9.
        for (int i = 1; i < results.getAdapter().getItemCount() - 1; i++) {
            models.add(text(row(results, i), R.id.boatModelTextView));
        }
        return models;
    }

    @Test
    public void filtersLoadThenSearchWithThePicks() throws Exception {
        open(MainSlidingMenuActivity.NAV_ITEM_PERFORMANCE_BULLETINS, null);
        PerformanceBulletinFilterFragment filters = filtersLoaded();
        // The first dialog shown is the loading dialog, and it must be closed once the filters
        // have loaded.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertEquals(View.VISIBLE, filters.clearButton.getVisibility());

        // Rows: intro, BOATS, Boat Type, BOAT MANUFACTURER, spinner, OUTBOARD FAMILIES, Mid Range, V6, V8, Portable, footer.
        RecyclerView list = filters.recyclerView;
        assertEquals(11, list.getAdapter().getItemCount());
        assertEquals("BOAT MANUFACTURER", text(row(list, 3), R.id.textView));
        PerformanceBulletinFiltersAdapter picks = (PerformanceBulletinFiltersAdapter) list.getAdapter();
        Spinner manufacturers = (Spinner) row(list, 4).findViewById(R.id.spinner);
        assertEquals("All Manufacturers", text(manufacturers.getSelectedView(), R.id.headerTextView));
        // Position 1 is the first entry after the "All Manufacturers" default at 0.
        manufacturers.setSelection(1);
        tick(list, 2, 0);
        // Row 6 is the first outboard family's accordion, and its check 1 is the HP range asserted
        // below.
        tick(list, 6, 1);
        assertEquals("Northwind Boats", picks.getBoatManufacturer().getValue());
        assertEquals("[Bass]", picks.getBoatTypes().toString());
        assertEquals("[75-150 HP]", picks.getHpRanges().toString());

        // Clear must reset both the adapter's picks and the widgets: the spinner goes back to 0
        // and the checks are unticked.
        filters.clearButton.performClick();
        idle();
        assertNull(picks.getBoatManufacturer());
        assertTrue(picks.getBoatTypes().isEmpty() && picks.getHpRanges().isEmpty());
        // The accordion's checks are looked up again after Clear, so the test reads the rebound
        // views.
        RecyclerView boatChecks = (RecyclerView) row(list, 2).findViewById(R.id.recyclerView);
        assertFalse(((CheckBox) row(boatChecks, 0).findViewById(R.id.checkBox)).isChecked());
        assertEquals(0, ((Spinner) row(list, 4).findViewById(R.id.spinner)).getSelectedItemPosition());

        // Northwind, Bass or Pontoon, 75-150 HP.
        ((Spinner) row(list, 4).findViewById(R.id.spinner)).setSelection(1);
        tick(list, 2, 0);
        // Two boat types are ticked, and the results include a boat of each type.
        tick(list, 2, 2);
        tick(list, 6, 1);
        assertTrue(((CheckBox) row((RecyclerView) row(list, 2).findViewById(R.id.recyclerView), 2).findViewById(R.id.checkBox)).isChecked());
        RecyclerView results = search();
        assertTrue(shown() instanceof PerformanceBulletinsSearchResultsFragment);
        assertEquals("[NW 190 Bass, NW 24 Pontoon]", boatModels(results).toString());
    }

    @Test
    public void filtersRetryAfterAServerFailureAndSurviveARestore() throws Exception {
        // With the port closed, the first filter load fails and shows the error alert.
        pointBulletinsAtClosedPort();
        open(MainSlidingMenuActivity.NAV_ITEM_PERFORMANCE_BULLETINS, null);
        PerformanceBulletinFilterFragment filters = (PerformanceBulletinFilterFragment) shown();
        // Waits until the loading dialog has given way to the error alert.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // With no adapter and Search disabled, nothing can be searched until a load succeeds.
        assertNull(filters.recyclerView.getAdapter());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.search).isEnabled());
        retryOnServer();
        // Retry shows the loading dialog again before the data arrives.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        filtersLoaded();

        // The activity comes back from its saved state (the process was gone): the filters are
        // kept, and Clear and Search work on them.
        Bundle state = new Bundle();
        // State is saved, then the activity is paused and stopped, as when it goes to the
        // background; destroying it afterwards stands for the process ending.
        controller.saveInstanceState(state).pause().stop();
        assertNull(filters.dorrozaService); // unbound while stopped
        controller.destroy();
        open(MainSlidingMenuActivity.NAV_ITEM_PERFORMANCE_BULLETINS, state);
        filters = (PerformanceBulletinFilterFragment) shown();
        // Checked straight after open with no waitUntil, so the filters must come back from the
        // saved state without waiting on the network.
        assertEquals(11, filters.recyclerView.getAdapter().getItemCount());
        ((Spinner) row(filters.recyclerView, 4).findViewById(R.id.spinner)).setSelection(3); // Osprey Craft
        // Clear and a fresh pick must both work on the restored adapter.
        filters.clearButton.performClick();
        ((Spinner) row(filters.recyclerView, 4).findViewById(R.id.spinner)).setSelection(3);
        tick(filters.recyclerView, 2, 0); // Bass: Osprey Craft has none
        RecyclerView results = search();
        assertEquals(View.VISIBLE, shown().getView().findViewById(R.id.emptyState).getVisibility());
        // Even with no matches, the list keeps its buffer and paging rows, which gives 2 items.
        assertEquals(2, results.getAdapter().getItemCount());
    }

    @Test
    public void rotatingWhileFiltersLoadClosesTheLoadingDialogAndLoadsAgain() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) { // takes the request, never answers
            System.setProperty("outboards.api.bulletins.base", "http://127.0.0.1:" + silent.getLocalPort() + "/outboards/v2/");
            open(MainSlidingMenuActivity.NAV_ITEM_PERFORMANCE_BULLETINS, null);
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            Dialog loading = ShadowDialog.getLatestDialog();
            // Recreating destroys and rebuilds the activity as a rotation does. The old loading
            // dialog must be closed, and the new instance must show its own dialog.
            controller.recreate();
            idle();
            assertFalse(loading.isShowing());
            // The socket closes when the try ends, so the stalled request leaves nothing open
            // behind it.
            waitUntil(() -> ShadowDialog.getLatestDialog() != loading && ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** The section's filters, searched with no picks: every bulletin. */
    private RecyclerView searchAll() throws Exception {
        open(MainSlidingMenuActivity.NAV_ITEM_PERFORMANCE_BULLETINS, null);
        filtersLoaded();
        return search();
    }

    @Test
    public void resultsOpenSaveAndEmailABulletin() throws Exception {
        RecyclerView results = searchAll();
        // The 9 stub bulletins plus the buffer and paging rows.
        assertEquals(9 + 2, results.getAdapter().getItemCount());
        View twin = row(results, 4);
        assertEquals("SP 32 Offshore", text(twin, R.id.boatModelTextView));
        assertTrue(text(twin, R.id.engineModelTextView).contains("Twin OB300"));
        assertTrue(text(twin, R.id.configurationTextView).contains("Twin"));
        assertEquals("Power matched: Yes", text(twin, R.id.powerMatchedTextView)); // manufacturer type 2
        assertEquals("Power matched: No", text(row(results, 5), R.id.powerMatchedTextView)); // type 0
        // The paging row's spinner is hidden because there is no further page.
        assertEquals(View.GONE, row(results, 10).findViewById(R.id.progressBar).getVisibility());

        assertTrue(twin.performLongClick()); // consumed, so its release selects nothing
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shown() instanceof PerformanceBulletinsSearchResultsFragment);
        // The popup's listener is called directly with the bookmark item, which stores the
        // bulletin.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.bookmark));
        assertEquals("Twin OB300" + activity.getString(R.string.lbl_saved_to_db), ShadowToast.getTextOfLatestToast());
        // The bulletin is saved under its own bulletin number.
        assertEquals("PB-0104", Controller.fetchPerformanceBulletins(app).get(0).getYpbNumber());

        row(results, 4).performLongClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.email));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Twin OB300", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The email text carries the bulletin's PDF link, and the subject is its motor name.
        assertEquals("https://example.com/bulletins/PB-0104.pdf", email.getStringExtra(Intent.EXTRA_TEXT));

        row(results, 5).performClick(); // PB-0105, with a time to plane
        idle();
        assertTrue(shown() instanceof PerformanceBulletinDetailFragment);
        RecyclerView detail = (RecyclerView) shown().getView().findViewById(R.id.recyclerView);
        // The graph row is seventh from the end of the detail's rows.
        View graph = row(detail, detail.getAdapter().getItemCount() - 7);
        // This bulletin has a time to plane, so a second line follows the 0-30 time; PB-0104 below
        // has only one line.
        assertEquals("0-30 MPH: 3.7 seconds\nTime to plane: 2.8 seconds", text(graph, R.id.secondsToPlaneTextView));
    }

    @Test
    public void detailShowsTheBulletinItsChartAndShares() throws Exception {
        RecyclerView results = searchAll();
        row(results, 4).performClick(); // PB-0104, SP 32 Offshore
        idle();
        final RecyclerView detail = (RecyclerView) shown().getView().findViewById(R.id.recyclerView);
        // Rows with two mounting rows and 11 entries: images 1, 3, 46; summary 2; boat specs 5-10;
        // motor 12-16; mounting 18-19; propellers 21-24; test conditions 26-29; performance
        // header 30, labels 31, entries 32-42; chart 43; comments 45; notice 48.
        assertEquals(50, detail.getAdapter().getItemCount());
        for (final int image : new int[] {1, 3, 46}) {
            // Images load asynchronously, so the test waits on each image.
            waitUntil(() -> ((ImageView) row(detail, image).findViewById(R.id.imageView)).getDrawable() != null);
        }
        View summary = row(detail, 2);
        // Three fields are joined with " | " so one assertion checks them all.
        assertEquals("Engine: Twin OB300 | Twin | 15-Jun-2019", text(summary, R.id.engineModelTextView) + " | "
                + text(summary, R.id.configurationTextView) + " | " + text(summary, R.id.testDateTextView));
        assertEquals("Length 32 ft 0 in", text(row(detail, 5), R.id.labelTextView) + " " + text(row(detail, 5), R.id.dataTextView));
        assertEquals("Vent Plate Height 2.2 in above keel", text(row(detail, 19), R.id.labelTextView) + " " + text(row(detail, 19), R.id.dataTextView));
        assertEquals("Diameter x Pitch 14.5 x 20", text(row(detail, 22), R.id.labelTextView) + " " + text(row(detail, 22), R.id.dataTextView));
        int[] columns = {R.id.rpmTextView, R.id.mphTextView, R.id.gphTextView, R.id.mpgTextView};
        StringBuilder table = new StringBuilder();
        // Position 31 is the label row, 32 the first entry and 42 the last of the eleven.
        for (int position : new int[] {31, 32, 42}) {
            for (int column : columns) {
                table.append(text(row(detail, position), column)).append(' ');
            }
        }
        assertEquals("RPM MPH GPH MPG 1000 7.3 1.1 6.64 6000 78 57.8 1.35 ", table.toString());

        View graph = row(detail, 43);
        assertEquals("0-30 MPH: 3.9 seconds", text(graph, R.id.secondsToPlaneTextView));
        PerformanceDataChart chart = (PerformanceDataChart) graph.findViewById(R.id.chart);
        // There are three sets, each with one point per performance entry, labelled GPH, MPH and
        // MPG in that order.
        assertEquals(3, chart.getData().getDataSetCount());
        for (int set = 0; set < 3; set++) {
            assertEquals(11, chart.getData().getDataSetByIndex(set).getEntryCount());
            assertEquals(new String[] {"GPH", "MPH", "MPG"}[set], chart.getData().getDataSetByIndex(set).getLabel());
        }

        String comments = text(row(detail, 45), R.id.textView);
        // The full comment text is the assertion message, so a failure shows what was actually
        // rendered.
        assertTrue(comments, comments.startsWith("Tested with a light load and half fuel.\n\nBulletin PB-0104\n\nSandpiper Marine"));
        assertTrue(comments, comments.contains("(941) 555-0102"));

        // The share item in the options menu starts a chooser whose title names the motor.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share Twin OB300", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain Twin OB300 https://example.com/bulletins/PB-0104.pdf", share.getAction() + " "
                + share.getType() + " " + share.getStringExtra(Intent.EXTRA_SUBJECT) + " " + share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void savedBulletinOpensFromTheHomeSectionByItsNumber() throws Exception {
        PerformanceBulletin saved = new PerformanceBulletin();
        // Only the number and motor name are stored, so the detail screen fetches the rest by
        // number. The closed port makes that first fetch fail.
        saved.setYpbNumber("PB-0107");
        saved.setMotorName("Triple OB350");
        assertTrue(Controller.insert(app, saved));
        pointBulletinsAtClosedPort();
        open(MainSlidingMenuActivity.NAV_ITEM_MY_YAMAHA, null);
        final ExpandableListView home = (ExpandableListView) shown().getView().findViewById(R.id.listView);
        // With no outboards there are no schedules, so the three groups are outboards, dealers and
        // bulletins, and the bulletin is child 0 of group 2.
        waitUntil(() -> home.getExpandableListAdapter().getGroupCount() == 3);
        int flat = home.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        home.performItemClick(home.getAdapter().getView(flat, null, home), flat, 0);
        idle();
        assertTrue(shown() instanceof PerformanceBulletinDetailFragment);
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // The retry reaches the stub, which supplies the boat model that the local record lacks.
        retryOnServer();
        final RecyclerView detail = (RecyclerView) shown().getView().findViewById(R.id.recyclerView);
        waitUntil(() -> detail.getAdapter() != null);
        assertEquals("TH 36 Center Console", text(row(detail, 2), R.id.boatModelTextView));
        // Share is enabled once the detail has loaded.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.share).isEnabled());
    }

    @Test
    public void nextPageLoadsAtTheEndOfTheListAndStaysAfterBack() throws Exception {
        // 150 bulletins: two pages of 100.
        File data = Files.createTempDirectory("bulletins").toFile();
        // The stub data is copied into a temporary directory, so the changes below leave the
        // shared files untouched.
        for (File f : new File("stubs/data").listFiles()) {
            Files.copy(f.toPath(), new File(data, f.getName()).toPath());
        }
        String text = new String(Files.readAllBytes(new File(data, "bulletins.json").toPath()), StandardCharsets.UTF_8);
        // Parsing starts at the first brace, so any text before the JSON object is skipped.
        JSONObject bulletins = new JSONObject(text.substring(text.indexOf('{')));
        JSONArray many = new JSONArray();
        for (int i = 0; i < 150; i++) {
            // Each bulletin is one of the nine originals, chosen by i % 9. The toString round trip
            // makes a separate object, so renumbering one copy leaves the others unchanged.
            JSONObject b = new JSONObject(bulletins.getJSONArray("bulletins").getJSONObject(i % 9).toString());
            many.put(b.put("ypbnumber", "PB-" + i).put("boatmodel", "Boat " + i));
        }
        Files.write(new File(data, "bulletins.json").toPath(), bulletins.put("bulletins", many).toString().getBytes(StandardCharsets.UTF_8));
        // Port 0 takes a free port, and setSystemProperties points the app at this server;
        // restoreServer points it back after the test.
        ReplacementServer big = ReplacementServer.start(0, data);
        big.setSystemProperties();
        try {
            final RecyclerView results = searchAll();
            // The first page holds 100 bulletins plus the buffer and paging rows.
            assertEquals(100 + 2, results.getAdapter().getItemCount());
            assertEquals("Boat 99", text(row(results, 100), R.id.boatModelTextView));
            results.scrollToPosition(101); // the paging row: the next page is asked for
            // Waits until the rest has arrived: 150 bulletins plus the two extra rows.
            waitUntil(() -> results.getAdapter().getItemCount() == 150 + 2);
            assertEquals("Boat 149", text(row(results, 150), R.id.boatModelTextView));
            // The paging row's spinner is hidden once the last page is in.
            assertEquals(View.GONE, row(results, 151).findViewById(R.id.progressBar).getVisibility());

            // Opening a detail and pressing back must return to the same 150 rows, not a reload of
            // the first page.
            row(results, 1).performClick();
            idle();
            activity.onBackPressed();
            idle();
            RecyclerView back = (RecyclerView) shown().getView().findViewById(R.id.recyclerView);
            assertEquals(150 + 2, back.getAdapter().getItemCount());
            assertEquals("Boat 0", text(row(back, 1), R.id.boatModelTextView));

            activity = controller.recreate().get(); // turned: every page stays too
            idle();
            RecyclerView turned = (RecyclerView) shown().getView().findViewById(R.id.recyclerView);
            assertEquals(150 + 2, turned.getAdapter().getItemCount());
            assertEquals("Boat 0", text(row(turned, 1), R.id.boatModelTextView));
        } finally {
            // The server is stopped in finally, so it stops even when an assertion fails.
            big.stop();
        }
    }
}
