/*
 * Lets the user pick performance bulletin filters and starts a search with them. The filter set is
 * fetched through the API service, from the cache first and otherwise from the network, then
 * parsed off the main thread. It is shown through an adapter that also holds the user's
 * selections, and the search menu item turns those selections into a search method for the results
 * fragment. The fragment is retained across configuration changes and also saves the filter set in
 * its state, so a load runs only while currentFilterSet is null.
 */
package com.dalratix.mobile.outboards.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorroza.mobile.data.ServiceResponse;
import com.dorroza.mobile.services.DorrozaAPIService;
import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.adapters.PerformanceBulletinFiltersAdapter;
import com.dalratix.mobile.outboards.api.PerformanceBulletinFilterSetMethod;
import com.dalratix.mobile.outboards.api.PerformanceBulletinSearchMethod;
import com.dalratix.mobile.outboards.data.PerformanceBulletinFilterSetParser;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletinFilters;
import com.dalratix.mobile.outboards.util.AlertDialogUtil;

import roboguice.inject.InjectView;
import roboguice.util.SafeAsyncTask;

public class PerformanceBulletinFilterFragment extends BaseAPIFragment {

    @InjectView(R.id.recyclerView)
    RecyclerView recyclerView;
    @InjectView(R.id.clearButton)
    Button clearButton;
    /**
     * Holds both the filter rows and what the user has selected; onSearch and the clear button
     * read it, so it must exist whenever currentFilterSet does.
     */
    private PerformanceBulletinFiltersAdapter filterSetAdapter;
    private PerformanceBulletinFilters currentFilterSet;
    /**
     * Dialog of the load in progress, dismissed by the response handler or by onStop.
     */
    private ProgressDialog dialog;
    private MenuItem searchMenuItem;

    /**
     * The adapter must already exist here. parseResponse and the restore in onCreate create it
     * just before calling this.
     */
    public void setCurrentFilterSet(PerformanceBulletinFilters currentFilterSet) {
        this.currentFilterSet = currentFilterSet;
        filterSetAdapter.setFilterSet(currentFilterSet);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the fragment is retained, onCreate is not called again on rotation and the
        // fields and adapter carry over; the restore below serves a fragment rebuilt from saved
        // state.
        setRetainInstance(true);

        if (savedInstanceState != null) {
            PerformanceBulletinFilters filters = (PerformanceBulletinFilters) savedInstanceState.getSerializable("filterSet");
            // The saved value is null when the state was saved before the filters loaded, so an
            // adapter is built only for a real filter set.
            if (filters != null) {
                filterSetAdapter = new PerformanceBulletinFiltersAdapter(getActivity());
                setCurrentFilterSet(filters);
            }
        }

        setTitle(getString(R.string.label_performance_bulletins));
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key onCreate reads back.
        outState.putSerializable("filterSet", currentFilterSet);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_performance_bulletin_filter,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // With a retained fragment the view is rebuilt on rotation but the adapter is not, so an
        // existing filter set is reattached here and the clear button is shown; before the first
        // load the button stays hidden.
        if (currentFilterSet != null) {
            recyclerView.setAdapter(filterSetAdapter);
            clearButton.setVisibility(View.VISIBLE);
        } else
            clearButton.setVisibility(View.GONE);


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the selections held in the adapter; the filter set itself is kept.
                filterSetAdapter.clearSelections();
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);
        searchMenuItem = menu.findItem(R.id.search);
        // Searching stays disabled until filters exist, since onSearch reads its values from the
        // adapter; parseResponse enables the item after a load.
        if (currentFilterSet == null)
            searchMenuItem.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (filterSetAdapter != null) {
            // Rebinds every row each time the fragment resumes, so the list shows what the adapter
            // currently holds.
            filterSetAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            onSearch();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void onSearch() {
        MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_performance_search));
        // The search starts at page 1 with the results fragment's page size, using the
        // manufacturer, boat types and HP ranges selected in the adapter.
        PerformanceBulletinsSearchResultsFragment performanceBulletinsSearchResultsFragment = PerformanceBulletinsSearchResultsFragment.newInstance(
                new PerformanceBulletinSearchMethod(filterSetAdapter.getBoatManufacturer(),
                        filterSetAdapter.getBoatTypes(),
                        filterSetAdapter.getHpRanges(),
                        1,
                        PerformanceBulletinsSearchResultsFragment.PAGE_SIZE));
        FragmentManagerUtil.pushFragment(getActivity(), performanceBulletinsSearchResultsFragment);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed here so the progress dialog does not outlive its activity if the screen stops
        // mid-load: a retained fragment skips onDestroy on rotation. On start the load (and its
        // dialog) begins again once the service connects.
        if (dialog != null)
            dialog.dismiss();
    }


    @Override
    protected void onServiceConnected(DorrozaAPIService service) {
        // Fetches only when no filter set is held, so a reconnect after a load or after a restore
        // does not fetch again.
        if (currentFilterSet == null)
            loadFilters();
    }

    private void loadFilters() {
        final PerformanceBulletinFilterSetMethod method = new PerformanceBulletinFilterSetMethod();

        // Cancelling drops the pending request and leaves the screen, since the filters cannot be
        // shown without it.
        dialog = ProgressDialog.show(getActivity(), "", getString(R.string.label_loading_please_wait), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dorrozaService.cancelRequest(method);
                getActivity().onBackPressed();
            }
        });

        // Reads the cache off the main thread; a missing or expired entry schedules a network
        // request, while a fresh one is handled at once by onServiceResponseReceived.
        new SafeAsyncTask<ServiceResponse>() {
            @Override
            public ServiceResponse call() throws Exception {
                return dorrozaService.getCachedResponse(method);
            }

            @Override
            public void onSuccess(ServiceResponse serviceResponse) {
                if (serviceResponse == null || serviceResponse.isExpired()) {
                    dorrozaService.scheduleRequest(method);
                } else {
                    onServiceResponseReceived(serviceResponse);
                }
            }
        }.execute();
    }

    @Override
    protected void onServiceResponseReceived(ServiceResponse serviceResponse) {
        // Responses for other methods are ignored. Status 200 is parsed, and any other status goes
        // to handleError with a retry action that runs loadFilters again.
        if (serviceResponse.getMethod() instanceof PerformanceBulletinFilterSetMethod) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            if (serviceResponse.getStatusCode() == 200)
                parseResponse(serviceResponse);
            else handleError(serviceResponse, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    loadFilters();
                }
            });
        }
    }

    private void parseResponse(final ServiceResponse response) {
        new SafeAsyncTask<PerformanceBulletinFilters>() {
            @Override
            public PerformanceBulletinFilters call() throws Exception {
                // Parsing runs off the main thread; a failure shows the parse error dialog and
                // leaves the screen without filters.
                return PerformanceBulletinFilterSetParser.parse(response.getContent().toString());
            }

            @Override
            public void onException(Exception e) {
                AlertDialogUtil.showParseError(getActivity());
            }

            @Override
            public void onSuccess(PerformanceBulletinFilters filters) {
                // A new adapter is made before setCurrentFilterSet, which needs it; the list, the
                // clear button and the search item are then turned on.
                filterSetAdapter = new PerformanceBulletinFiltersAdapter(getActivity());
                setCurrentFilterSet(filters);
                recyclerView.setAdapter(filterSetAdapter);
                clearButton.setVisibility(View.VISIBLE);
                searchMenuItem.setEnabled(true);
            }
        }.execute();
    }

    @Override
    protected void onServiceDisconnected() {

    }
}
