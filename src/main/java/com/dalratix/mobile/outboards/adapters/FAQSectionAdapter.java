/*
 * Lists FAQ section titles in a plain one-line row. The inflater and the starting section list are
 * filled by Guice field injection rather than by the constructor. setFAQSections replaces the list
 * and redraws, and getFAQSections hands back whichever list is current.
 */
package com.dalratix.mobile.outboards.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.dalratix.mobile.outboards.data.FAQSection;

import java.util.ArrayList;

public class FAQSectionAdapter extends BaseAdapter {
    @Inject
    private LayoutInflater inflater;

    @Inject
    private ArrayList<FAQSection> sections;

    /**
     * Injected fields are filled after this constructor returns, so they are still null inside it.
     */
    @Inject
    public FAQSectionAdapter(Context context) {
    }

    public void setFAQSections(ArrayList<FAQSection> sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    public ArrayList<FAQSection> getFAQSections() {
        return sections;
    }

    @Override
    public int getCount() {
        // Needs sections to be set, by injection or setFAQSections, before the list asks for its
        // count.
        return sections.size();
    }

    @Override
    public Object getItem(int position) {
        return sections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = convertView;

        if (v == null) {
            holder = new ViewHolder();
            // The platform's simple_list_item_1 layout has a single TextView with the id text1.
            v = inflater.inflate(android.R.layout.simple_list_item_1, parent,
                    false);
            v.setTag(holder);
            holder.textView = (TextView) v.findViewById(android.R.id.text1);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        FAQSection section = sections.get(position);
        holder.textView.setText(section.getTitle());

        return v;
    }

    static class ViewHolder {
        public TextView textView;
    }
}
