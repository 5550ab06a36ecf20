/*
 * Shows a popover with three labelled buttons, built from one layout by the constructor. This
 * class is the click listener for every button: it turns the clicked view's id into an ActionType,
 * passes it to the registered listener, and then closes the window.
 */
package com.dalratix.mobile.outboards.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellano.quickaction.QuickActionWindow;
import com.dalratix.mobile.outboards.R;

public class BulletinQuickActionView extends QuickActionWindow implements View.OnClickListener {

	public static enum ActionType {
		Email,
		Bookmark,
		Save
	}
	
	/**
	 * May stay null, in which case a click only closes the window.
	 */
	private OnItemClickListener clickListener;
	
	public interface OnItemClickListener {
		void onItemSelected(BulletinQuickActionView quickActionView, ActionType actionType);
	}
	
	public BulletinQuickActionView(View view) {

		super(view);

		// The content view must be set first, because the lookups below search inside it.
		setContentView(R.layout.layout_bulletin_quickaction);
		setBackgroundResource(R.drawable.menu_popover);

		View contentView = this.getContentView();

		View emailView = contentView.findViewById(R.id.emailButton);
		View myYamahaView = contentView.findViewById(R.id.myYamahaButton);
		View saveView = contentView.findViewById(R.id.saveButton);

		configureView(emailView, "Email", R.drawable.ic_menu_send);
		configureView(myYamahaView, "Save to My Yamaha", R.drawable.ic_menu_send);
		configureView(saveView, "Save to Device", R.drawable.ic_menu_send);
	}

	/**
	 * Each button's layout must contain child views with the ids imageView and titleView.
	 */
	private void configureView(View view, String title, int imageId) {
		view.setOnClickListener(this);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		imageView.setImageResource(imageId);

		TextView textView = (TextView)view.findViewById(R.id.titleView);
		textView.setText(title);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public void onClick(View view) {

		if(clickListener != null) {
			// The middle button maps to Bookmark, so its action type name differs from its id. An
			// unknown id reports nothing.
			switch(view.getId()) {
			case R.id.emailButton:
				clickListener.onItemSelected(this, ActionType.Email);
				break;
			case R.id.myYamahaButton:
				clickListener.onItemSelected(this, ActionType.Bookmark);
				break;
			case R.id.saveButton:
				clickListener.onItemSelected(this, ActionType.Save);
				break;
			}
		}

		// Runs after the callback, whether or not a listener is set or the id matched.
		this.dismiss();
	}
}
