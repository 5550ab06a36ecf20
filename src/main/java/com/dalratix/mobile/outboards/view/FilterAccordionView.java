/*
 * Collapsible section made of a header row, with a title and an expand/collapse icon, above a
 * vertical RecyclerView list. Every constructor ends in init, which inflates the layout, finds the
 * child views and applies the starting title and expanded state. Tapping the header then toggles
 * the list. The expanded state is kept nowhere but in the list's visibility, so setExpanded and
 * toggleExpanded both read and write that.
 */
package com.dalratix.mobile.outboards.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;
import com.dalratix.mobile.outboards.adapters.PerformanceBulletinFilterAccordionAdapter;

public class FilterAccordionView extends FrameLayout {

    RecyclerView mRecyclerView;
    TextView mTitleTextView;
    View mHeaderView;
    ImageView mExpandedIndicatorImageView;

    public FilterAccordionView(Context context) {
        // Code-created default: empty title, collapsed.
        this(context, "", false);
    }

    public FilterAccordionView(Context context, String title, boolean expanded) {
        super(context);

        init(context, title, expanded);
    }

    public FilterAccordionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FilterAccordionView, 0, 0);
        try {
            // index 1 holds the title, index 0 the expanded flag
            init(context,
                    a.getString(R.styleable.FilterAccordionView_title),
                    a.getBoolean(R.styleable.FilterAccordionView_expanded, false));
        } finally {
            // Recycled in finally so the TypedArray is released even if init throws.
            a.recycle();
        }
    }

    private void init(Context c, String title, boolean expanded) {

        // Inflate the required layout
        inflate(c, R.layout.layout_filter_accordion, this);

        // Set the params for the FrameLayout
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        // Get views
        mHeaderView = findViewById(R.id.headerView);
        mTitleTextView = (TextView)findViewById(R.id.headerTextView);
        mExpandedIndicatorImageView = (ImageView)findViewById(R.id.imageView);
        mRecyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(c, LinearLayoutManager.VERTICAL, false));
        // A missing title attribute arrives as null, which TextView shows as empty text.
        setTitle(title);
        setExpanded(expanded);

        mHeaderView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpanded();
            }
        });
    }

    public void setTitle(String title) {
        mTitleTextView.setText(title);
    }

    /**
     * Returns the general adapter type, although setAdapter accepts only the filter accordion
     * adapter.
     */
    public RecyclerView.Adapter getAdapter() {
        return mRecyclerView.getAdapter();
    }

    public void setAdapter(PerformanceBulletinFilterAccordionAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setExpanded(boolean expanded) {
        // The collapse icon shows while the list is expanded, the expand icon while it is
        // collapsed.
        mExpandedIndicatorImageView.setImageResource(expanded ? R.drawable.ic_collapse : R.drawable.ic_expand);
        mRecyclerView.setVisibility(expanded ? VISIBLE : GONE);
    }

    public void toggleExpanded() {
        // GONE means collapsed, so a collapsed list opens and a visible one closes; INVISIBLE,
        // which setExpanded never sets, would count as expanded here.
        setExpanded(mRecyclerView.getVisibility() == GONE);
    }
}
