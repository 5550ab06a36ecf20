/*
 * Builds a personal list screen: an expandable list with groups for saved outboards, favorite
 * dealers, schedules and performance bulletins, all fed by one injected adapter. Each resume
 * starts three background loads that fill the adapter group by group, and a data set observer
 * keeps every group expanded as results arrive. Tapping a child opens a detail fragment, a group's
 * add row, or a PDF through the hosting activity, which must implement MyYamahaActionHandler. Long
 * presses offer a delete item whose handler removes or unfavorites the record through Controller
 * and reloads only that group.
 */
package com.dalratix.mobile.outboards.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.inject.Inject;
import com.dalratix.mobile.outboards.MainSlidingMenuActivity;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.adapters.MyYamahaAdapter;
import com.dalratix.mobile.outboards.data.database.Controller;
import com.dalratix.mobile.outboards.data.model.Dealer;
import com.dalratix.mobile.outboards.data.model.Outboard;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;
import com.dalratix.mobile.outboards.util.ListViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

public class MyYamahaFragment extends BaseFragment 
	implements ExpandableListView.OnChildClickListener {
	
	@InjectView (R.id.listView) private ExpandableListView listView;
	@Inject private MyYamahaAdapter listAdapter;
	/**
	 * Set in onAttach from the hosting activity; the null checks in onChildClick guard its use.
	 */
	private MyYamahaActionHandler handler;
	private View contentView;
	/**
	 * Kept so that onDestroyView can unregister the same observer instance it registered.
	 */
	private DataSetObserver expandOnChange;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.label_my_yamaha));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view still held is reused. onDestroyView clears this field, so after the view is
		// destroyed a fresh layout is inflated.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_myyamaha, container, false);
		}
		return contentView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Setup runs here, after super.onViewCreated, because listView is an injected view field
		// read from the view returned by onCreateView.
		initializeListView();
	}

	@Override
	public void onDestroyView() {
		// Tear-down mirrors initializeListView: the context menu registration and the adapter
		// observer are both released before the view references are dropped.
		unregisterForContextMenu(listView);
		listAdapter.unregisterDataSetObserver(expandOnChange);
		contentView = null;	
		listView = null;
		super.onDestroyView();		
	};
	
	private void initializeListView() {
		ListViewUtils.addToSpacingToListView(listView);
		listView.setAdapter(listAdapter);
		// The three loads finish in any order. Re-expanding on every adapter change keeps newly
		// filled groups open. The adapter outlives the view, so onDestroyView unregisters this.
		listAdapter.registerDataSetObserver(expandOnChange = new DataSetObserver() {
			
			@Override
			public void onChanged() {
				super.onChanged();
				ListViewUtils.expandAllGroups(listView);
			}
		});
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Any collapsed group is expanded again at once, so the user can never close a
				// group.
				listView.expandGroup(groupPosition);
			}
		});
		listView.setOnChildClickListener(this);
		// Long presses on rows now open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			handler = (MyYamahaActionHandler) activity;
		}
		catch (ClassCastException e) {
			// The hosting activity must implement MyYamahaActionHandler; attaching to any other
			// activity fails here with a message naming it.
			throw new ClassCastException(activity.toString() + " must implement MyYamahaActionHandler");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// All three groups reload on every resume, so returning from an add or detail screen picks
		// up changes made there.
		if (getActivity() != null) {
			loadOutboards(getActivity());
			loadDealers(getActivity());
			loadBulletins(getActivity());
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
			long id) {
		switch (groupPosition) {
		case MyYamahaAdapter.GROUP_OUTBOARDS:
			// In the outboard and dealer groups the last child is the add row. With two outboards
			// the group has three children: position 2 opens the add screen, while 0 and 1 open
			// details.
			if (childPosition == listAdapter.getChildrenCount(groupPosition)-1) {
				FragmentManagerUtil.pushFragment(getActivity(), new AddOutboardFragment());
				MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_add_new_outboard));
			}
			else {
				Outboard outboard = (Outboard) listAdapter.getChild(groupPosition, childPosition);
				FragmentManagerUtil.pushFragment(getActivity(), OutboardFragment.newInstance(outboard));
			}
			break;
		case MyYamahaAdapter.GROUP_DEALERS:
			if (childPosition == listAdapter.getChildrenCount(groupPosition)-1) {
				if (handler != null) {
					handler.handleAddDealer();
					MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_add_new_dealer));
				}
			}
			else {
				Dealer dealer = (Dealer) listAdapter.getChild(groupPosition, childPosition);
				FragmentManagerUtil.pushFragment(getActivity(), DealerDetailsFragment.newInstance(dealer));
			}
			break;
		case MyYamahaAdapter.GROUP_SCHEDULES:
			// The schedules group can mix maintenance schedules and bulletins. Schedules go to the
			// activity as a PDF, bulletins open their detail, and any other child type does
			// nothing.
			Object object = listAdapter.getChild(groupPosition, childPosition);
			if (object instanceof Outboard.MaintenanceSchedule) {
				if (handler != null) {
					handler.handleShowPDF((Outboard.MaintenanceSchedule) listAdapter.getChild(groupPosition, childPosition));
				}
			}
			else if (object instanceof PerformanceBulletin) {
				showBulletin((PerformanceBulletin) listAdapter.getChild(groupPosition, childPosition)); 
			}			
			break;
		case MyYamahaAdapter.GROUP_BULLETINS:
			showBulletin((PerformanceBulletin) listAdapter.getChild(groupPosition, childPosition));
			break;
		}
		// Every child click is reported as handled, including clicks that matched no branch.
		return true;
	}
	
	/**
	 * Logs the bulletin's motor name, then opens the bulletin detail screen keyed by
	 * getYpbNumber().
	 */
	private void showBulletin(PerformanceBulletin bulletin) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.flurry_event_param_name_result), bulletin.getMotorName());
        MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_performance_view_result), params);
        PerformanceBulletinDetailFragment fragment = PerformanceBulletinDetailFragment.newInstance(bulletin.getYpbNumber());
        FragmentManagerUtil.pushFragment(getActivity(), fragment);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        // The event is logged on every long press, including over group headers, where no menu
        // item is added.
        MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_edit_my_yamaha));		
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
        int groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition); // Get position of group being long clicked
        int childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition); // Get position of child being long clicked
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            // If the context menu was opened over a child (for non-empty groups)
    		Object object;
        	switch (groupPosition) {
        	case MyYamahaAdapter.GROUP_OUTBOARDS:
        		// The child index equal to the outboard count is the trailing add row, which gets
        		// no delete item. With three outboards, only children 0 to 2 get one.
        		if (childPosition != listAdapter.getOutboards().size()) {
                    Outboard outboard = (Outboard) listAdapter.getChild(groupPosition, childPosition);
                    menu.setHeaderTitle(outboard.getNickname());
                    menu.add(0, 1, 0, getString(R.string.btn_delete));                	
        		}
        		break;
        	case MyYamahaAdapter.GROUP_DEALERS:
        		if (childPosition != listAdapter.getDealers().size()) {
                    Dealer dealer = (Dealer) listAdapter.getChild(groupPosition, childPosition);
                    menu.setHeaderTitle(dealer.getName());
                    menu.add(0, 1, 0, getString(R.string.btn_delete));
        		}
        		break;
        	case MyYamahaAdapter.GROUP_SCHEDULES:
        	case MyYamahaAdapter.GROUP_BULLETINS:
                object = listAdapter.getChild(groupPosition, childPosition);
                // Only bulletins get a delete item here, so maintenance schedules in the schedules
                // group have no context menu entry.
                if (object instanceof PerformanceBulletin) {
                	PerformanceBulletin bulletin = (PerformanceBulletin) object;
                	menu.setHeaderTitle(bulletin.getMotorName());
                    menu.add(0, 1, 0, getString(R.string.btn_delete));
                }
        		break;
        	}
        }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		// Both positions stay 0 for non-child positions. Item 1 is only ever added for child rows.
		int groupPosition = 0, childPosition = 0;
        if (ExpandableListView.getPackedPositionType(info.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
        	groupPosition = ExpandableListView.getPackedPositionGroup(info.packedPosition); // Get position of group being long clicked
            childPosition = ExpandableListView.getPackedPositionChild(info.packedPosition); // Get position of child being long clicked        	
        }
		// Item id 1 is the single delete entry added in onCreateContextMenu; any other id falls
		// through to the superclass.
		switch(item.getItemId()) {
		case 1:
        	switch (groupPosition) {
        	case MyYamahaAdapter.GROUP_OUTBOARDS:
        		if (listAdapter.getOutboards().size() != childPosition) {
                	deleteOutboard((Outboard) listAdapter.getChild(groupPosition, childPosition));        			
        		}
        		break;
        	case MyYamahaAdapter.GROUP_DEALERS:
        		if (listAdapter.getDealers().size() != childPosition) {
                	deleteDealer((Dealer) listAdapter.getChild(groupPosition, childPosition));        			
        		}
        		break;
        	case MyYamahaAdapter.GROUP_SCHEDULES:
        	case MyYamahaAdapter.GROUP_BULLETINS:
        		// The cast holds because item 1 is only added over bulletin children in these two
        		// groups.
        		deletePerformanceBulletin((PerformanceBulletin) listAdapter.getChild(groupPosition, childPosition));
        		break;
        	}
            return true;
		}
		return super.onContextItemSelected(item);
	}
	
	private void deleteDealer(Dealer dealer) {
		// The dealer is not removed from storage. Its favorite flag is cleared and the record is
		// written back with Controller.insert, so the reload through fetchFavoriteDealers no
		// longer returns it.
		dealer.setFavorite(false);
		Controller.insert(getActivity(), dealer);
		loadDealers(getActivity());
        MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event__my_yamaha_delete_dealer));
	}
	
	private void deleteOutboard(Outboard outboard) {
		// Deletion is followed by a reload of this group only; the adapter update then triggers
		// the expand observer.
		Controller.delete(getActivity(), outboard);
		loadOutboards(getActivity());
        MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_my_yamaha_delete_outboard));
	}
	
	private void deletePerformanceBulletin(PerformanceBulletin bulletin) {
		Controller.delete(getActivity(), bulletin);
		loadBulletins(getActivity());
        Map<String, String> params = new HashMap<String, String>();
        params.put(getString(R.string.flurry_event_param_name_bulletin), bulletin.getMotorName());
        MainSlidingMenuActivity.logFlurryEvent(getString(R.string.flurry_event_my_yamaha_delete_bulletin), params);
	}
	
	private void loadDealers(Context context) {
		// Each load runs its query in call(), off the main thread, and hands the list to the
		// adapter in onSuccess. If call() throws, onSuccess is skipped and the group keeps its
		// earlier contents.
		new RoboAsyncTask<ArrayList<Dealer>>(context) {
			@Override
			public ArrayList<Dealer> call() throws Exception {
			    return Controller.fetchFavoriteDealers(context);
			}
			
			@Override
			protected void onSuccess(ArrayList<Dealer> result) {
				listAdapter.setDealers(result);
			}
		}.execute();
	}

	private void loadOutboards(Context context) {
		new RoboAsyncTask<ArrayList<Outboard>>(context) {
			@Override
			public ArrayList<Outboard> call() throws Exception {
                return Controller.fetchOutboards(getContext());
			}
			
			@Override
			protected void onSuccess(ArrayList<Outboard> result) {
				listAdapter.setOutboards(result);
			}
		}.execute();
	}
	
	private void loadBulletins(Context context) {
		new RoboAsyncTask<ArrayList<PerformanceBulletin>>(context) {
			@Override
			public ArrayList<PerformanceBulletin> call() throws Exception {
			    return Controller.fetchPerformanceBulletins(getContext());
			}
			
			@Override
			protected void onSuccess(ArrayList<PerformanceBulletin> result) {
				listAdapter.setPerformanceBulletins(result);
			}
		}.execute();
	}
	
	/**
	 * Callbacks the hosting activity supplies for the actions this fragment does not handle
	 * itself: adding a dealer and showing a maintenance schedule PDF.
	 */
	public interface MyYamahaActionHandler {
		public void handleAddDealer();
		public void handleShowPDF(Outboard.MaintenanceSchedule schedule);
	}
	
}
