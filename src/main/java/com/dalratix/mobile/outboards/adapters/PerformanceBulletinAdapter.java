/*
 * Shows performance bulletins in a RecyclerView with one extra row at each end. Position 0 is a
 * top buffer, positions 1 to n hold the bulletins, and position n + 1 is a paging indicator whose
 * spinner follows setLoading. getItemViewType maps positions to these three kinds,
 * onCreateViewHolder inflates a matching holder, and onBindViewHolder shifts the position down by
 * one to index the list. Each bulletin row builds its engine, configuration and power-matched
 * texts from format strings and reports clicks and long clicks to the ItemSelectListener.
 */
package com.dalratix.mobile.outboards.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.data.model.PerformanceBulletin;

import java.util.ArrayList;
import java.util.Locale;

public class PerformanceBulletinAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type keys. The code only compares them, so their values matter only in being distinct.
     */
    private static final int VIEW_TYPE_PERFORMANCE_BULLETIN = 703;
    private static final int VIEW_TYPE_PAGING_INDICATOR = 266;
    private static final int VIEW_TYPE_TOP_BUFFER = 770;

    /**
     * Read by the bulletin holders to load the format and label strings for each row.
     */
    Context context;

    @Inject private ArrayList<PerformanceBulletin> performanceBulletins = new ArrayList<>();
    /**
     * Kept here so that any rebind of the paging row picks up the current value.
     */
    private boolean isLoading;

    private ItemSelectListener itemSelectListener;

    @Inject public PerformanceBulletinAdapter(Context context) {
        this.context = context;
    }

    public void setPerformanceBulletins(ArrayList<PerformanceBulletin> performanceBulletins) {
        // The list object is kept as given, so later addPerformanceBulletins calls append into
        // that same list.
        this.performanceBulletins = performanceBulletins;

        notifyDataSetChanged();
    }

    /**
     * Appends a page of results and redraws everything, including the paging row, which moves to
     * the new end.
     */
    public void addPerformanceBulletins(ArrayList<PerformanceBulletin> performanceBulletins) {
        this.performanceBulletins.addAll(performanceBulletins);

        notifyDataSetChanged();
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;

        // Only the paging row, at position size + 1, is redrawn; with 3 bulletins that is position
        // 4.
        notifyItemChanged(performanceBulletins.size() + 1);
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    @Override public int getItemViewType(int position) {
        // With 3 bulletins, 0 is the buffer, 1 to 3 are bulletins and 4 is the indicator. An empty
        // list still has the buffer at 0 and the indicator at 1.
        if (position == 0) {
            return VIEW_TYPE_TOP_BUFFER;
        }

        if (position == performanceBulletins.size() + 1) {
            return VIEW_TYPE_PAGING_INDICATOR;
        } else {
            return VIEW_TYPE_PERFORMANCE_BULLETIN;
        }
    }

    @Override public int getItemCount() {
        // Two rows beyond the bulletins: the top buffer and the paging indicator.
        return performanceBulletins.size() + 2;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_PERFORMANCE_BULLETIN: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_performance_bulletin, parent, false);
                return new PerformanceBulletinViewHolder(view);
            }
            case VIEW_TYPE_PAGING_INDICATOR: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_paging_indicator, parent, false);
                return new PagingIndicatorViewHolder(view);
            }
            // Any unknown type falls back to the top buffer, so a holder is always returned.
            case VIEW_TYPE_TOP_BUFFER:
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_top_buffer, parent, false);
                return new TopBufferViewHolder(view);
            }
        }
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PerformanceBulletinViewHolder) {
            PerformanceBulletinViewHolder performanceBulletinViewHolder = (PerformanceBulletinViewHolder) holder;
            // Subtracting one skips the top buffer. The top buffer holder has nothing to bind, so
            // it has no branch here.
            performanceBulletinViewHolder.bind(performanceBulletins.get(position - 1));

        } else if (holder instanceof PagingIndicatorViewHolder) {
            PagingIndicatorViewHolder pagingIndicatorViewHolder = (PagingIndicatorViewHolder) holder;
            pagingIndicatorViewHolder.bind(isLoading);
        }
    }

    class PerformanceBulletinViewHolder extends RecyclerView.ViewHolder {
        TextView boatModelTextView;
        TextView engineModelTextView;
        TextView configurationTextView;
        TextView powerMatchedTextView;

        PerformanceBulletinViewHolder(View itemView) {
            super(itemView);

            boatModelTextView = (TextView) itemView.findViewById(R.id.boatModelTextView);
            engineModelTextView = (TextView) itemView.findViewById(R.id.engineModelTextView);
            configurationTextView = (TextView) itemView.findViewById(R.id.configurationTextView);
            powerMatchedTextView = (TextView) itemView.findViewById(R.id.powerMatchedTextView);
        }

        void bind(final PerformanceBulletin performanceBulletin) {
            String engineModel = String.format(Locale.getDefault(), context.getString(R.string.performance_bulletin_search_results_engine_model), performanceBulletin.getMotorName());

            String configurationString = "";
            // Engine counts 1 to 4 get a named configuration; any other count leaves the text
            // passed to the format string empty.
            switch (performanceBulletin.getNumberOfEngines()) {
                case 1:
                    configurationString = context.getString(R.string.performance_bulletin_detail_configuration_single);
                    break;
                case 2:
                    configurationString = context.getString(R.string.performance_bulletin_detail_configuration_twin);
                    break;
                case 3:
                    configurationString = context.getString(R.string.performance_bulletin_detail_configuration_triple);
                    break;
                case 4:
                    configurationString = context.getString(R.string.performance_bulletin_detail_configuration_quad);
                    break;
            }

            String configuration = String.format(Locale.getDefault(), context.getString(R.string.performance_bulletin_search_results_configuration), configurationString);

            String powerMatched;
            // Manufacturer types 1 and 2 are shown as power-matched; every other type shows the
            // negative text.
            switch (performanceBulletin.getManufacturerDetails().getType()) {
                case 1:
                case 2:
                    powerMatched = context.getString(R.string.performance_bulletin_search_results_powermatched_yes);
                    break;
                default:
                    powerMatched = context.getString(R.string.performance_bulletin_search_results_powermatched_no);
                    break;
            }
            String powerMatchedString = String.format(Locale.getDefault(), context.getString(R.string.performance_bulletin_search_results_powermatched), powerMatched);

            boatModelTextView.setText(performanceBulletin.getBoatModel());
            engineModelTextView.setText(engineModel);
            configurationTextView.setText(configuration);
            powerMatchedTextView.setText(powerMatchedString);

            // Listeners are set again on every bind, each capturing this row's bulletin, so a
            // recycled view reports the bulletin it now shows. Without an ItemSelectListener, a
            // click does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (itemSelectListener != null) {
                        itemSelectListener.didSelectBulletin(performanceBulletin);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View view) {
                    if (itemSelectListener != null) {
                        itemSelectListener.didLongClickBulletin(itemView, performanceBulletin);
                    }
                    // The long press is consumed, so releasing it does not also click the row.
                    return true;
                }
            });
        }
    }

    class PagingIndicatorViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        PagingIndicatorViewHolder(View view) {
            super(view);

            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }

        void bind(boolean isLoading) {
            // GONE rather than INVISIBLE, so the spinner takes no space when nothing is loading.
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    class TopBufferViewHolder extends RecyclerView.ViewHolder {
        TopBufferViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A long click also passes the row view as anchorView.
     */
    public interface ItemSelectListener {
        void didSelectBulletin(PerformanceBulletin bulletin);
        void didLongClickBulletin(View anchorView, PerformanceBulletin bulletin);
    }
}
