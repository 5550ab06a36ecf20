/*
 * Shows FAQs as an expandable list where each group row is a question and its single child is the
 * answer. Both use the listitem_faq layout, with a Q or A label beside the text. setFAQs must be
 * called before the list asks for the group count, since faqs starts null.
 */
package com.dalratix.mobile.outboards.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.FAQ;

import java.util.ArrayList;

public class FAQAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	private ArrayList<FAQ> faqs;

	public FAQAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setFAQs(ArrayList<FAQ> faqs) {
        this.faqs = faqs;
        notifyDataSetChanged();
    }
    
	@Override
	public int getGroupCount() {
		return faqs.size();

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each question has exactly one child, its answer.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return faqs.get(groupPosition).getQuestion();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return faqs.get(groupPosition).getAnswer();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids reuse the group position, which stays unique because each group has one child.
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = inflater.inflate(R.layout.listitem_faq, parent, false);

		}
		
			TextView label = (TextView) v.findViewById(R.id.label);
			TextView text = (TextView) v.findViewById(R.id.text);

			// Question rows look up their views on every call, while answer rows keep them in a
			// ViewHolder.
			FAQ faq = faqs.get(groupPosition);
			label.setText(R.string.faq_label_q);
			text.setText(faq.getQuestion());

		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;

		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.listitem_faq, parent, false);
			v.setTag(holder);
			holder.labelText = (TextView) v.findViewById(R.id.label);
			holder.detailText = (TextView) v.findViewById(R.id.text);

		} else {
			holder = (ViewHolder) v.getTag();
		}

		FAQ faq = faqs.get(groupPosition);
		holder.labelText.setText(R.string.faq_label_a);
		holder.detailText.setText(faq.getAnswer());

		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Answer rows cannot be selected.
		return false;
	}

	static class ViewHolder {
        TextView labelText;
        TextView detailText;
    }

}
