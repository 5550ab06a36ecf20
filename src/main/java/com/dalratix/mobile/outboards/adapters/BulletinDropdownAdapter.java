/*
 * Feeds a spinner of performance bulletin filters. Position 0 is a made-up "All <placeholder>"
 * entry and each later position p maps to the filter at index p - 1. The collapsed view shows the
 * chosen filter's value beside a down caret, while dropdown rows show the filter's toString and
 * turn gray when the adapter is disabled. Observers are held in a DataSetObservable, and
 * setFilters notifies them itself.
 */
package com.dalratix.mobile.outboards.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletinFilters.Filter;

import java.util.ArrayList;

public class BulletinDropdownAdapter implements SpinnerAdapter, ListAdapter {
    /**
     * Holds the spinner's registered observers; both notify methods forward to it.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<Filter> filters;
    private String placeholder;
    /**
     * One flag for all rows; isEnabled ignores the position.
     */
    private boolean enabled;

    public BulletinDropdownAdapter(Context context, String _placeholder) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        filters = new ArrayList<>();
        placeholder = _placeholder;
        enabled = true;
    }

    /**
     * Keeps the caller's list itself and tells observers to redraw.
     */
    public void setFilters(ArrayList<Filter> _filters) {
        filters = _filters;
    	notifyDataSetChanged();
    }
    
    /**
     * Does not notify observers, so the change shows only when rows are next drawn.
     */
    public void setEnabled(boolean _enabled) {
    	enabled = _enabled;
    }
    
    @Override
    public boolean isEnabled(int position) {
    	return enabled;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	View v = convertView;

        if (v == null) {
            v = layoutInflater.inflate(R.layout.listitem_perf_bulletin_selection, parent, false);
        }

        TextView tv = (TextView) v.findViewById(R.id.textView);
        String text;
        // Position 0 is the all row; any other position p reads the filter at p - 1, so position 2
        // shows the second filter.
        if(position == 0) {
            text = "All " + placeholder;
        }
        else {
            text = filters.get(position - 1).toString();
        }

        tv.setText(text);
        if (!isEnabled(position)) {
            tv.setTextColor(Color.GRAY);
        } else {
            // A reused row may come grayed from a disabled state, so the layout's black is set back.
            tv.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        return v;
    }


    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * Notifies the attached observers that the underlying data has been changed
     * and any View reflecting the data set should refresh itself.
     */
    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    /**
     * Notifies the attached observers that the underlying data is no longer valid
     * or available. Once invoked this adapter is no longer valid and should
     * not report further data set changes.
     */
    public void notifyDataSetInvalidated() {
        mDataSetObservable.notifyInvalidated();
    }

    /**
     * Reported false so the list asks isEnabled for each row, which is how the disabled state
     * takes effect.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        // One more than the filter count for the leading all row, so an empty filter list still
        // gives a count of 1.
        return filters.size()+1;
    }

    @Override
    public Object getItem(int position) {
        Filter filter = null;
        // The all row gets a new Filter built from "0" and "*" on each call.
        if(position < 1) {
            filter = new Filter("0", "*");
        }
        else {
            filter = filters.get(position - 1);
        }

        return filter;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = layoutInflater.inflate(R.layout.layout_filter_header, parent, false);
        }

        TextView tv = (TextView) v.findViewById(R.id.headerTextView);
        ImageView iv = (ImageView) v.findViewById(R.id.imageView);

        String text;
        if(position == 0) {
            text = "All " + placeholder;
        }
        else {
            // The collapsed view shows getValue, while dropdown rows show toString.
            text = filters.get(position - 1).getValue();
        }

        tv.setText(text);
        iv.setImageResource(R.drawable.ic_downcaret);
        return v;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Always non-empty, since the all row is present even with no filters.
        return false;
    }
}
