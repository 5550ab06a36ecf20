/*
 * Walks the app's navigation: the launcher intent through the splash screen to the main menu, each
 * menu button to its section in MainSlidingMenuActivity, the drawer rows, and the title logo back
 * to the main menu. assertSection advances the main looper past the delayed fragment swap, then
 * checks which fragment sits in the content view and that it is resumed. BUTTONS and SECTIONS are
 * parallel and indexed by navigation item, so menu button i, drawer row i and section i must stay
 * in the same order.
 */
package com.dalratix.mobile.outboards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratix.mobile.outboards.fragments.DealersFragment;
import com.dalratix.mobile.outboards.fragments.MyYamahaFragment;
import com.dalratix.mobile.outboards.fragments.PerformanceBulletinFilterFragment;
import com.dalratix.mobile.outboards.fragments.StayHookedFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's shell: launcher, main menu, drawer and title logos.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends AppTestSupport {

	private static final int[] BUTTONS = { R.id.btn_my_yamaha, R.id.btn_dealers, R.id.btn_performance_bulletins, R.id.btn_stay_hooked };
	private static final Class<?>[] SECTIONS = { MyYamahaFragment.class, DealersFragment.class, PerformanceBulletinFilterFragment.class,
			StayHookedFragment.class };

	@Test
	public void launcherOpensMainMenuWhoseChoicesOpenTheirSections() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// The splash screen starts the main menu and finishes itself; Robolectric records the
		// start instead of launching it.
		Intent mainMenuIntent = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), mainMenuIntent.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Activity mainMenu = Robolectric.buildActivity(MainMenuActivity.class, mainMenuIntent).setup().get();
		String[] labels = { "My Outboards", "Dealers", "Performance Bulletins", "Stay Hooked" };
		for (int i = 0; i < BUTTONS.length; i++) {
			Button button = (Button) mainMenu.findViewById(BUTTONS[i]);
			assertEquals(labels[i], button.getText().toString());
			button.performClick();
			// The started intent carries the chosen section, so building the activity from it must
			// show section i.
			Intent sectionIntent = shadowOf(mainMenu).getNextStartedActivity();
			MainSlidingMenuActivity activity = Robolectric.buildActivity(MainSlidingMenuActivity.class, sectionIntent).setup().get();
			assertSection(activity, i);
		}
	}

	@Test
	public void drawerRowsShowTheirSectionsAndTitleLogosReturnToMainMenu() {
		MainSlidingMenuActivity activity = Robolectric.buildActivity(MainSlidingMenuActivity.class).setup().get();
		// Without an intent the activity opens on the first section.
		assertSection(activity, MainSlidingMenuActivity.NAV_ITEM_MY_YAMAHA);
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(4, drawer.getAdapter().getCount());
		TextView firstRow = (TextView) drawer.getAdapter().getView(0, null, drawer);
		assertEquals(app.getResources().getColor(R.color.screens_text_on_brand), firstRow.getCurrentTextColor());
		// Ending on 0 makes every click change the section, so each check sees a fresh swap.
		for (int row : new int[] { 1, 2, 3, 0 }) {
			drawer.performItemClick(null, row, row);
			assertSection(activity, row);
		}

		activity.getActionBar().getCustomView().findViewById(R.id.myTitle).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), intent.getComponent().getClassName());
		// Both flags exactly, so the existing main menu is reused and the screens above it are
		// cleared.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		assertTrue(activity.isFinishing());
	}

	private static void assertSection(MainSlidingMenuActivity activity, int navigationItem) {
		// The section is swapped in 250 ms after the choice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.activity_content_view);
		// The failure message names the fragment actually shown when the type doesn't match.
		assertTrue(String.valueOf(shown), SECTIONS[navigationItem].isInstance(shown));
		assertTrue(shown.isResumed());
	}
}
