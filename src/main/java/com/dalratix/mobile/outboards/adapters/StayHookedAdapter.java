/*
 * Serves a fixed four-row menu for a plain ListView, with each row showing a localized label. Row
 * order follows the StayHookedMenuItem constants, which getItem returns by position, while getView
 * reads labels from an array built in that same order in the constructor.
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

public class StayHookedAdapter extends BaseAdapter {

    public enum StayHookedMenuItem {
        News,
        MessageCenter,
        BoatersLog,
        YamahaOutboards;

        /**
         * Resolves the localized label for this item from string resources.
         */
        public String getString(Context context) {
            switch (StayHookedMenuItem.this) {
                case News:
                    return context.getString(R.string.label_news);
                case MessageCenter:
                    return context.getString(R.string.label_message_center);
                case BoatersLog:
                    return context.getString(R.string.label_boaters_log);
                case YamahaOutboards:
                    return context.getString(R.string.label_yamaha_outboardscom);
            }
            return "";
        }
    }

    @Inject
    private LayoutInflater layoutInflater;

    @Inject
    private Context context;

    private String[] titleValues;

    @Inject
    public StayHookedAdapter(Context c) {
        layoutInflater = LayoutInflater.from(c);
        titleValues = new String[]{c.getString(R.string.label_news), c.getString(R.string.label_message_center),
                c.getString(R.string.label_boaters_log), c.getString(R.string.label_yamaha_outboardscom)};
    }

    @Override
    public int getCount() {
        // Four rows, one per enum constant, which matches the length of titleValues.
        return StayHookedMenuItem.values().length;
    }

    @Override
    public Object getItem(int position) {

        switch (position) {
            case 0:
                return StayHookedMenuItem.News;
            case 1:
                return StayHookedMenuItem.MessageCenter;
            case 2:
                return StayHookedMenuItem.BoatersLog;
            case 3:
                return StayHookedMenuItem.YamahaOutboards;
        }
        // Positions outside 0 to 3 fall back to the first item.
        return StayHookedMenuItem.News;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and only its text is replaced.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.listitem_stay_hooked, parent, false);
        }

        TextView titleTextView = (TextView) convertView.findViewById(R.id.textView);
        titleTextView.setText(titleValues[position]);

        return convertView;
    }
}
