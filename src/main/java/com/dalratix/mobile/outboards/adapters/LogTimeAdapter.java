/*
 * Shows the break-in log entries for one step as a single expandable group. The group's header
 * names the step, and each row lists an entry's date and duration, followed by one extra row for
 * adding a log. Callers pass the step to the constructor, then supply an outboard through
 * setOutboard, which chooses between the two-stroke and four-stroke header labels, and the entry
 * list through setEntries; each setter refreshes the list. getChildrenCount adds one to the entry
 * count, and getChildView uses isLastChild to draw that extra row instead of reading an entry.
 */
package com.dalratix.mobile.outboards.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.BreakinEntry;
import com.dalratix.mobile.outboards.data.model.Outboard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LogTimeAdapter extends BaseExpandableListAdapter {

	public final static int groupCount = 1;
    public static final int GROUP_LOGS = 0;
	private LayoutInflater inflater;


	private Outboard outboard;
    private ArrayList<BreakinEntry> entries;
    private BreakinEntry.EntryType entryType;
	/**
	 * Set from the outboard's break-in id in setOutboard; when true, getLogGroupLabel picks the
	 * two-stroke text for steps 1 to 3.
	 */
	private boolean isTwoStrokeBreakin=false;
	
	/**
	 * Holds a row's views and is stored in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private static class ChildViewHolder{
		TextView durationText, dateText;
        View seperatorView;

		public ChildViewHolder(View view){
			dateText = (TextView) view.findViewById(R.id.txt_date);
			durationText = (TextView) view.findViewById(R.id.txt_duration);
			seperatorView =  view.findViewById(R.id.seperatorView);
		}


		/**
		 * A recycled row keeps the text and visibility from its last use, so getChildView resets
		 * every row before drawViewForLogs fills it.
		 */
		public void prepareForReuse(){
			dateText.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            seperatorView.setVisibility(View.VISIBLE);
			dateText.setText("");
			durationText.setText("");
		}
	}
	
	public LogTimeAdapter(Context context){
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Only this constructor sets entryType, which getLogGroupLabel switches on whenever the header
	 * is drawn.
	 */
	public LogTimeAdapter(Context context, BreakinEntry.EntryType entryType){
		inflater = LayoutInflater.from(context);
        this.entryType=entryType;
	}

	
	public void setOutboard(Outboard outboard){
		this.outboard = outboard;
		// True when the boat's break-in id contains the character '2' anywhere, so an id such as
		// "B2" selects the two-stroke labels; this needs a non-null outboard, boat and id.
		isTwoStrokeBreakin=this.outboard.getBoat().getBreakInId().contains("2");
		notifyDataSetChanged();
	}
	
	public Outboard getOutboard(){
		return outboard;
	}
	
	public void setEntries(ArrayList<BreakinEntry> entries){
		this.entries=entries;
		notifyDataSetChanged();
	}
	
	public ArrayList<BreakinEntry> getEntries(){
		return entries;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(groupPosition==GROUP_LOGS)
            return entries.get(childPosition);

		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
        // A null entry list still yields one row, the add-log row.
        int itemCount=0;
        if(entries!=null)
            itemCount=entries.size();

        itemCount++;//The trailing add-log row
        return itemCount;
	}

	@Override
	public ArrayList<? extends Object> getGroup(int groupPosition) {
        if (groupPosition == GROUP_LOGS)
            return entries;
        return null;
	}

	@Override
	public int getGroupCount() {
		return groupCount;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(R.layout.listitem_section_header, parent, false);	
			// A disabled header view acts as a section label rather than a pressable row.
			convertView.setEnabled(false);
		}
		
		TextView textView = (TextView) convertView.findViewById(R.id.textView);

		if(groupPosition==GROUP_LOGS){
            textView.setText(getLogGroupLabel());
		}
		
		return convertView;
	}
	
	


	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		
		
		if(convertView==null){
			convertView=inflater.inflate(R.layout.listitem_log, parent, false);
			convertView.setTag(new ChildViewHolder(convertView));
		}
		
		final ChildViewHolder viewHolder = (ChildViewHolder) convertView.getTag();
		viewHolder.prepareForReuse();
		
		if(groupPosition==GROUP_LOGS){
            drawViewForLogs(viewHolder, childPosition, isLastChild);
		}

		return convertView;
	}


    private void drawViewForLogs(ChildViewHolder viewHolder, int childPosition, boolean isLastChild) {
        // isLastChild is true at position entries.size(), one past the last entry, which is the
        // add-log row; any other position shows the entry at that index.
        if(isLastChild){
            // The last row is the "+" entry for adding a log
          viewHolder.dateText.setText(R.string.break_in_step_log);
          viewHolder.durationText.setText("+");
        }else{
            String startTime=convertLongToDateString(entries.get(childPosition).getEntryDate());
            String duration=convertLongToDurationString(entries.get(childPosition).getDuration());
            viewHolder.dateText.setText(startTime);
            viewHolder.durationText.setText(duration);
        }
    }

	private String getLogGroupLabel(){
        int groupLabel=0;
        switch(entryType){
            case Step1:
                groupLabel=isTwoStrokeBreakin ? R.string.break_in_step_1_longlabel_2stroke : R.string.break_in_step_1_longlabel_4stroke;
                break;
            case Step2:
                groupLabel=isTwoStrokeBreakin ? R.string.break_in_step_2_longlabel_2stroke : R.string.break_in_step_2_longlabel_4stroke;
                break;
            case Step3:
                groupLabel=isTwoStrokeBreakin ? R.string.break_in_step_3_longlabel_2stroke : R.string.break_in_step_3_longlabel_4stroke;
                break;
            case Step4:
                // Step4 uses the four-stroke label whatever the break-in type.
                groupLabel=R.string.break_in_step_4_longlabel_4stroke;
                break;
        }

        return getResourceString(groupLabel);
	}


    /**
     * Formats epoch milliseconds as month/day/year in the default time zone; a new
     * SimpleDateFormat is built on each call, so rows share no formatter state.
     */
    private String  convertLongToDateString(long dateInMillis){
        String convertedString="";
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("MM/dd/yyyy");
        Date date=new Date(dateInMillis);
        convertedString=simpleDateFormat.format(date);
        return convertedString;
    }

    /**
     * Splits the duration into whole hours and leftover minutes and drops the seconds. For
     * example, 5,400,000 ms gives hours 1 and minutes 90 - 60 = 30, shown as "1 " plus the
     * singular hour label, " , ", then "30 " plus the plural minutes label. A duration under one
     * minute returns an empty string.
     */
    private String  convertLongToDurationString(long durationInMillis){
        String convertedString="";

        long hours = TimeUnit.MILLISECONDS.toHours(durationInMillis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationInMillis) - TimeUnit.HOURS.toMinutes(hours);

        StringBuilder stringBuilder=new StringBuilder();


        // A zero part is left out, and the separator is added only when minutes follow; the
        // singular label is used only for a count of exactly 1.
        if(hours!=0) {
            String format = "%d " + (hours > 1 ? getResourceString(R.string.label_hours) : getResourceString(R.string.label_hour));
            stringBuilder.append(String.format(format, hours));
            stringBuilder.append(minutes!=0 ? " , " : "");
        }

        if(minutes!=0) {
            String format = "%d " + (minutes > 1 ? getResourceString(R.string.label_minutes) : getResourceString(R.string.label_minute));
            stringBuilder.append(String.format(format, minutes));
        }

        convertedString=stringBuilder.toString();

        return convertedString;
    }
    

	/**
	 * Resolves strings through the inflater's context, which is the one passed to the constructor.
	 */
	private String getResourceString(int resourceId) {
		return inflater.getContext().getResources().getString(resourceId);
	}
	

}
