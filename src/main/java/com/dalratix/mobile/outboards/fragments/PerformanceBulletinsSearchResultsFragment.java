/*
 * Shows the results of a performance bulletin search one page at a time, appending each new page
 * to a single shared list as the user scrolls. The search method comes from the fragment
 * arguments. The first page is requested once the API service connects and nothing has been loaded
 * yet. loadBulletins uses a fresh cached response if there is one and otherwise schedules a
 * network request. A successful response is parsed on a background task that also decides whether
 * this was the last page. The isLoading and isLastPage flags gate further paging from the scroll
 * listener. Long-pressing a row opens a bookmark/email popup, and tapping a row opens its detail
 * fragment.
 */
package com.dalratix.mobile.outboards.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.google.inject.Inject;
import com.dorroza.mobile.data.ServiceResponse;
import com.dorroza.mobile.services.DorrozaAPIService;
import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.adapters.PerformanceBulletinAdapter;
import com.dalratix.mobile.outboards.api.PerformanceBulletinSearchMethod;
import com.dalratix.mobile.outboards.data.database.Controller;
import com.dalratix.mobile.outboards.data.model.BulletinsSearchParser;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;
import com.dalratix.mobile.outboards.util.AlertDialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;
import roboguice.util.SafeAsyncTask;

public class PerformanceBulletinsSearchResultsFragment extends BaseAPIFragment implements
		PerformanceBulletinAdapter.ItemSelectListener {
	
	public static final String ARG_SEARCH_METHOD = "com.dalratix.mobile.outboards.search_method";
	public static final String ARG_RESULTS = "com.dalratix.mobile.outboards.results";
	/**
	 * Page size used both to turn the total result count into a page count and as the minimum list
	 * length before the scroll listener will page. A first page shorter than this therefore never
	 * triggers a second load.
	 */
	public static final int PAGE_SIZE = 100;

	@InjectView(R.id.emptyState) private View emptyState;
	@InjectView(R.id.recyclerView) private RecyclerView recyclerView;

	/**
	 * onCreate may replace this list with the restored one, but only before onViewCreated passes
	 * it to the adapter. Its size is what onServiceConnected checks before loading page one.
	 */
	@Inject private ArrayList<PerformanceBulletin> performanceBulletins = new ArrayList<PerformanceBulletin>();
	@Inject private PerformanceBulletinAdapter performanceBulletinsAdapter;
	
	private PerformanceBulletinSearchMethod searchMethod;
	private LinearLayoutManager layoutManager;
	private boolean isLastPage = false;
	/**
	 * Set as soon as a load starts. It is cleared when a cached response is used, when parsing
	 * fails, or when a page is appended. While it is true, the scroll listener issues no further
	 * requests.
	 */
	private boolean isLoading;
	private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			int visibleItemCount = layoutManager.getChildCount();
			int totalItemCount = layoutManager.getItemCount();
			int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

			if (!isLoading && !isLastPage) {
				// The load fires when the last visible row reaches the end of the list. For
				// example, with 100 items, the first visible position at 92 and 8 rows visible, 92
				// + 8 = 100 >= 100. The >= 0 check excludes the -1 returned when no row is
				// visible.
				if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
						&& firstVisibleItemPosition >= 0
						&& totalItemCount >= PAGE_SIZE) {
					// The page number is advanced on the shared searchMethod before the request,
					// so parseResponse compares the total page count against the page just
					// requested.
					searchMethod.incrementPageNumber();
					loadBulletins(searchMethod);
				}
			}
			
			// Once the last page is known, any scroll also clears the loading flag and the
			// adapter's loading state.
			if (isLastPage) {
				setLoading(false);
			}
			
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}
	};

	/**
	 * parseResponse calls this from its background call(), so the adapter change is posted to the
	 * RecyclerView to run on the UI thread.
	 */
	private void setIsLastPage(boolean isLastPage) {
		this.isLastPage = isLastPage;
		if (isLastPage) {
			recyclerView.post(new Runnable() {
				
				@Override
				public void run() {
					performanceBulletinsAdapter.setLoading(false);
				}
			});
		}
	}

	public static PerformanceBulletinsSearchResultsFragment newInstance(PerformanceBulletinSearchMethod method) {
		PerformanceBulletinsSearchResultsFragment fragment = new PerformanceBulletinsSearchResultsFragment();

		Bundle args = new Bundle();
		args.putSerializable(ARG_SEARCH_METHOD, method);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this argument, searchMethod stays null and onServiceConnected never starts a
		// load.
		if (getArguments().containsKey(ARG_SEARCH_METHOD)) {
			searchMethod = (PerformanceBulletinSearchMethod) getArguments().getSerializable(ARG_SEARCH_METHOD);
		}
		// The saved pages come back with the search method, whose page number is the last one loaded.
		if (savedInstanceState != null && savedInstanceState.containsKey(ARG_RESULTS)) {
			// Restoring the pages here makes onServiceConnected see a non-empty list and skip
			// reloading page one.
			performanceBulletins = (ArrayList<PerformanceBulletin>) savedInstanceState.getSerializable(ARG_RESULTS);
		}

		setViewResource(R.layout.fragment_performance_bulletins_search_results);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saves every page accumulated so far, not just the latest one.
		if (performanceBulletins != null) {
			outState.putSerializable(ARG_RESULTS, performanceBulletins);
		}
		
	}
	
	/**
	 * The adapter appends the page to the list it was given in onViewCreated, which is
	 * performanceBulletins, so the field holds every page loaded.
	 */
	protected void addPerformanceBulletins(ArrayList<PerformanceBulletin> bulletins) {
		performanceBulletinsAdapter.addPerformanceBulletins(bulletins);
		performanceBulletinsAdapter.setItemSelectListener(this);
	}
	
	/**
	 * The field is set right away on the calling thread so the scroll listener sees it
	 * immediately. Only the adapter's loading indicator is deferred to the view's message queue.
	 */
	private void setLoading(final boolean isLoading) {
		this.isLoading = isLoading;
		recyclerView.post(new Runnable() {
			
			@Override
			public void run() {
				performanceBulletinsAdapter.setLoading(isLoading);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The adapter gets this same list instance, which is why appended pages also appear in
		// performanceBulletins.
		performanceBulletinsAdapter.setPerformanceBulletins(performanceBulletins);

		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
		recyclerView.setAdapter(performanceBulletinsAdapter);
	}

	@Override
	protected void onServiceDisconnected() {

	}

	@Override
	protected void onServiceConnected(DorrozaAPIService service) {

		if (performanceBulletins.size() == 0 && searchMethod != null) {
			loadBulletins(searchMethod);
		}

	}

	@Override
	protected void onServiceResponseReceived(final ServiceResponse response) {
		// Responses for other method types are ignored here. On a non-200 status, the retry
		// listener reloads the same method object, so it requests the same page number again.
		if (response.getMethod() instanceof PerformanceBulletinSearchMethod) {
			if (response.getStatusCode() == 200) {
				parseResponse(response);
			} else {
				handleError(response, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadBulletins((PerformanceBulletinSearchMethod) response.getMethod());
					}
				});
			}
		}
	}

	private void loadBulletins(final PerformanceBulletinSearchMethod method) {
		setLoading(true);
		new SafeAsyncTask<ServiceResponse>() {
			
			@Override
			public ServiceResponse call() throws Exception {
				// Runs off the UI thread and only looks up a cached response for this method.
				return dorrozaService.getCachedResponse(method);
			}

			@Override
			public void onSuccess(ServiceResponse cacheResponse) {
				// A missing or expired cache entry schedules a network request. That response
				// arrives later through onServiceResponseReceived, and isLoading stays true until
				// it is parsed.
				if (cacheResponse == null || cacheResponse.isExpired()) {
					dorrozaService.scheduleRequest(method);
				} else {
					isLoading = false;
					onServiceResponseReceived(cacheResponse);
				}
			}

		}.execute();
	}
	

	private void parseResponse(final ServiceResponse response) {
		new SafeAsyncTask<ArrayList<PerformanceBulletin>>() {

			@Override
			public ArrayList<PerformanceBulletin> call() throws Exception {
				String stringResult = response.getContent().toString();
				Integer totalResults = BulletinsSearchParser.parseTotalNumber(stringResult);
				// Example: 250 total results give ceil(250 / 100.0) = 3 pages, so isLastPage
				// becomes true once getPageNumber() is 3 or more. A total of 0 gives 0 pages, so
				// the first response is already treated as the last.
				int pageCount = (int) Math.ceil(totalResults.intValue() / (double) PAGE_SIZE);
				setIsLastPage(pageCount <= searchMethod.getPageNumber());
				return BulletinsSearchParser.parsePage(stringResult);
			}
			
			@Override
			public void onException(Exception e) {
				// Clearing the flag lets a later scroll request another page after a parse
				// failure.
				AlertDialogUtil.showParseError(getActivity());
				isLoading = false;
			}

			@Override
			public void onSuccess(ArrayList<PerformanceBulletin> bulletins) {
				addPerformanceBulletins(bulletins);
				// The check is on the whole accumulated list, so the empty state appears only when
				// no results have been loaded at all.
				if (performanceBulletins.isEmpty()) {
					emptyState.setVisibility(View.VISIBLE);
				}
				isLoading = false;
			}
		}.execute();
	}

	@Override
	public void didLongClickBulletin(View v, PerformanceBulletin bulletin) {
		showQuickAction(v, bulletin);
	}

	private void showQuickAction(View viewAnchor, final PerformanceBulletin bulletin) {
		// Logs that the action menu was opened before it is shown. A second event logged on
		// selection records which action was chosen.
		MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_performance_bulletin_action_btn));
		
		PopupMenu popup = new PopupMenu(getActivity(), viewAnchor);
		popup.inflate(R.menu.performance_bulletin_alternate_menu);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Map<String, String> params = new HashMap<String, String>();
				switch (item.getItemId()) {
				case R.id.bookmark:
					bookmarkBulletin(bulletin);
					params.put(getString(R.string.flurry_event_param_name_selection), getString(R.string.menu_save_yamaha));
					break;

				case R.id.email:
					emailBulletin(bulletin);
					params.put(getString(R.string.flurry_event_param_name_selection), getString(R.string.menu_email));
					break;
					
				default:
					break;
				}
				
				// Logged for every item click. For an unrecognised item id, params stays empty.
				MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_performance_bulletin_action_sel), params);
				
				return true;
			}
		});
		
		popup.show();
	}
	
	protected void emailBulletin(PerformanceBulletin bulletin) {
		// The bulletin's own email intent is wrapped in a chooser so the user picks the mail app.
		Intent intent = Intent.createChooser(bulletin.getEmailIntent(), getString(R.string.lbl_choose_email_client));
		startActivity(intent);
	}
	
	protected void bookmarkBulletin(PerformanceBulletin bulletin) {
		// Stores the bulletin in the local database, then confirms with a toast of the motor name
		// followed by the saved label.
		Controller.insert(getActivity(), bulletin);
		
		Toast.makeText(getActivity(), bulletin.getMotorName() + getString(R.string.lbl_saved_to_db), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void didSelectBulletin(PerformanceBulletin bulletin) {
		Map<String, String> params = new HashMap<String, String>();
		// Logs the motor name of the tapped result, then pushes a detail fragment built from that
		// bulletin.
		params.put(getString(R.string.flurry_event_param_name_result), bulletin.getMotorName());
		MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_performance_view_result), params);
		PerformanceBulletinDetailFragment fragment = PerformanceBulletinDetailFragment.newInstance(bulletin);
		FragmentManagerUtil.pushFragment(getActivity(), fragment);
	}

}
