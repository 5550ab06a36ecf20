/*
 * Keeps a growing set of dealers, keyed by dealer id, and shows them both as map markers and as
 * list rows, with one of the two layouts in front. Each time the camera comes to rest, a distance
 * search is scheduled around the map centre. A submitted query schedules a state, postal or
 * keyword search and may move the camera; a one-shot flag stops that move from starting a distance
 * search of its own. Responses are parsed on a background thread, and only ids not yet held are
 * added. Typing filters what is shown without changing the held set, and the held dealers survive
 * through the saved instance state.
 */
package com.dalratix.mobile.outboards.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.inject.Inject;
import com.dorroza.mobile.API.LocationSearchMethod;
import com.dorroza.mobile.data.ServiceResponse;
import com.dorroza.mobile.services.DorrozaAPIService;
import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.adapters.LocationAdapter;
import com.dalratix.mobile.outboards.adapters.MapInfoAdapter;
import com.dalratix.mobile.outboards.data.database.Controller;
import com.dalratix.mobile.outboards.data.model.Dealer;
import com.dalratix.mobile.outboards.util.AlertDialogUtil;
import com.dalratix.mobile.outboards.util.DealersFilter;
import com.dalratix.mobile.outboards.util.GeocodeUtil;
import com.dalratix.mobile.outboards.util.Keyboard;
import com.dalratix.mobile.outboards.util.ListViewUtils;
import com.dalratix.mobile.outboards.util.State;
import com.dalratix.mobile.outboards.util.StateUtils;
import com.dalratix.mobile.outboards.util.async.BundleUtil;
import com.dalratix.mobile.outboards.util.async.ManagedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;
import roboguice.util.SafeAsyncTask;

/**
 * Shows dealers on a map and in a list, and lets the user search for them.
 */
public class DealersFragment extends BaseMapFragment implements GoogleMap.OnCameraIdleListener, GoogleMap.OnInfoWindowClickListener, AdapterView.OnItemClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores dealerMap and restoreDealerMap reads it
     * back.
     */
    private static final String DEALERS_KEY = "dealers";

    /**
     * Every dealer received so far, keyed by the "id" field of the JSON. It is the source that
     * filter selects from and the set used to skip duplicates.
     */
    @Inject private HashMap<Integer, Dealer> dealerMap;
    /**
     * Maps each Marker's id string to its dealer. It is rebuilt with the markers and read by the
     * info window adapter and by onInfoWindowClick.
     */
    @Inject private HashMap<String, Dealer> markerMap;
    @Inject private ArrayList<Marker> markers;
    @Inject private MapInfoAdapter mapAdapter;
    @Inject private LocationAdapter listAdapter;

    @InjectView(R.id.mapContainer) private ViewGroup mapContainer;
    @InjectView(R.id.listLayout) private ViewGroup listContainer;
    @InjectView(R.id.listView) private ListView listView;

    /**
     * Last known location, used to compute each parsed dealer's distance; it may be null.
     */
    private Location currentLocation;
    private ProgressDialog progressDialog;
    /**
     * Distance passed to every camera-idle search.
     */
    private static final int DEFAULT_SEARCH_DISTANCE = 100;
    private boolean suspendAutoSearch = false;
    /**
     * Remembers the layout in front so that onResume can show the same one again.
     */
    private boolean showingMap = true;
    /**
     * Last filter text after trimming. A non-empty value makes onCameraIdle clear the search box.
     */
    private String searchValue = "";
    /**
     * Set only in onCreateOptionsMenu, so it stays null until the menu has been built.
     */
    private SearchView searchView;


    @Override
    public void onLocationSet(Location location) {
        // Stored before the camera moves, so dealers parsed after this use the new location for
        // their distance.
        this.currentLocation = location;

        if (location == null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.8283, -98.5795), 3));  // Center of the Continental US
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()), 8));  // City level
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved dealers are read before the superclass handles the bundle, so dealerMap holds
        // them when addDealers runs below.
        restoreDealerMap(savedInstanceState);

        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.label_dealers));
        setHasOptionsMenu(true);

        setServiceResponseFilterClass(LocationSearchMethod.class);
        currentLocation = getLocation();

        // Draws and lists the restored dealers. An empty map adds nothing.
        addDealers(dealerMap);
    }

    private void restoreDealerMap(Bundle savedInstanceState) {

        // With no saved state, or no entry under DEALERS_KEY, this is null and an empty map is
        // used instead.
        HashMap<Integer, Dealer> restoredMap = (HashMap<Integer, Dealer>) BundleUtil.getAndRemoveSerializable(savedInstanceState, DEALERS_KEY);

        dealerMap = (restoredMap == null)? new HashMap<Integer, Dealer>() : restoredMap;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);

        configureMap(map);
        // Each rebuilt view brings a new map (and an empty search box): the held dealers are drawn
        // again.
        filter("");
    }

    protected void configureMap(GoogleMap map) {
        if (map != null) {
            map.setOnInfoWindowClickListener(this);
            map.setOnCameraIdleListener(this);
            map.setInfoWindowAdapter(mapAdapter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dealers, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The map view from the base class is placed inside this layout's container.
        mapContainer.addView(mapView);

        if (map != null) {
            map.setInfoWindowAdapter(mapAdapter);
        }

        // Adds the spacing header, which onItemClick has to skip when it maps a position to an
        // adapter row.
        ListViewUtils.addToSpacingToListView(listView);

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (showingMap) {
            // Reopening always applies the normal map type, even if hybrid or satellite was picked
            // before.
            showMapLayout(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            showListLayout();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the whole held set, so a rebuilt fragment regains every dealer, including those
        // hidden by a filter.
        outState.putSerializable(DEALERS_KEY, dealerMap);
    }

    @Override
    protected void onServiceConnected(DorrozaAPIService service) { }

    @Override
    protected void onServiceDisconnected() { }

    @Override
    protected void onServiceResponseReceived(final ServiceResponse response) {
        dismissProgressDialog(progressDialog);
        final LocationSearchMethod originalMethod = (LocationSearchMethod)response.getMethod();
        final LocationSearchMethod.SearchType searchType = originalMethod.getSearchType();

        // On success (HTTP 200), any search type is parsed. On failure, a distance search is
        // ignored quietly, since camera idles issue one after every move.
        if (response.getStatusCode() == 200) {

            parseLocations(response, originalMethod);

        } else if (searchType != LocationSearchMethod.SearchType.Distance) {

            // With the list in front, a dialog is shown whose button schedules the same method
            // again. With the map in front, only a short toast appears.
            if (listContainer.getVisibility() == View.VISIBLE) {
                handleError(response, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        dorrozaService.scheduleRequest(response.getMethod());
                    }
                });
            } else {
                Toast.makeText(getActivity(), getString(R.string.dealer_load_error_message), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void parseLocations(final ServiceResponse response, final LocationSearchMethod originalMethod) {

        // Use the list parser to convert from JSON -> Locations on a background thread to
        // avoid tying up the UI thread. That thread reads a copy of dealerMap, which the UI
        // thread writes.
        final HashMap<Integer, Dealer> heldDealers = new HashMap<Integer, Dealer>(dealerMap);
        // The async task's result is built off the UI thread. onSuccess and onException then run
        // back on the UI thread, where dealerMap and the views can be touched.
        new SafeAsyncTask<HashMap<Integer, Dealer>>() {

            // Counts every entry the server returned, held ones included. The "search failed"
            // alert therefore appears only for an empty response, not when every result was
            // already known.
            private int resultCount;

            @Override
            public HashMap<Integer, Dealer> call() throws Exception {
                HashMap<Integer, Dealer> newDealerMap = new HashMap<Integer, Dealer>();

                JSONArray dealerJSON = new JSONArray(response.getContent().toString());
                resultCount = dealerJSON.length();
                for (int i = 0, length = dealerJSON.length(); i < length; i++) {
                    JSONObject jObject = dealerJSON.getJSONObject(i);
                    // getInt throws when "id" is missing, which fails the whole parse and leads to
                    // onException.
                    Integer id = jObject.getInt("id");

                    // Dealers already held are skipped here, and onSuccess drops those that an
                    // overlapping search added meanwhile, so no id gets a second marker or list row.
                    if (heldDealers.containsKey(id) == false) {
                        Dealer dealer = Dealer.from(jObject);
                        // Uses the location current when parsing runs. With a null location, the
                        // result depends on Dealer.updateDistance.
                        dealer.updateDistance(currentLocation);
                        newDealerMap.put(id, dealer);
                    }
                }

                return newDealerMap;
            }

            @Override
            public void onSuccess(HashMap<Integer, Dealer> locations) {
                locations.keySet().removeAll(dealerMap.keySet());
                addDealers(locations);

                // Example: a keyword search that returns [] gives a resultCount of 0 and shows the
                // alert with the searched text. A distance search with 0 results shows nothing.
                if (resultCount == 0 && originalMethod.getSearchType() != LocationSearchMethod.SearchType.Distance) {
                    AlertDialogUtil.showError(getActivity(), String.format(DealersFragment.this.getString(R.string.dealer_search_failed_format), originalMethod.getSearchedValue()));
                }

            }

            @Override
            public void onException(Exception e) {
                // Content that cannot be read is told as a failed load; distance searches stay quiet.
                if (originalMethod.getSearchType() != LocationSearchMethod.SearchType.Distance) {
                    Toast.makeText(getActivity(), getString(R.string.dealer_load_error_message), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    public void clearResults() {
        // Removes every marker from the map along with the bookkeeping for them and the held
        // dealers.
        map.clear();
        markerMap.clear();
        dealerMap.clear();
        markers.clear();
    }

    /**
     * Merges newDealerMap into dealerMap, draws one marker for each new dealer, appends the new
     * dealers to the adapter's current list, and hands the updated marker map to the info window
     * adapter.
     */
    private void addDealers(HashMap<Integer, Dealer> newDealerMap) {

        HashMap<Integer, Dealer> addDealerMap = null;

        // When the argument is null, every held dealer is drawn instead.
        if (newDealerMap == null) {
            addDealerMap = dealerMap;
        } else {
            // When called with dealerMap itself, as onCreate does, putAll adds nothing and each
            // held dealer is drawn once.
            dealerMap.putAll(newDealerMap);
            addDealerMap = newDealerMap;
        }

        for (Map.Entry<Integer, Dealer> entry : addDealerMap.entrySet()) {
            Dealer dealer = entry.getValue();

            LatLng coordinate = new LatLng(dealer.getLatitude(), dealer.getLongitude());

            Marker marker = map.addMarker(new MarkerOptions()
                    .position(coordinate)
                    .title(dealer.getName())
                    .snippet(dealer.getAddress()));

            // Marker ids map back to dealers, which lets info window clicks find the dealer.
            markerMap.put(marker.getId(), dealer);
            markers.add(marker);

        }

        // New dealers are appended to the adapter's current rows and not filtered, so while a
        // filter is active the list can show dealers outside it until filter runs again.
        ArrayList<Dealer> dealers = listAdapter.getDealers();
        dealers.addAll(newDealerMap.values());

        listAdapter.setLocations(dealers);


        mapAdapter.setDealerMap(markerMap);
    }

    @Override
    public void onCameraIdle() {

        // Don't request dealers if we have currently suspended search for some reason
        if (!suspendAutoSearch && dorrozaService != null) {

            // Clearing the box fires onQueryTextChange with an empty string. That calls
            // filter(""), so every held dealer is shown again before the new results arrive.
            if (!TextUtils.isEmpty(searchValue) && searchView != null) {
                searchView.setQuery("", false);
            }

            // Create the API method and call the Dorroza API through the service.
            LocationSearchMethod method = LocationSearchMethod.distanceBased(
                    DEFAULT_SEARCH_DISTANCE,
                    map.getCameraPosition().target,
                    "YOUR_DORROZA_ACCESS_GUID");

            // The response comes back through onServiceResponseReceived.
            dorrozaService.scheduleRequest(method);

        }

        // The flag is one-shot: it is cleared on every idle, so only the idle after a search's own
        // camera move is skipped.
        suspendAutoSearch = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.dealers, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        searchView = (SearchView) item.getActionView();

        // Collapsing the search action view shows every held dealer again; expanding it changes
        // nothing.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                filter("");
                return true;
            }
        });

        final SearchView fSearchView = searchView;

        searchView.setQueryHint(getString(R.string.location_search_state_zip));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Logs an analytics event with the submitted text before the search begins.
                Map<String, String> params = new HashMap<String, String>();
                params.put(getString(R.string.flurry_event_param_name_search_text), query);
                MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_search_dealer), params);

                Keyboard.dismiss(fSearchView);

                // State names are checked first, then the postal pattern; anything else becomes a
                // keyword search.
                LocationSearchMethod method = searchMethodForSearchString(query);

                if (method != null) {
                    dorrozaService.scheduleRequest(method);
                }

                State state = StateUtils.getInstance(getActivity()).getState(query);

                // A state name zooms to the state at level 6. A postal code is geocoded and zooms
                // to level 9. A keyword leaves the camera where it is. Only the search's own camera
                // move skips the auto search.
                if (state != null && map != null) {
                    LatLng coordinate = state.getLocation();

                    // The flag is set before the animation starts, so the idle at its end is
                    // skipped.
                    suspendAutoSearch = true;
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 6));
                } else if (method.getSearchType() == LocationSearchMethod.SearchType.Postal) {
                    geoCode(fSearchView);
                }

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filter(newText);
                return true;
            }
        });
    }

    /** Geocodes the entered postal code and moves the camera there if the query is unchanged. */
    private void geoCode(final SearchView searchView) {

        final String zipCode = searchView.getQuery().toString();

        new ManagedAsyncTask<Void, Void, Address>(getActivity()) {

            @Override
            protected Address doInBackground(Void... params) {
                return GeocodeUtil.geocodePostalCode(getActivity(), zipCode);
            }

            protected void onPostExecute(Address address) {

                if (searchView.getQuery().toString().equals(zipCode) && address != null) {
                    LatLng coordinate = new LatLng(address.getLatitude(), address.getLongitude());
                    // Setting the flag here, just before the move, keeps the idle after the zoom
                    // from starting a distance search over the postal results.
                    suspendAutoSearch = true;
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 9));
                }
            }

        }.execute();
    }

    /**
     * Parses a user's query string and makes a decision on what type of search to do and returns
     * the search method instance.
     */
    private LocationSearchMethod searchMethodForSearchString(String query) {

        // Example: "ohio" could match a state, "12345" or "12345-6789" matches the postal pattern,
        // and "marine" becomes a keyword search; whether "ohio" matches depends on
        // StateUtils.getState.
        LocationSearchMethod method = null;

        // Determine what type of search based on the user's query: a State, a Zip, or a keyword.
        State state = StateUtils.getInstance(getActivity()).getState(query);

        if (state != null) {
            method = LocationSearchMethod.stateBased(state.getAbbreviation(), "YOUR_DORROZA_ACCESS_GUID");
        } else if (Pattern.matches("^\\d{5}(-\\d{4})?$", query)) {
            method = LocationSearchMethod.postalBased(query, "YOUR_DORROZA_ACCESS_GUID");
        } else {
            method = LocationSearchMethod.keywordBased(query, "YOUR_DORROZA_ACCESS_GUID");
        }

        return method;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
    	Map<String,String> params = new HashMap<String,String>();
    	
        // Each menu entry changes the layout and logs the chosen display as an analytics event;
        // other ids go to the superclass.
        switch (item.getItemId()) {
            case R.id.mapNormal:
                showMapLayout(GoogleMap.MAP_TYPE_NORMAL);
                params.put(getString(R.string.flurry_event_param_name_source), getString(R.string.flurry_event_param_dealer_source_map));
                MainSlidingMenuActivity.logFlurryEvent(
                		getString(R.string.flurry_event_toggle_dealer_display),
                		params);
                return true;
            case R.id.mapHybrid:
                showMapLayout(GoogleMap.MAP_TYPE_HYBRID);
                params.put(getString(R.string.flurry_event_param_name_source), getString(R.string.flurry_event_param_dealer_source_hybrid));
            	MainSlidingMenuActivity.logFlurryEvent(
            			getString(R.string.flurry_event_toggle_dealer_display),
            			params);
                return true;
            case R.id.mapSatellite:
                showMapLayout(GoogleMap.MAP_TYPE_SATELLITE);
                params.put(getString(R.string.flurry_event_param_name_source), getString(R.string.flurry_event_param_dealer_source_satellite));
            	MainSlidingMenuActivity.logFlurryEvent(
            			getString(R.string.flurry_event_toggle_dealer_display),
            			params);
                return true;
            case R.id.list:
                showListLayout();
                params.put(getString(R.string.flurry_event_param_name_source), getString(R.string.flurry_event_param_dealer_source_list));
            	MainSlidingMenuActivity.logFlurryEvent(
            			getString(R.string.flurry_event_toggle_dealer_display), 
            			params);
                
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showListLayout() {

        // Raising the list above the map container lets it cover the map without hiding it.
        listContainer.getParent().bringChildToFront(listContainer);
        // Animates the list to visible over 250 units; the map stays visible underneath.
        animateViewState(listContainer, View.VISIBLE, 250);

        showingMap = false;
    }

    private void showMapLayout(int mapType) {

        // The map type is applied only once the map exists; the container is still shown if it
        // does not.
        if (map != null) {
            map.setMapType(mapType);
        }

        animateViewState(listContainer, View.INVISIBLE, 250);
        mapContainer.setVisibility(View.VISIBLE);

        showingMap = true;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The dealer is found through markerMap, which displayDealers and addDealers keep in step
        // with the markers on the map.
        Dealer dealer = markerMap.get(marker.getId());
        Controller.update(getActivity(), dealer);
        FragmentManagerUtil.pushFragment(getActivity(), DealerDetailsFragment.newInstance(dealer));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so they are subtracted to index the adapter; the
        // spacing header itself opens nothing.
        if (position < listView.getHeaderViewsCount()) {
            return;
        }
        // Example: with one header, position 1 opens adapter item 0.
        Dealer selectedDealer = (Dealer)listAdapter.getItem(position - listView.getHeaderViewsCount());
        Controller.update(getActivity(), selectedDealer);
        FragmentManagerUtil.pushFragment(getActivity(), DealerDetailsFragment.newInstance(selectedDealer));
        MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_view_dealer_details));
    }

    /**
     * Chooses what is shown from dealerMap without changing it. The order is state, then postal
     * pattern, then name, then all. Example: "  a " trims to "a", which is one character, so every
     * held dealer is shown, while "ab" filters by name.
     */
    public void filter(String searchString) {
        // The trimmed text is kept so that onCameraIdle knows a filter is active.
        searchValue = searchString.trim();
        String queryString = searchValue;

        StateUtils stateUtils = StateUtils.getInstance(getActivity());
        State state = stateUtils.getState(queryString);
        ArrayList<Dealer> filteredDealers = new ArrayList<Dealer>();

        if (state != null) {
            // filter list by state
            filteredDealers = DealersFilter.filterCollectionByState(state, dealerMap.values());
        } else if (Pattern.matches("^\\d{5}(-\\d{4})?$", queryString)) {
            // filter by postal
            filteredDealers = DealersFilter.filterCollectionByPostal(queryString, dealerMap.values());
        } else if (queryString.length() > 1) {
            // filter by name
            filteredDealers = DealersFilter.filterCollectionByName(queryString, dealerMap.values());
        } else {
            // show all, so clear the filter.
            filteredDealers = new ArrayList<Dealer>(dealerMap.values());
        }

        displayDealers(filteredDealers);
    }

    /**
     * Replaces the list rows and rebuilds every marker from the given dealers. Without a map, only
     * the list and the bookkeeping are reset.
     */
    private void displayDealers(ArrayList<Dealer> dealers) {

        listAdapter.setLocations(dealers);

        // These are cleared even when there is no map, so markerMap never refers to markers that
        // are no longer drawn.
        markerMap.clear();
        markers.clear();

        if (map != null) {
            map.clear();

            for (Dealer dealer : dealers) {
                LatLng coordinate = new LatLng(dealer.getLatitude(), dealer.getLongitude());

                Marker marker = map.addMarker(new MarkerOptions()
                        .position(coordinate)
                        .title(dealer.getName())
                        .snippet(dealer.getAddress()));
                markerMap.put(marker.getId(), dealer);
                markers.add(marker);
            }
        }

        mapAdapter.setDealerMap(markerMap);
    }
}
