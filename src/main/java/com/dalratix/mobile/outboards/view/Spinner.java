/*
 * Spinner whose setSelection overloads call the item-selected listener even when the requested
 * position is already selected, a case the base widget does not report.
 */
package com.dalratix.mobile.outboards.view;

import android.content.Context;
import android.util.AttributeSet;

public class Spinner extends android.widget.Spinner {

    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // Re-selecting the current position still notifies the listener
    @Override
    public void setSelection(int position, boolean animate) {
        // Checked before super changes the selection, so the comparison sees the previous
        // position.
        boolean isSameIndex = (position == this.getSelectedItemPosition());
        super.setSelection(position, animate);
        // When the position changes, the base class delivers the callback itself, so calling here
        // only for the same index avoids a second notification.
        if (isSameIndex && this.getOnItemSelectedListener() != null) {
            this.getOnItemSelectedListener().onItemSelected(this, this.getSelectedView(), position, this.getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position) {
        // Same check as the two-argument overload, for callers that pass no animate flag.
        boolean isSameIndex = (position == this.getSelectedItemPosition());
        super.setSelection(position);
        if (isSameIndex && this.getOnItemSelectedListener() != null) {
            this.getOnItemSelectedListener().onItemSelected(this, this.getSelectedView(), position, this.getSelectedItemId());
        }
    }
}
