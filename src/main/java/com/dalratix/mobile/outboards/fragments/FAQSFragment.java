/*
 * Loads FAQ sections through the API service and lists them below a spacing header; tapping a
 * section opens its questions in a new fragment. A request is made only when no sections are held
 * from the saved state or an earlier parse. A cached response is shown at once through the same
 * handler as live responses, and an expired one also schedules a fresh request. Successful
 * responses are parsed off the UI thread; failures offer a retry.
 */
package com.dalratix.mobile.outboards.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.inject.Inject;
import com.dorroza.mobile.data.ServiceResponse;
import com.dorroza.mobile.services.DorrozaAPIService;
import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.adapters.FAQSectionAdapter;
import com.dalratix.mobile.outboards.api.FAQMethod;
import com.dalratix.mobile.outboards.data.FAQParser;
import com.dalratix.mobile.outboards.data.FAQSection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import roboguice.inject.InjectView;
import roboguice.util.SafeAsyncTask;

public class FAQSFragment extends BaseAPIFragment implements AdapterView.OnItemClickListener {

	/**
	 * Bundle key for the parsed sections, so a rebuilt fragment can skip the request.
	 */
	private static final String EXTRA_SECTIONS = "com.dalratix.mobile.outboards.fragments.FAQSFragment.extra_sections";
	
	@InjectView(R.id.listView) ListView listView;
	
	@Inject FAQSectionAdapter listAdapter;
	@Inject private ArrayList<FAQSection> faqSections;

	private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.label_frequently_asked_questions));

        // Check for saved instance data.
        if (savedInstanceState != null) {
            // Replaces the injected list with the saved one. If the key is absent, this is null,
            // and onServiceConnected then requests the FAQs.
            faqSections = (ArrayList<FAQSection>)savedInstanceState.getSerializable(EXTRA_SECTIONS);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_faqs, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Add a blank header view to space out the list from the top.
		View headerView = getActivity().getLayoutInflater().inflate(R.layout.listitem_spacing_header, listView, false);
		// The header is added before initializeListView sets the adapter.
		listView.addHeaderView(headerView);
        listView.setOnItemClickListener(this);
		
		initializeListView();		
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
		// Nothing is saved while no sections are held.
		if (faqSections != null) {
			outState.putSerializable(EXTRA_SECTIONS, faqSections);
		}

        super.onSaveInstanceState(outState);
    }

	private void initializeListView() {

		if (faqSections != null) {
			listAdapter.setFAQSections(faqSections);
		}

		listView.setAdapter(listAdapter);
	}
	
	@Override
	protected void onServiceConnected(DorrozaAPIService service) {

		// A restored or already parsed non-empty list means no request is sent.
		if (faqSections == null || faqSections.size() == 0) {
            sendFAQUpdateRequest();
		}
	}

	@Override
	protected void onServiceDisconnected() { }

	@Override
	protected void onServiceResponseReceived(final ServiceResponse response) {

		// Responses for other methods, or cancelled ones, are ignored and leave the progress
		// dialog up.
		if (response.getMethod() instanceof FAQMethod && !response.getCancelled()) {

			// The dialog is cleared to null so that the next sendFAQUpdateRequest shows a new one.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			if (response.getStatusCode() == 200) {

				// Launch a background task to do the JSON parsing.
				new SafeAsyncTask<ArrayList<FAQSection>>() {
					@Override
					public ArrayList<FAQSection> call() throws Exception {
						JSONArray jArray = new JSONArray( response.getContent().toString() );
						return FAQParser.parseFAQSections(jArray);
					}

					@Override
					protected void onSuccess(ArrayList<FAQSection> faqSectionList) {
                        listAdapter.setFAQSections(faqSectionList);
                        // Kept so that onSaveInstanceState can store the parsed sections.
                        FAQSFragment.this.faqSections = faqSectionList;
					}

				}.execute();

			} else {
				handleError(response, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Retrying shows the progress dialog again and checks the cache before
						// asking the service.
						FAQSFragment.this.sendFAQUpdateRequest();
					}
				});
			}
		}
	}

	private void sendFAQUpdateRequest() {

		// A dialog is created only when none is up yet; a response dismisses and clears it.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.label_loading_please_wait), true, false, null);
		}

		// Ask for the cached version on a background thread; if it exists, use it immediately.
		new SafeAsyncTask<ServiceResponse>() {

            @Override
            public ServiceResponse call() throws Exception {
                return dorrozaService.getCachedResponse(new FAQMethod());
            }

            @Override
            protected void onSuccess(ServiceResponse response) {
                if (response != null) {
                    // The cached content is shown first. When it has expired, a refresh follows,
                    // and its response goes through the same handler.
                    onServiceResponseReceived(response);

                    if (response.isExpired()) {
                        // If the content has expired, schedule an update to the local services database
                        dorrozaService.scheduleRequest(new FAQMethod());
                    }
                } else {
                    // Nothing cached, so request the FAQs.
                    dorrozaService.scheduleRequest(new FAQMethod());
                }
            }
        }.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The spacing header added in onViewCreated opens nothing; it is subtracted to get the
        // adapter index.
        if (position < listView.getHeaderViewsCount()) {
            return;
        }
        // Example: with the single spacing header, position 1 is section 0.
        FAQSection faqSection = (FAQSection)listAdapter.getItem(position - listView.getHeaderViewsCount());

        // The new fragment's title is the FAQ label string followed by the section title.
        FAQSectionFragment fragment = FAQSectionFragment.newInstance(faqSection.getFaqs(), getString(R.string.faq_label) + faqSection.getTitle());
        
        Map<String, String> flurryParams = new HashMap<String, String>();
        flurryParams.put(getString(R.string.flurry_event_param_name_section), faqSection.getTitle());
        MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_stay_hooked_faq_section_sel), flurryParams);

        FragmentManagerUtil.pushFragment(getActivity(), fragment);
	}	

}
