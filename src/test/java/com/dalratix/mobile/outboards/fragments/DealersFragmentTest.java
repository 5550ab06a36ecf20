/*
 * Exercises the dealer finder map and list. openDealers can seed a last known network location,
 * opens the activity at the Dealers section, and waits until the fragment's map and service fields
 * exist. Markers and list rows are compared as name lists, and are sorted where order is not under
 * test. The tests cover searches when the camera comes to rest, the view with no position,
 * submitted searches by ZIP, state or keyword through the PostalGeocoder shadow, live filtering
 * while typing, the map-type menu, failure handling, and opening details. Both the API system
 * properties and the shadow's static answer are shared across tests, so the After method resets
 * them.
 */
package com.dalratix.mobile.outboards.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.dalratix.mobile.outboards.AppTestSupport;
import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.database.Controller;
import com.dalratix.mobile.outboards.data.model.Dealer;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The dealer finder, opened from the main menu's Dealers section, on the replacement server's dealers. */
@RunWith(RobolectricTestRunner.class)
public class DealersFragmentTest extends AppTestSupport {

    /** The platform geocoder's part: answers a name with the point set here, or nothing. */
    @Implements(Geocoder.class)
    public static class PostalGeocoder {
        /**
         * Static, so the test sets it before submitting a query and every geocoder instance sees
         * it. The After method clears it.
         */
        static LatLng answer;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // With no answer set, it reports that no place matched.
            if (answer == null)
                return Collections.emptyList();
            // Only latitude and longitude are filled in; nothing else in the address is set.
            Address address = new Address(Locale.US);
            address.setLatitude(answer.latitude);
            address.setLongitude(answer.longitude);
            return Collections.singletonList(address);
        }
    }

    static final LatLng DETROIT = new LatLng(42.33, -83.05);
    /**
     * The dealers expected once the camera rests on DETROIT at zoom 8.
     */
    static final List<String> NEAR_DETROIT = Arrays.asList("Harbor Point Marine", "Lakeshore Outboard Service",
            "Saginaw Bay Boats", "Erie Shores Marine", "Cuyahoga Marine Supply");

    MainSlidingMenuActivity activity;
    DealersFragment fragment;

    @After
    public void pointBackAtServer() {
        // Puts the API properties back, because the failure test points one of them at an
        // unreachable address.
        server.setSystemProperties();
        PostalGeocoder.answer = null;
    }

    /** The Dealers section as the main menu opens it, the user's last known position at here (or none). */
    void openDealers(LatLng here) throws Exception {
        // Only when a position is given. Without one, no last known location is set, and the
        // camera opens on the whole country.
        if (here != null) {
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(here.latitude);
            fix.setLongitude(here.longitude);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        }
        activity = Robolectric.buildActivity(MainSlidingMenuActivity.class, new Intent().putExtra(
                MainSlidingMenuActivity.EXTRA_NAVIGATION_SELECTION, MainSlidingMenuActivity.NAV_ITEM_DEALERS)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        fragment = (DealersFragment) current();
        // The map and the service are set up asynchronously, and the tests reach into both
        // directly.
        waitUntil(() -> fragment.map != null && fragment.dorrozaService != null);
    }

    Object current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_content_view);
    }

    List<String> markerTitles() {
        List<String> titles = new ArrayList<>();
        for (Marker m : fragment.map.getMarkers())
            titles.add(m.getTitle());
        // Sorted, so only the set of names is compared, not the map's order. Any dealer shown
        // twice would still break equality with the expected list.
        Collections.sort(titles);
        return titles;
    }

    ListView listView() {
        return (ListView) fragment.getView().findViewById(R.id.listView);
    }

    /** The dealer names the list shows, in its order. */
    List<String> listed() {
        List<String> names = new ArrayList<>();
        ListView list = listView();
        // Starts after the header rows, because the adapter's indices count them.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
            names.add(((Dealer) list.getAdapter().getItem(i)).getName());
        return names;
    }

    static List<String> sorted(List<String> names) {
        List<String> copy = new ArrayList<>(names);
        Collections.sort(copy);
        return copy;
    }

    void waitForMarkers(List<String> names) throws Exception {
        waitUntil(() -> markerTitles().equals(sorted(names)));
    }

    MenuItem searchItem() {
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        // Expands the search action view so the SearchView can take queries; collapsing it later
        // restores the full list.
        item.expandActionView();
        return item;
    }

    void assertCamera(LatLng target, float zoom) {
        CameraPosition camera = fragment.map.getCameraPosition();
        assertEquals(target.latitude, camera.target.latitude, 1e-6);
        assertEquals(target.longitude, camera.target.longitude, 1e-6);
        // Zoom is compared exactly, with no tolerance.
        assertEquals(zoom, camera.zoom, 0);
    }

    @Test
    public void cameraAtRestSearchesAroundItsTargetAndMovingAddsOnlyNewDealers() throws Exception {
        openDealers(DETROIT);
        assertCamera(DETROIT, 8);
        waitForMarkers(NEAR_DETROIT);
        assertEquals(sorted(NEAR_DETROIT), sorted(listed()));

        // Between Sandusky and Columbus: Erie Shores and Cuyahoga are held already, Buckeye Lake is new.
        fragment.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.7, -82.85), 8));
        List<String> all = new ArrayList<>(NEAR_DETROIT);
        all.add("Buckeye Lake Boat Works");
        waitForMarkers(all);
        assertEquals(sorted(all), sorted(listed()));
    }

    @Test
    public void withoutPositionTheCameraShowsTheWholeCountry() throws Exception {
        openDealers(null);
        // With no position, the camera is at zoom 3 and no dealers are loaded.
        assertCamera(new LatLng(39.8283, -98.5795), 3);
        assertTrue(markerTitles().isEmpty());
    }

    @Test
    @Config(shadows = PostalGeocoder.class)
    public void submittedSearchIsByStateZipOrKeyword() throws Exception {
        openDealers(null);
        SearchView search = (SearchView) searchItem().getActionView();

        // A ZIP the geocoder places: the server's postal search, the camera on the point.
        PostalGeocoder.answer = new LatLng(41.6528, -83.5379);
        search.setQuery("43604", true);
        waitUntil(() -> markerTitles().containsAll(Arrays.asList("Erie Shores Marine", "Harbor Point Marine")));
        waitUntil(() -> fragment.map.getCameraPosition().zoom == 9);
        assertCamera(PostalGeocoder.answer, 9);

        // A ZIP+4 the geocoder cannot place: the postal search still answers, the camera stays.
        PostalGeocoder.answer = null;
        // This ZIP+4 cannot be placed, but the postal search still finds Lone Star Marine, and the
        // camera stays where the previous search left it.
        search.setQuery("77002-0001", true);
        waitUntil(() -> markerTitles().contains("Lone Star Marine"));
        assertCamera(new LatLng(41.6528, -83.5379), 9);

        // A state by name or abbreviation: all its dealers, the camera on the state.
        search.setQuery("Florida", true);
        waitForMarkers(Arrays.asList("Biscayne Outboard Center", "Gulf Coast Marine", "Keys Boat and Motor", "Panhandle Marine"));
        assertCamera(new LatLng(27.766279, -81.686783), 6);
        // A lowercase abbreviation matches just as a full state name does.
        search.setQuery("tx", true);
        waitForMarkers(Arrays.asList("Hill Country Boats", "Lone Star Marine"));
        assertCamera(new LatLng(31.054487, -97.563461), 6);

        // Anything else is a name keyword.
        search.setQuery("Traverse", true);
        waitUntil(() -> markerTitles().contains("Grand Traverse Marine"));

        // A keyword search leaves the camera alone, so the next move searches again.
        fragment.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.96, -83.0), 8));
        waitUntil(() -> markerTitles().contains("Buckeye Lake Boat Works"));

        // A query that finds nothing shows an alert built from the dealer_search_failed_format
        // string.
        search.setQuery("Nowhere", true);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.dealer_search_failed_format, "Nowhere"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void typingFiltersHeldDealersAndCollapsingShowsThemAll() throws Exception {
        openDealers(DETROIT);
        waitForMarkers(NEAR_DETROIT);
        MenuItem item = searchItem();
        SearchView search = (SearchView) item.getActionView();

        // Passing false only types the text without submitting it. The held dealers are filtered,
        // and the markers always match the filtered list.
        search.setQuery("oh", false);
        assertEquals(sorted(Arrays.asList("Erie Shores Marine", "Cuyahoga Marine Supply")), sorted(listed()));
        assertEquals(sorted(listed()), markerTitles());
        search.setQuery("Michigan", false);
        assertEquals(sorted(Arrays.asList("Harbor Point Marine", "Lakeshore Outboard Service", "Saginaw Bay Boats")), sorted(listed()));
        // A ZIP keeps all five dealers but puts Lakeshore Outboard Service first.
        search.setQuery("48060", false);
        assertEquals(5, listed().size());
        assertEquals("Lakeshore Outboard Service", listed().get(0));
        // Matching ignores case: "LAKE" leaves only Lakeshore.
        search.setQuery("LAKE", false);
        assertEquals(Arrays.asList("Lakeshore Outboard Service"), listed());
        assertEquals(listed(), markerTitles());
        search.setQuery("l", false);
        assertEquals(sorted(NEAR_DETROIT), sorted(listed()));

        search.setQuery("sag", false);
        // Collapsing the search view drops the "sag" filter and brings every held dealer back, on
        // both the list and the map.
        item.collapseActionView();
        assertEquals(sorted(NEAR_DETROIT), sorted(listed()));
        assertEquals(sorted(NEAR_DETROIT), markerTitles());
    }

    @Test
    public void menuSwitchesMapTypesAndList() throws Exception {
        openDealers(DETROIT);
        View list = fragment.getView().findViewById(R.id.listLayout);
        // Pairs of menu id and expected map type. -1 marks the list toggle, which shows the list
        // and keeps the map type; choosing any map type hides the list again.
        int[][] steps = {{R.id.mapHybrid, GoogleMap.MAP_TYPE_HYBRID}, {R.id.list, -1},
                {R.id.mapSatellite, GoogleMap.MAP_TYPE_SATELLITE}, {R.id.list, -1}, {R.id.mapNormal, GoogleMap.MAP_TYPE_NORMAL}};
        for (int[] step : steps) {
            int typeBefore = fragment.map.getMapType();
            assertTrue(shadowOf(activity).clickMenuItem(step[0]));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(step[1] < 0 ? View.VISIBLE : View.INVISIBLE, list.getVisibility());
            assertEquals(step[1] < 0 ? typeBefore : step[1], fragment.map.getMapType());
        }
    }

    @Test
    public void failedSearchOffersRetryOverTheListAndToastsOverTheMap() throws Exception {
        openDealers(null);
        SearchView search = (SearchView) searchItem().getActionView();
        // Points the API at a local address where the request fails.
        System.setProperty("dorroza.api.base", "http://127.0.0.1:9/api/");

        search.setQuery("Ohio", true);
        // When the map is showing, a failed search only raises a toast, with no dialog.
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.dealer_load_error_message), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // When the list is showing, the same failure raises a dialog. The server is restored
        // before its negative button is pressed, and that button runs the search again.
        shadowOf(activity).clickMenuItem(R.id.list);
        search.setQuery("Ohio", true);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        server.setSystemProperties();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForMarkers(Arrays.asList("Buckeye Lake Boat Works", "Cuyahoga Marine Supply", "Erie Shores Marine"));
    }

    @Test
    public void infoWindowAndListRowOpenDetailsSavingTheDealer() throws Exception {
        openDealers(DETROIT);
        waitForMarkers(NEAR_DETROIT);
        Marker erie = null;
        for (Marker m : fragment.map.getMarkers())
            if (m.getTitle().equals("Erie Shores Marine"))
                erie = m;

        // The info window shows the name in text1 and the position, to three decimals, in text3.
        // Clicking it opens the details and saves the dealer.
        View window = fragment.map.getInfoWindowView(erie);
        assertEquals("Erie Shores Marine", ((TextView) window.findViewById(R.id.text1)).getText().toString());
        assertEquals("41.449, -82.708", ((TextView) window.findViewById(R.id.text3)).getText().toString());
        fragment.map.clickInfoWindow(erie);
        assertDetailsOpenedAndSaved(1005, "Erie Shores Marine");

        // Back on the finder, its rebuilt map shows the dealers held.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (DealersFragment) current();
        waitForMarkers(NEAR_DETROIT);
        ListView list = listView();
        list.performItemClick(null, 0, 0); // the spacing header opens nothing
        assertTrue(current() instanceof DealersFragment);
        // The row position includes the header count, because listed() left the headers out.
        int row = list.getHeaderViewsCount() + listed().indexOf("Saginaw Bay Boats");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertDetailsOpenedAndSaved(1003, "Saginaw Bay Boats");
    }

    void assertDetailsOpenedAndSaved(int id, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        DealerDetailsFragment details = (DealerDetailsFragment) current();
        // The details screen received the dealer's id as an argument, and the dealer was saved
        // with a real position, checked as a non-zero latitude.
        assertEquals(id, details.getArguments().getInt(DealerDetailsFragment.ARG_DEALER_ID));
        Dealer saved = Controller.fetchDealer(app, id, name);
        assertEquals(name, saved.getName());
        assertTrue(saved.getLatitude() != 0);
    }
}
