/*
 * Shows the details of one stored outboard in a list whose rows let the user rename it, open its
 * break-in procedure, view warranty info or open its registered dealer. newInstance puts the
 * outboard in the arguments bundle, onCreate reads it from there, and onItemClick picks the action
 * by adapter row id. Nickname edits come back through OutboardDetailAdapter's listener, are saved
 * via Controller and update the title. Scrolling or toggling focus moves keyboard focus between
 * the list and an edit field in a row.
 */
package com.dalratix.mobile.outboards.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.adapters.OutboardDetailAdapter;
import com.dalratix.mobile.outboards.data.database.Controller;
import com.dalratix.mobile.outboards.data.model.Dealer;
import com.dalratix.mobile.outboards.data.model.Outboard;

import java.sql.SQLException;

public class OutboardFragment extends BaseFragment 
    implements AdapterView.OnItemClickListener, OutboardDetailAdapter.OnSaveNicknameListener {
    
public static final String ARG_OUTBOARD = "com.dalratix.mobile.outboards.fragments.OutboardFragment.arg_outboard";
 
 private OutboardDetailAdapter listAdapter;
 /**
  * Set from the hosting activity in onAttach, which fails unless the activity implements
  * OutboardFragmentHandler.
  */
 private OutboardFragmentHandler handler;
 private ListView listView;

 private Outboard outboard;
 
 @Override
 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
     // Row ids: 0 = break-in procedure, 7 = warranty, 10 = dealer
     switch ((int) id) {
     case OutboardDetailAdapter.ROW_BTN_PROCEDURE:
         if (handler != null) {
             handler.handleShowBreakinProcedure(outboard);
         }
         break;
     case OutboardDetailAdapter.ROW_REG_DEALER:
    	 // Looks the dealer up by place id and display name. If the lookup throws SQLException or
    	 // finds no stored dealer, a dealer is built from the outboard's own data and stored.
    	 int dealerPlaceId = outboard.getDealerDorrozaId();
         Dealer dealer = null;
 		try {
			dealer = Controller.fetchDealer(getActivity(), dealerPlaceId, outboard.getDealerDisplayName());
			if (dealer == null) {
				throw new SQLException("no stored dealer " + dealerPlaceId);
			}
		} catch (SQLException e) {
			// Add dealer
			dealer = Dealer.from(outboard);
			// Stored here so that a record exists before the dealer's details screen opens.
			Controller.insert(getActivity(), dealer);
		} finally {
			// Runs after either branch has produced the dealer, so the details screen opens for a
			// fetched dealer and for a newly built one.
			DealerDetailsFragment fragment = DealerDetailsFragment.newInstance(dealer);
	        FragmentManagerUtil.pushFragment(getActivity(), fragment);        	        	
		}
		break;
     case OutboardDetailAdapter.ROW_BTN_YES:
         AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
         alert.setTitle(getString(R.string.dialog_warranty_info_title));
         alert.setMessage(getString(R.string.dialog_warranty_info_message));
         alert.setNegativeButton(android.R.string.ok, null);
         alert.show();
         break;
     }     
 }
 
 @Override
 public void saveNickname(String nickname) {
     outboard.setNickname(nickname);
     // The edited outboard object is persisted at once, so the new name survives leaving this
     // screen.
     Controller.update(getActivity(), outboard);

     dismissKeyboard();
     setTitle(nickname);
     refreshTitle(); // Refresh title to get the newly updated name
 }
 
 @Override
 public void toggleEditTextFocus(boolean shouldHaveTextFocus) {
     if (listView != null) {
         if (shouldHaveTextFocus) {
             // Letting descendants take focus first allows an edit field inside a row to receive
             // focus and the keyboard; meanwhile the list itself stops being focusable.
             listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
             listView.setFocusable(false);
         }
         else {
             // Giving the list focus priority and requesting focus pulls focus out of any edit
             // field in a row.
             listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
             listView.setFocusable(true);
             listView.requestFocus();                
         }
     }
     if (listAdapter != null) {
         listAdapter.setIsTextHaveFocused(shouldHaveTextFocus);
         // The adapter redraws its rows so they can show the new focus state.
         listAdapter.notifyDataSetChanged();
     }
 }
 
 /**
  * Use this instead of the constructor, because onCreate expects the arguments bundle to hold the
  * outboard under ARG_OUTBOARD.
  */
 public static OutboardFragment newInstance(Outboard outboard) {
     OutboardFragment fragment = new OutboardFragment();
     Bundle args = new Bundle();
     args.putSerializable(ARG_OUTBOARD, outboard);
     fragment.setArguments(args);
     return fragment;
 }
 
 @Override
 public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     outboard = (Outboard) getArguments().getSerializable(ARG_OUTBOARD);
     setTitle(outboard.getNickname());
 }
 
 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
     View view = inflater.inflate(R.layout.fragment_outboard, container, false);
     listView = (ListView) view.findViewById(R.id.listView);
     initializeListView(inflater);
     return view;
 }

 @Override
 public void onAttach(Activity activity) {
     super.onAttach(activity);
     try {
         handler = (OutboardFragmentHandler) activity;
     }
     catch (ClassCastException e) {
         throw new ClassCastException(activity.toString() + " must implement OutboardFragmentHandler");     
     }        
 }
 
 private void initializeListView(LayoutInflater inflater) {        
     // The footer is added before setAdapter, because older Android list views require that order.
     initializeListFooter(inflater);
     // The adapter survives view recreation and is only rebound to the outboard and the new list.
     // The footer, by contrast, is added to each newly inflated list.
     if (listAdapter == null) {
         listAdapter = new OutboardDetailAdapter(getActivity());
     }
     listAdapter.setOutboard(outboard);
     listAdapter.setOnSaveNicknameListener(this);
     listView.setAdapter(listAdapter);
     listView.setOnItemClickListener(this);
     listView.setOnScrollListener(new AbsListView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState) {
             // If list is being scrolled
             if (scrollState != SCROLL_STATE_IDLE) {
                 dismissKeyboard();
                 toggleEditTextFocus(false);
             }
         }
         
         @Override
         public void onScroll(AbsListView view, int firstVisibleItem,
                 int visibleItemCount, int totalItemCount) {
         }
     });
     listAdapter.notifyDataSetChanged();
 }
 
 private void initializeListFooter(LayoutInflater inflater) {
     View footer = inflater.inflate(R.layout.layout_motor_details_footer, listView, false);        
     listView.addFooterView(footer);
 }
 
 public interface OutboardFragmentHandler {
     public void handleShowBreakinProcedure(Outboard outboard);
 }
}
