/*
 * Supplies a fixed four-item menu, where each row shows a localized title with an icon drawn to
 * its left. The constructor loads the titles and icons into two parallel arrays, so one position
 * indexes both, and the two arrays must keep the same length and order.
 */
package com.dalratix.mobile.outboards.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.dalratix.mobile.outboards.R;

public class MainMenuListAdapter extends BaseAdapter {

	String[] menuTitles;
	int[] menuIcons;

	/**
	 * Filled by field injection rather than by the constructor, which never touches it.
	 */
	@Inject
	private LayoutInflater layoutInflater; 
	
	static class ViewHolder {
		TextView textView;
		
		/**
		 * Stores itself in the row's tag, which getView reads back when the row is recycled.
		 */
		public ViewHolder(View view) {
			textView = (TextView) view.findViewById(android.R.id.text1);
			view.setTag(this);
		}
	}

	@Inject
	public MainMenuListAdapter(Context context) {
		menuTitles = new String[4];
		menuTitles[0] = context.getString(R.string.btn_my_yamaha);
		menuTitles[1] = context.getString(R.string.btn_dealers);
		menuTitles[2] = context.getString(R.string.btn_performance_bulletins);
		menuTitles[3] = context.getString(R.string.btn_stay_hooked);
		
        menuIcons=new int[]{R.drawable.ic_myyamaha_sliding_menu,
        				 	R.drawable.ic_dealers_sliding_menu,
                            R.drawable.ic_bulletins_sliding_menu,
                            R.drawable.ic_hooked_sliding_menu};

	}
	
	public int getCount() {
		return menuTitles.length;
	}

	public Object getItem(int position) {
		return menuTitles[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.listitem_menu, parent, false);
			viewHolder = new ViewHolder(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.textView.setText(menuTitles[position]);
        // The icon is set as the TextView's left compound drawable, so the row needs no separate
        // image view.
        viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(menuIcons[position], 0, 0, 0);

		return convertView;
	}

}
