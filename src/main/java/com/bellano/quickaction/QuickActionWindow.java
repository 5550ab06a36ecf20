/*
 * Shows a content view in a PopupWindow below an anchor view, or above it when the screen has no
 * room below, centred across the screen. The anchor passed to the constructor supplies the Context
 * for inflating layouts, loading backgrounds and reaching the WindowManager. setContentView must
 * come before show. show applies the background and sizing through prepareWindow, measures the
 * content, then picks the position and animation. Touches outside the popup reach onTouch through
 * the interceptor and close it.
 */
package com.bellano.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dalratix.mobile.outboards.R;

public class QuickActionWindow implements View.OnTouchListener {

	private PopupWindow popupWindow;
	private Drawable background = null;
	private WindowManager windowManager;

	private View contentView;
	private View anchorView;


	/**
	 * Registers this object as the touch interceptor, so onTouch sees the touches sent to the
	 * popup, including outside ones.
	 */
	public QuickActionWindow(View anchor) {

		Context context = anchor.getContext();

		anchorView = anchor;

		popupWindow = new PopupWindow(context);
		popupWindow.setTouchInterceptor(this);

		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}


	public void setContentView(View root) {
		contentView = root;
		popupWindow.setContentView(contentView);
	}


	public void setContentView(int layoutResID) {
		LayoutInflater inflator =
				(LayoutInflater) anchorView.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		contentView = inflator.inflate(layoutResID, null);
		popupWindow.setContentView(contentView);
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// ACTION_OUTSIDE is delivered because prepareWindow makes the window outside-touchable.
		// Returning true consumes it, while other events return false and reach the content as
		// usual.
		if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			popupWindow.dismiss();
			return true;
		}

		return false;
	}


	private void prepareWindow() {
		popupWindow.setBackgroundDrawable(getBackground());
		popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(contentView);
	}


	/**
	 * Creates an empty BitmapDrawable on first use when no background was set, so prepareWindow
	 * always has a drawable to apply.
	 */
	private Drawable getBackground() {

		if(background == null) {
			background = new BitmapDrawable(anchorView.getContext().getResources());
		}

		return background;
	}


	public void show() {
		show(0, 0);
	}


	public void show(int xOff, int yOff) {

		prepareWindow();

		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);

		Rect anchorRect =
				new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1]
						+ anchorView.getHeight());

		// The content is measured before positioning because its height decides whether it fits
		// below the anchor. contentView is null, and this call throws, if no setContentView call
		// came first.
		contentView.measure(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);

		int rootWidth = contentView.getMeasuredWidth();
		int rootHeight = contentView.getMeasuredHeight();

		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();

		// Centred on the screen, not on the anchor: a 1080-pixel screen and a 400-pixel popup give
		// 340 plus xOff.
		int xPos = ((screenWidth - rootWidth) / 2) + xOff;
		int yPos = anchorRect.top;

		// show above the anchor when there is no room below it
		if(anchorRect.bottom + yOff + rootHeight > screenHeight) {
			// Example: an anchor with top 1700 and bottom 1800 on a 1920-pixel screen, a 300-pixel
			// popup and yOff 0 gives 2100 > 1920, so the popup starts at 1400 and ends at the
			// anchor's top edge.
			yPos = anchorRect.top + yOff - rootHeight;
			popupWindow.setAnimationStyle(R.style.Animations_PopUpMenu_Center);
		} else {
			yPos = anchorRect.bottom + yOff;
			popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Center);
		}

		popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
	}


	public void dismiss() {
		popupWindow.dismiss();
	}


	/**
	 * Either background setter takes effect only at the next show, since only prepareWindow hands
	 * the background to the popup.
	 */
	public void setBackgroundResource(int resourceId) {
		background = anchorView.getContext().getResources().getDrawable(resourceId);
	}


	public void setBackground(Drawable background) {
		this.background = background;
	}


	public PopupWindow getWindow() {
		return popupWindow;
	}


	public View getAnchorView() {
		return anchorView;
	}


	public View getContentView() {
		return contentView;
	}
}
