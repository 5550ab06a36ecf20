/*
 * Backs an expandable list of an outboard's break-in procedure: a title group showing the
 * outboard's nickname, then one group per step, each with a single child row that describes the
 * step and shows a check image once that step is marked complete. setOutboard must be called
 * before the list draws. It decides from the boat's break-in id whether there are four or five
 * groups, and getGroupView reads the nickname from the outboard. Callers mark steps through
 * setEntryStepComplete, which stores the flag and redraws, and areAllStepsCompleted combines those
 * flags into one answer.
 */
package com.dalratix.mobile.outboards.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.BreakinEntry;
import com.dalratix.mobile.outboards.data.model.Outboard;

public class BreakInAdapter extends BaseExpandableListAdapter {

    /**
     * Group positions: 0 is the title, and steps 1 to 4 follow at positions 1 to 4, so a
     * four-group list shows steps 1 to 3 only.
     */
    public static final int GROUP_TITLE = 0;
    public static final int GROUP_STEP1 = GROUP_TITLE + 1;
    public static final int GROUP_STEP2 = GROUP_TITLE + 2;
    public static final int GROUP_STEP3 = GROUP_TITLE + 3;
    public static final int GROUP_STEP4 = GROUP_TITLE + 4;

    /**
     * Each group has exactly one child, the step's description row.
     */
    private static final int CHILD_COUNT = 1;
    private LayoutInflater inflater;
    private Outboard outboard;
    /**
     * Per-step completion flags start false, are set by setEntryStepComplete and are read when
     * child rows are drawn.
     */
    private boolean step1Complete;
    private boolean step2Complete;
    private boolean step3Complete;
    private boolean step4Complete;
    private boolean isTwoStroke;
    /**
     * setOutboard sets this to 5 (title plus four steps) or 4 (title plus three steps); being
     * static, the value is shared by every instance of this adapter.
     */
    private static int GROUP_COUNT = 4;

    public BreakInAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOutboard(Outboard outboard) {
        this.outboard = outboard;
        // A break-in id containing the character "2" anywhere selects the two-stroke procedure;
        // the outboard, its boat and the id must be non-null or this line throws.
        this.isTwoStroke = outboard.getBoat().getBreakInId().contains("2");
        if(isTwoStroke) {
            GROUP_COUNT = 5;
        } else {
            GROUP_COUNT = 4;
        }
        // Redraws so the new group count, nickname and step labels take effect.
        notifyDataSetChanged();
    }

    public Outboard getOutboard() {
        return this.outboard;
    }

    @Override
    public int getGroupCount() {
        return GROUP_COUNT;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return CHILD_COUNT;
    }

    /**
     * Groups carry no data object; getGroupView builds each header from its position alone.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    /**
     * Returns the child position boxed as an Integer, which is 0 here because every group has one
     * child.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        // Header rows are disabled once, when inflated; recycled headers were made here, so they
        // keep that state.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.listitem_section_header, viewGroup, false);
            convertView.setEnabled(false);
        }

        TextView tv = (TextView) convertView.findViewById(R.id.textView);
        switch (groupPosition) {
            case GROUP_TITLE:
                // Reads the outboard, so setOutboard must have run before the list draws.
                tv.setText(outboard.getNickname());
                break;
            case GROUP_STEP1:
                tv.setText(R.string.break_in_label_step_1);
                break;
            case GROUP_STEP2:
                tv.setText(R.string.break_in_label_step_2);
                break;
            case GROUP_STEP3:
                tv.setText(R.string.break_in_label_step_3);
                break;
            case GROUP_STEP4:
                tv.setText(R.string.break_in_label_step_4);
                break;
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_breakin_procedure, viewGroup, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Resets bold text, a hidden check image and a visible separator, so a recycled row
        // carries nothing over from the group it last showed.
        holder.prepareForReuse();

        switch (groupPosition) {
            // The title child is the only row drawn in normal weight with its separator hidden.
            case GROUP_TITLE:
                holder.textView.setText(R.string.break_in_outboard_information);
                holder.textView.setTypeface(null, Typeface.NORMAL);
                holder.seperatorView.setVisibility(View.INVISIBLE);
                break;
            case GROUP_STEP1:
                // Each step's text depends on the stroke type, and its check image shows only when
                // that step's flag is true.
                holder.textView.setText(isTwoStroke ? R.string.break_in_label_first_ten_minutes : R.string
                        .break_in_label_first_hour);
                holder.image.setVisibility(step1Complete ? View.VISIBLE : View.GONE);
                break;
            case GROUP_STEP2:
                holder.textView.setText(isTwoStroke ? R.string.break_in_label_next_fifty_minutes : R.string
                        .break_in_label_second_hour);
                holder.image.setVisibility(step2Complete ? View.VISIBLE : View.GONE);
                break;
            case GROUP_STEP3:
                holder.textView.setText(isTwoStroke ? R.string.break_in_label_next_2_hours : R.string
                        .break_in_label_eight_hour);
                holder.image.setVisibility(step3Complete ? View.VISIBLE : View.GONE);
                break;
            case GROUP_STEP4:
                holder.textView.setText(isTwoStroke ? R.string.break_in_label_next_7_hours : R.string
                        .break_in_label_next_7_hours);
                holder.image.setVisibility(step4Complete ? View.VISIBLE : View.GONE);
                break;
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Stores one step's completion flag and redraws, so the step's check image appears or
     * disappears at once.
     */
    public void setEntryStepComplete(BreakinEntry.EntryType entryStep, boolean complete) {

        switch (entryStep) {
            case Step1:
                step1Complete = complete;
                break;
            case Step2:
                step2Complete = complete;
                break;
            case Step3:
                step3Complete = complete;
                break;
            case Step4:
                step4Complete = complete;
        }

        notifyDataSetChanged();
    }

    /**
     * Works out the stroke type again from the break-in id, so the outboard must be set;
     * two-stroke needs all four steps, otherwise steps 1 to 3 suffice, matching the three step
     * groups shown.
     */
    public boolean areAllStepsCompleted() {
        boolean is2Stroke = outboard.getBoat().getBreakInId().contains("2");
        if(is2Stroke) {
            if (step1Complete && step2Complete && step3Complete && step4Complete) {
                return true;
            }
        } else {
            if (step1Complete && step2Complete && step3Complete)
                return true;
        }
        return false;
    }

    /**
     * Holds the child row's three views, looked up once at inflation and kept as the row's tag.
     */
    private static class ViewHolder {
        View seperatorView;
        TextView textView;
        ImageView image;

        public ViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.textView);
            image = (ImageView) view.findViewById(R.id.imageView);
            seperatorView = view.findViewById(R.id.seperatorView);
        }

        /**
         * Puts back the defaults each getChildView call expects before it sets the parts that
         * depend on the group.
         */
        public void prepareForReuse() {
            textView.setVisibility(View.VISIBLE);
            textView.setTypeface(null, Typeface.BOLD);
            image.setVisibility(View.GONE);
            seperatorView.setVisibility(View.VISIBLE);
            textView.setText("");
        }
    }
}
