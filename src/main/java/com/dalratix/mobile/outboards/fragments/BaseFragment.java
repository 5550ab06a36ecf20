package com.dalratix.mobile.outboards.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.dalratix.mobile.outboards.util.Keyboard;

import roboguice.fragment.RoboFragment;

/**
 * Base of the app's screens: keeps the screen title (pushed to the activity on every resume),
 * an optional layout inflated by the default onCreateView, and a few view helpers.
 */
public class BaseFragment extends RoboFragment {

	protected AQuery aQuery;

	private String title;
	private int viewResource;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aQuery = new AQuery(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (viewResource != 0) {
			return inflater.inflate(viewResource, container, false);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fragment shown again after Back gets no new onCreate, so its title is applied here.
		refreshTitle();
	}

	protected void setViewResource(int layoutResId) {
		viewResource = layoutResId;
	}

	/**
	 * Stores the title; it reaches the activity on the next resume or refreshTitle.
	 */
	protected void setTitle(String title) {
		this.title = title;
	}

	protected String getTitle() {
		return title;
	}

	protected void refreshTitle() {
		getActivity().setTitle(title);
	}

	protected void dismissKeyboard() {
		Keyboard.dismiss(getView());
	}

	/**
	 * Fades the view in or out; it has the given visibility once the fade ends (at once when
	 * shown).
	 */
	protected void animateViewState(final View view, final int visibility, long duration) {
		view.animate().cancel();
		if (visibility == View.VISIBLE) {
			if (view.getVisibility() != View.VISIBLE) view.setAlpha(0f);
			view.setVisibility(View.VISIBLE);
			view.animate().alpha(1f).setDuration(duration);
		} else {
			view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(visibility);
				}
			});
		}
	}

	protected void dismissProgressDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
