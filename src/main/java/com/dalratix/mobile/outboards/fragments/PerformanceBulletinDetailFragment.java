/*
 * Shows one performance bulletin in a vertical list, either handed in directly or fetched by its
 * number through the API service. onCreate takes the bulletin from the arguments or the saved
 * state. If it is still missing when the service connects, loadBulletin shows a cancelable
 * progress dialog and either uses a fresh cached response or schedules a request.
 * onServiceResponseReceived then passes a 200 response to parseResponse, which fills the adapter
 * and enables the share item. The bulletin field is the shared state: the view, the saved state,
 * the menu and sharing all read it.
 */
package com.dalratix.mobile.outboards.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dorroza.mobile.data.ServiceResponse;
import com.dorroza.mobile.services.DorrozaAPIService;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.adapters.PerformanceBulletinDetailAdapter;
import com.dalratix.mobile.outboards.api.PerformanceBulletinMethod;
import com.dalratix.mobile.outboards.data.model.BulletinsSearchParser;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;
import com.dalratix.mobile.outboards.util.AlertDialogUtil;

import roboguice.inject.InjectView;
import roboguice.util.SafeAsyncTask;

public class PerformanceBulletinDetailFragment extends BaseAPIFragment {

    /**
     * Bundle keys: the first holds the whole bulletin, both as an argument and in the saved state;
     * the second holds the number used to fetch one.
     */
    private static final String ARG_PERFORMANCE_BULLETIN = "performanceBulletin";
    private static final String ARG_YPBNUMBER = "ypbNumber";
    @InjectView(R.id.recyclerView)
    RecyclerView recyclerView;
    private PerformanceBulletin performanceBulletin;
    private PerformanceBulletinDetailAdapter adapter;
    private MenuItem shareMenuItem;
    private String ypbNumber;
    /**
     * Progress dialog of the current load, kept so the response handler can dismiss it; each retry
     * replaces it.
     */
    private ProgressDialog dialog;

    public PerformanceBulletinDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PerformanceBulletinDetailFragment.
     */
    public static PerformanceBulletinDetailFragment newInstance(PerformanceBulletin performanceBulletin) {
        // Builds a fragment that needs no network load: onCreate finds the bulletin, so
        // onServiceConnected skips loadBulletin.
        PerformanceBulletinDetailFragment fragment = new PerformanceBulletinDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PERFORMANCE_BULLETIN, performanceBulletin);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PerformanceBulletinDetailFragment.
     */
    public static PerformanceBulletinDetailFragment newInstance(String ypbNumber) {
        // Builds a fragment that has only the number, so the bulletin stays null until
        // parseResponse fills it; the list starts empty and sharing starts disabled.
        PerformanceBulletinDetailFragment fragment = new PerformanceBulletinDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_YPBNUMBER, ypbNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each factory sets only one of the two keys, so one of these two fields stays null.
        if (getArguments() != null) {
            performanceBulletin =
                    (PerformanceBulletin) getArguments().getSerializable(ARG_PERFORMANCE_BULLETIN);
            ypbNumber = (String) getArguments().getSerializable(ARG_YPBNUMBER);
        }
        // A bulletin fetched by its number comes back from the saved state, not from the network.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_PERFORMANCE_BULLETIN))
            performanceBulletin = (PerformanceBulletin) savedInstanceState.getSerializable(ARG_PERFORMANCE_BULLETIN);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_performance_bulletin_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout manager is set even when there is no bulletin, so the list is ready for the
        // adapter that parseResponse attaches later.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        if (performanceBulletin != null) {
            adapter = new PerformanceBulletinDetailAdapter(getActivity());
            adapter.setBulletin(performanceBulletin);
            recyclerView.setAdapter(adapter);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key the factory uses for its argument; onCreate reads it back.
        if (performanceBulletin != null)
            outState.putSerializable(ARG_PERFORMANCE_BULLETIN, performanceBulletin);
    }

    private void loadBulletin() {
        final PerformanceBulletinMethod method = new PerformanceBulletinMethod(ypbNumber);

        // Indeterminate and cancelable; cancelling drops the pending request and leaves the
        // screen, since there is nothing to show without the bulletin.
        dialog = ProgressDialog.show(getActivity(), "", getString(R.string.label_loading_please_wait), true, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dorrozaService.cancelRequest(method);
                getActivity().onBackPressed();
            }
        });

        // The cache is read off the main thread and onSuccess runs back on it. A missing or
        // expired entry starts a network request, while a fresh one goes straight to
        // onServiceResponseReceived, the handler this fragment overrides for service responses.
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
    protected void onServiceConnected(DorrozaAPIService service) {
        // Loads only when the fragment was made from a number and no bulletin has been restored or
        // parsed yet, so a reconnect after a successful load does not fetch again.
        if (performanceBulletin == null && ypbNumber != null)
            loadBulletin();
    }

    @Override
    protected void onServiceDisconnected() {

    }

    @Override
    protected void onServiceResponseReceived(ServiceResponse serviceResponse) {
        // Responses for any other method type are ignored here.
        if (serviceResponse.getMethod() instanceof PerformanceBulletinMethod) {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            // Only status 200 is parsed; any other status goes to handleError with a retry action
            // that runs loadBulletin again and shows a new dialog.
            if (serviceResponse.getStatusCode() == 200)
                parseResponse(serviceResponse);
            else handleError(serviceResponse, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    loadBulletin();
                }
            });
        }
    }

    private void parseResponse(final ServiceResponse response) {
        new SafeAsyncTask<PerformanceBulletin>() {
            @Override
            public PerformanceBulletin call() throws Exception {
                // Only the first bulletin in the content is kept; any parse exception goes to
                // onException instead of onSuccess.
                return BulletinsSearchParser.parseFirstBulletin(response.getContent().toString());
            }

            @Override
            public void onException(Exception e) {
                AlertDialogUtil.showParseError(getActivity());
            }

            @Override
            public void onSuccess(PerformanceBulletin bulletin) {
                // Storing the bulletin here lets onSaveInstanceState keep it, so a recreated
                // fragment does not fetch it again.
                performanceBulletin = bulletin;
                adapter = new PerformanceBulletinDetailAdapter(getActivity());
                adapter.setBulletin(bulletin);
                recyclerView.setAdapter(adapter);

                shareMenuItem.setEnabled(true);
            }
        }.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.share, menu);
        shareMenuItem = menu.findItem(R.id.share);
        // Sharing stays disabled until a bulletin exists, which keeps shareBulletin from reading a
        // null bulletin; parseResponse enables the item after a load.
        if (performanceBulletin == null)
            shareMenuItem.setEnabled(false);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            shareBulletin();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void shareBulletin() {
        // Sends a plain-text share with the motor name as the subject and the PDF URL as the body,
        // offered through a chooser; a motor named X gives the chooser title "Share X".
        Intent intent_share = new Intent(Intent.ACTION_SEND);
        intent_share.setType("text/plain");
        intent_share.putExtra(Intent.EXTRA_SUBJECT, performanceBulletin.getMotorName());
        intent_share.putExtra(Intent.EXTRA_TEXT, performanceBulletin.getPdfUrl());
        startActivity(Intent.createChooser(intent_share, "Share " + performanceBulletin.getMotorName()));
    }
}
