/*
 * Builds a FilterCheckView from an attribute set, as layout inflation would supply it, and checks
 * that its title, checked state and white background come from those attributes and that clicking
 * the view clears its checkbox.
 */
package com.dalratix.mobile.outboards.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterViewsTest {
    /**
     * The application context is enough, because the view is built directly rather than inflated
     * into an activity.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void filterCheckViewShowsItsXmlTitleAndToggles() {
        FilterCheckView view = new FilterCheckView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.filterTitle, "Bass boats")
                .addAttribute(R.attr.isChecked, "true")
                .addAttribute(R.attr.whiteBackground, "true")
                .build());

        assertEquals("Bass boats", ((TextView) view.findViewById(R.id.titleTextView)).getText().toString());
        assertTrue(view.isChecked());
        assertEquals(context.getColor(R.color.white), ((ColorDrawable) view.getBackground()).getColor());
        // The view starts checked from its attribute, so one click on the whole view must toggle
        // the inner checkbox off.
        view.performClick();
        assertFalse(((CheckBox) view.findViewById(R.id.checkBox)).isChecked());
    }
}
