/*
 * Shows the bulletin quick-action popup on a button in a bare activity. It checks the labels of
 * the popup's three rows, and that tapping a row reports its action type to the listener and
 * dismisses the popup. It also checks that the vertical offset given to show places the popup that
 * many pixels below the anchor's bottom edge.
 */
package com.dalratix.mobile.outboards.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalratix.mobile.outboards.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BulletinQuickActionViewTest {

	@Test
	public void showsThreeActionsOnAnchorAndReportsTheTappedOne() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Button anchor = new Button(activity);
		// Setting the button as content attaches it to a window, which the popup needs before it
		// can be shown on it.
		activity.setContentView(anchor);

		// Collects the reported action types in order so the test can check what the listener
		// received.
		final List<BulletinQuickActionView.ActionType> picked = new ArrayList<>();
		BulletinQuickActionView quickAction = new BulletinQuickActionView(anchor);
		quickAction.setOnItemClickListener(new BulletinQuickActionView.OnItemClickListener() {
			@Override
			public void onItemSelected(BulletinQuickActionView view, BulletinQuickActionView.ActionType type) {
				picked.add(type);
			}
		});
		quickAction.show();

		PopupWindow popup = quickAction.getWindow();
		assertTrue(popup.isShowing());
		View content = quickAction.getContentView();
		// Parallel arrays: the row with each id must carry the title at the same index.
		int[] rows = {R.id.emailButton, R.id.myYamahaButton, R.id.saveButton};
		String[] titles = {"Email", "Save to My Yamaha", "Save to Device"};
		for (int i = 0; i < rows.length; i++) {
			TextView title = (TextView) content.findViewById(rows[i]).findViewById(R.id.titleView);
			assertEquals(titles[i], title.getText().toString());
		}

		// The My Yamaha row reports the Bookmark type, and picking a row must also dismiss the
		// popup.
		content.findViewById(R.id.myYamahaButton).performClick();
		assertEquals(BulletinQuickActionView.ActionType.Bookmark, picked.get(0));
		assertFalse(popup.isShowing());
	}

	@Test
	public void verticalOffsetMovesThePopupDownBelowTheAnchor() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		Button anchor = new Button(activity);
		// A fixed 100×40 size gives the anchor a known, non-zero height.
		activity.setContentView(anchor, new ViewGroup.LayoutParams(100, 40));
		BulletinQuickActionView quickAction = new BulletinQuickActionView(anchor);
		// An x offset of 0 and a y offset of 10.
		quickAction.show(0, 10);

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		View root = quickAction.getWindow().getContentView().getRootView();
		// The popup window's y must equal the anchor's top on screen plus its height plus 10; for
		// example, a top of 0 and a height of 40 give 50.
		assertEquals(location[1] + anchor.getHeight() + 10, ((WindowManager.LayoutParams) root.getLayoutParams()).y);
	}
}
