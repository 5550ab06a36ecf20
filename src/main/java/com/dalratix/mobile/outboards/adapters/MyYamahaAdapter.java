/*
 * Drives a sectioned expandable list of outboards, dealers, maintenance schedules and performance
 * bulletins. Outboards and dealers are always the first two groups, and each ends with an
 * add-button row; the schedule and bulletin groups appear only when they are non-empty. When there
 * are no schedules, the bulletins move up to position 2, so each group method checks
 * maintenanceSchedules.size() for that position. setOutboards also rebuilds the schedule list, so
 * the schedules follow the outboards most recently set.
 */
package com.dalratix.mobile.outboards.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.google.inject.Inject;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.Dealer;
import com.dalratix.mobile.outboards.data.model.Outboard;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;

import java.util.ArrayList;

public class MyYamahaAdapter extends BaseExpandableListAdapter {
	/**
	 * These are the group positions when every section is shown; with no schedules, position 2
	 * holds the bulletins and getGroupCount never reaches position 3.
	 */
	public static final int GROUP_OUTBOARDS = 0;
	public static final int GROUP_DEALERS = 1;
	public static final int GROUP_SCHEDULES = 2;
	public static final int GROUP_BULLETINS = 3;
	@Inject
	private ArrayList<Outboard> outboards;
	@Inject
	private ArrayList<Dealer> dealers;
	@Inject
	private ArrayList<PerformanceBulletin> performanceBulletins;
	/**
	 * Derived data: setOutboards clears and refills it, so the injected list must be non-null
	 * before that call.
	 */
	@Inject
	private ArrayList<Outboard.MaintenanceSchedule> maintenanceSchedules;

	private static class ViewHolder {
		TextView textView1, textView2;
		Button button;
        View seperatorView;

		public ViewHolder(View view) {
			textView1 = (TextView) view.findViewById(R.id.textView1);
			textView2 = (TextView) view.findViewById(R.id.textView2);
			button = (Button) view.findViewById(R.id.button);
			seperatorView =  view.findViewById(R.id.seperatorView);
		}

		/**
		 * Turns a row into an add button; the text views become INVISIBLE rather than GONE, so
		 * they still take up layout space behind the button.
		 */
		public void asButton(String buttonText) {
			button.setText(buttonText);
			textView1.setVisibility(View.INVISIBLE);
			textView2.setVisibility(View.INVISIBLE);
			button.setVisibility(View.VISIBLE);
            seperatorView.setVisibility(View.INVISIBLE);
		}

		/**
		 * Undoes asButton and the GONE that the configure methods set on textView2, since a
		 * recycled row may have been either kind of row.
		 */
		public void prepareForReuse(){
			textView1.setVisibility(View.VISIBLE);
			textView2.setVisibility(View.VISIBLE);
			button.setVisibility(View.GONE);
            seperatorView.setVisibility(View.VISIBLE);
			textView1.setText("");
			textView2.setText("");
		}
	}

	@Inject
	private LayoutInflater inflater;

	@Inject
	public MyYamahaAdapter(Context context) {
	}

	public void setDealers(ArrayList<Dealer> dealers) {
		this.dealers = dealers;
		notifyDataSetChanged();
	}

	public ArrayList<Dealer> getDealers() {
		return dealers;
	}

	public void setOutboards(ArrayList<Outboard> outboards) {
		this.outboards = outboards;
		// Collects each distinct schedule in first-seen order, so outboards with Stroke4, Stroke2,
		// Stroke4 give [Stroke4, Stroke2]. The list is cleared first so that schedules of removed
		// outboards do not remain.
		maintenanceSchedules.clear();
		for (Outboard outboard : outboards) {
			Outboard.MaintenanceSchedule schedule = outboard.getScheduleType();
            if (!maintenanceSchedules.contains(schedule))
                maintenanceSchedules.add(schedule);

        }
		notifyDataSetChanged();
	}

	public ArrayList<Outboard> getOutboards() {
		return outboards;
	}

	public void setPerformanceBulletins(ArrayList<PerformanceBulletin> performanceBulletins) {
		this.performanceBulletins = performanceBulletins;
		notifyDataSetChanged();
	}

	public ArrayList<PerformanceBulletin> getPerformancebulletins() {
		return performanceBulletins;
	}
	
	public ArrayList<Outboard.MaintenanceSchedule> getMaintenanceSchedules() {
		return maintenanceSchedules;
	}

	@Override
	public ArrayList<? extends Object> getGroup(int groupPosition) {
		switch (groupPosition) {
		case GROUP_OUTBOARDS:
			return outboards;
		case GROUP_DEALERS:
			return dealers;
		case GROUP_SCHEDULES:
			// With no schedules, control falls through to the bulletins case, matching the move of
			// the bulletins to position 2.
			if (maintenanceSchedules.size() > 0)
				return maintenanceSchedules;
		case GROUP_BULLETINS:
			return performanceBulletins;
		default:
			return null;
		}
	}

	@Override
	public int getGroupCount() {
        // Outboards and dealers are always counted; for example, no schedules and three bulletins
        // give 3 groups, with the bulletins at position 2.
        int sections = 2;
        if (maintenanceSchedules.size() > 0)
            sections += 1;
        if (performanceBulletins.size() > 0)
            sections += 1;
		return sections;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		switch (groupPosition) {
		case GROUP_OUTBOARDS:
			return outboards.get(childPosition);
		case GROUP_DEALERS:
			return dealers.get(childPosition);
		case GROUP_SCHEDULES:
			if (maintenanceSchedules.size() > 0)
				return maintenanceSchedules.get(childPosition);
			else
				return performanceBulletins.get(childPosition);
		case GROUP_BULLETINS:
			return performanceBulletins.get(childPosition);
		default:
			return null;
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int childCount = 0;
		switch (groupPosition) {
		case GROUP_OUTBOARDS:
            // Adds one row for the add button, so a null list still gives that single row.
            childCount = outboards != null ? outboards.size() : 0;
            childCount += 1;
			break;
		case GROUP_DEALERS:
            // Adds the same extra row as the outboards group, here for the add-dealer button.
            childCount = dealers != null ? dealers.size() : 0;
            childCount += 1;
			break;
		// The schedule and bulletin groups have no add row, so their counts are the plain list
		// sizes.
		case GROUP_SCHEDULES:
			if (maintenanceSchedules.size() > 0)
				childCount = maintenanceSchedules.size();
			else
				childCount = performanceBulletins.size();
			break;
		case GROUP_BULLETINS:
			childCount = performanceBulletins.size();
			break;
		}

		return childCount;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_section_header, parent, false);
			convertView.setEnabled(false);
		}

		TextView textView = (TextView) convertView.findViewById(R.id.textView);

		switch (groupPosition) {
		case GROUP_OUTBOARDS:
			textView.setText(R.string.my_yamaha_label_outboards);
			break;
		case GROUP_DEALERS:
			textView.setText(R.string.my_yamaha_label_dealers);
			break;
		case GROUP_SCHEDULES:
			if (maintenanceSchedules.size() > 0)
				textView.setText(R.string.my_yamaha_label_maintenance);
			else
				textView.setText(R.string.my_yamaha_label_bulletins);
			break;
		case GROUP_BULLETINS:
			textView.setText(R.string.my_yamaha_label_bulletins);
			break;
		}

		return convertView;
	}



	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_my_yamaha, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}

		// Every row is reset first, because recycled views serve all four groups and both row
		// kinds.
		final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		viewHolder.prepareForReuse();

		switch (groupPosition) {
		case GROUP_OUTBOARDS:
            configureViewForOutboard(viewHolder, childPosition, isLastChild);
			break;
		case GROUP_DEALERS:
            configureViewForDealer(viewHolder, childPosition, isLastChild);
			break;
		case GROUP_SCHEDULES:
			if (maintenanceSchedules.size() > 0)
                configureViewForMaintenance(viewHolder, childPosition);
			else
                configureViewForPerformanceBulletin(viewHolder, childPosition);
			break;
		case GROUP_BULLETINS:
            configureViewForPerformanceBulletin(viewHolder, childPosition);
			break;
		}

		return convertView;
	}

    private void configureViewForOutboard(ViewHolder viewHolder, int childPosition, boolean isLastChild) {
        // isLastChild is true only for the extra row counted in getChildrenCount, at index
        // outboards.size(); the dealer method relies on the same rule.
        if (isLastChild) {
            viewHolder.asButton(inflater.getContext().getResources().getString(R.string.my_yamaha_btn_add_outboard));
        } else {
            Outboard outboard = outboards.get(childPosition);
            viewHolder.textView1.setText(outboard.getNickname());
            viewHolder.textView2.setVisibility(View.GONE);
        }
    }

    private void configureViewForDealer(ViewHolder viewHolder, int childPosition, boolean isLastChild) {
        if (isLastChild) {
            viewHolder.asButton(inflater.getContext().getResources().getString(R.string.my_yamaha_btn_add_dealer));
        } else {
            Dealer dealer = dealers.get(childPosition);
            viewHolder.textView1.setText(dealer.getName());
            viewHolder.textView2.setVisibility(View.GONE);
        }
    }

	private void configureViewForPerformanceBulletin(ViewHolder viewHolder, int childPosition) {
		PerformanceBulletin performanceBulletin = performanceBulletins.get(childPosition);
		viewHolder.textView1.setText(performanceBulletin.getMotorName());
		viewHolder.textView2.setVisibility(View.GONE);
	}

    private void configureViewForMaintenance(ViewHolder viewHolder, int childPosition) {
        Outboard.MaintenanceSchedule schedule = maintenanceSchedules.get(childPosition);
        // The model class maps the schedule to a string resource id, and the text is read through
        // the inflater's context.
        int nameResourceId = Outboard.MaintenanceSchedule.getMaintenanceNameResourceId(schedule);
        viewHolder.textView1.setText(inflater.getContext().getString(nameResourceId));
        viewHolder.textView2.setVisibility(View.GONE);
    }

	private int getUniqueMotorSchedules() {
		boolean stroke2 = false;
		boolean stroke4 = false;
		boolean strokeHPDI = false;

		for (Outboard outboard : outboards) {
			switch (outboard.getScheduleType()) {
			case Stroke2:
				stroke2 = true;
				continue;
			case Stroke4:
				stroke4 = true;
				continue;
			case StrokeHDPI:
				strokeHPDI = true;
			}
		}

		int schedules = 0;
		if (stroke2)
			schedules++;
		if (stroke4)
			schedules++;
		if (strokeHPDI)
			schedules++;

		return schedules;
	}
}
