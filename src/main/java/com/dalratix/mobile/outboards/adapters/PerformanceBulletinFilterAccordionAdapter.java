/*
 * Lists filter values as checkable rows whose checked state comes from a set of selected
 * positions, not from the checkboxes. A row click calls toggleIndex, which adds or removes that
 * position and passes the filter to the CheckListSelectListener, then redraws the row so its
 * checkbox matches the set. Rows alternate between two background colors.
 */
package com.dalratix.mobile.outboards.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletinFilters;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PerformanceBulletinFilterAccordionAdapter extends RecyclerView.Adapter<PerformanceBulletinFilterAccordionAdapter.CheckListItemViewHolder> {

    private CheckListSelectListener selectListener;
    private List<PerformanceBulletinFilters.Filter> filters = new ArrayList<>();
    /**
     * Holds positions in filters, not filter objects, so each entry refers to a row of the current
     * list.
     */
    private Set<Integer> selectedIndices = new HashSet<>();

    public void setFilters(List<PerformanceBulletinFilters.Filter> filters) {
        this.filters = filters;
        notifyDataSetChanged();
    }

    public void setSelectListener(CheckListSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setSelectedIndices(Set<Integer> selectedIndices) {
        // The set object is kept as given, so toggleIndex changes it in place.
        this.selectedIndices = selectedIndices;
        notifyDataSetChanged();
    }

    /**
     * Flips one position and reports its filter. It does not redraw, so callers must notify the
     * adapter, as the row click handler does.
     */
    public void toggleIndex(int index) {
        if (selectedIndices.contains(index)) {
            selectedIndices.remove(index);
        } else {
            selectedIndices.add(index);
        }

        if (selectListener != null) {
            selectListener.didToggleFilter(filters.get(index));
        }
    }

    @Override public int getItemCount() {
        return filters.size();
    }

    @Override public CheckListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_filter_check, parent, false);
        return new CheckListItemViewHolder(view);
    }

    @Override public void onBindViewHolder(CheckListItemViewHolder holder, int position) {
        holder.bind(position);
    }

    class CheckListItemViewHolder extends RecyclerView.ViewHolder {
        TextView mTitleTextView;
        CheckBox mCheckBox;

        CheckListItemViewHolder(View itemView) {
            super(itemView);

            mTitleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            // The checkbox does not handle touches itself, so only the row click changes the
            // selection and the box just mirrors selectedIndices.
            mCheckBox.setClickable(false);
        }

        void bind(final int position) {
            mTitleTextView.setText(filters.get(position).getValue());
            mCheckBox.setChecked(selectedIndices.contains(position));

            // Even positions get white_smoke and odd ones white, so rows 0 and 2 share a color.
            itemView.setBackgroundResource(position % 2 == 0 ? R.color.white_smoke : R.color.white);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    toggleIndex(position);
                    // toggleIndex only changes the set, so the row is redrawn here to update its
                    // checkbox.
                    notifyItemChanged(position);
                }
            });
        }
    }

    public interface CheckListSelectListener {
        void didToggleFilter(PerformanceBulletinFilters.Filter filter);
    }
}
