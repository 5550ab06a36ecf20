package com.dalratix.mobile.outboards.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.dalratix.mobile.outboards.R;

public class FragmentManagerUtil {

    /**
     * Replaces the content view with fragment and records it on the back stack, so Back
     * restores the previous fragment with the last two (pop) animations.
     */
    public static void pushFragment(FragmentActivity activity, Fragment fragment) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // Must come before replace: custom animations apply only to operations added after them.
        transaction.setCustomAnimations(R.anim.fade_in_slide_in_from_right, R.anim.fade_out_shrink, R.anim.fade_in_grow, R.anim.fade_out_slide_out_to_right);
        transaction.replace(R.id.activity_content_view, fragment);
        transaction.addToBackStack(null);
        transaction.commit();            
    }

	public void replace(FragmentActivity activity, Fragment fragment) {
	}
	
}
