/*
 * Tappable filter row holding a title and a checkbox, with a fixed height from a dimension
 * resource and a white or white_smoke background. Constructors funnel into init, which inflates
 * the layout, applies title, checked state and background, and makes a tap anywhere on the row
 * flip the checkbox. The checked state lives only in the CheckBox. No listener is offered, so
 * callers read the state through isChecked.
 */
package com.dalratix.mobile.outboards.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;

public class FilterCheckView extends FrameLayout {

    private TextView mTextView;
    private CheckBox mCheckBox;

    public FilterCheckView(Context context) {
        // Code-created default: empty title, unchecked, white_smoke background.
        this(context, "", false, false);
    }

    public FilterCheckView(Context context, String title, boolean checked, boolean whiteBackground) {
        super(context);

        init(context, title, checked, whiteBackground);
    }

    public FilterCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FilterCheckView, 0, 0);
        try {
            String title = a.getString(R.styleable.FilterCheckView_filterTitle);
            boolean checked = a.getBoolean(R.styleable.FilterCheckView_isChecked, false);
            // All three attributes fall back when absent: the title to null, which shows as empty
            // text, and the flags to false.
            boolean whiteBackground = a.getBoolean(R.styleable.FilterCheckView_whiteBackground, false);

            init(context, title, checked, whiteBackground);
        } finally {
            a.recycle();
        }
    }

    private void init(Context c, String title, boolean checked, boolean whiteBackground) {

        // Inflate the required layout
        inflate(c, R.layout.layout_filter_check, this);

        // Set the params for the FrameLayout
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.filter_check_view_height));
        // Width fills the parent; the height is the filter_check_view_height dimension converted
        // to whole pixels.
        setLayoutParams(lp);

        // Get views
        mTextView = (TextView)findViewById(R.id.titleTextView);
        mCheckBox = (CheckBox)findViewById(R.id.checkBox);

        // Set values
        mTextView.setText(title);
        mCheckBox.setChecked(checked);
        setBackgroundResource(whiteBackground ? R.color.white : R.color.white_smoke);

        // Click listener
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the current state from the CheckBox and writes its inverse, so unchecked
                // becomes checked and back.
                setChecked(!isChecked());
            }
        });
    }

    public void setTitle(String title) {
        mTextView.setText(title);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }
}
