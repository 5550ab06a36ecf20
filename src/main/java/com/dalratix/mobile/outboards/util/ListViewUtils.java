/*
 * List helpers: one inflates a spacing header row and adds it to a list, the other expands every
 * group of an expandable list.
 */
package com.dalratix.mobile.outboards.util;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dalratix.mobile.outboards.R;

public abstract class ListViewUtils {
	
	public static void addToSpacingToListView(ListView lv) {
		LayoutInflater inflater = LayoutInflater.from( lv.getContext() );
		// The list is passed as parent only so the layout params resolve; attachToRoot is false
		// because addHeaderView does the attaching.
		View view = inflater.inflate(R.layout.listitem_spacing_header, lv, false);
		lv.addHeaderView(view);
	}
	
	/**
	 * Expands all the groups of the expandable list view.
	 */
	public static void expandAllGroups(ExpandableListView lv){
		if( lv != null ){
			int count = lv.getExpandableListAdapter().getGroupCount();
			for( int i = 0; i < count; i++ ){
				lv.expandGroup(i);
			}
		}
	}
}
