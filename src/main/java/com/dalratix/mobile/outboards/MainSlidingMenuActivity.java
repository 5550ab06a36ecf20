/*
 * Hosts a drawer-driven screen with four sections. A menu row tap, the launch intent's extra and
 * the dealer callback all go through menuItemSelected, which closes the drawer and, a quarter
 * second later, clears the back stack and swaps that section's fragment into
 * activity_content_view. Section fragments are held by soft references and rebuilt once collected.
 * Other fragment callbacks push deeper screens with addFragment, save a found outboard and its
 * dealer, or copy a maintenance PDF from the assets to Downloads before offering apps to open it.
 * Flurry sessions are bracketed by onStart and onStop, and events go through the static helpers.
 */
package com.dalratix.mobile.outboards;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.dalratix.mobile.outboards.adapters.MainMenuListAdapter;
import com.dalratix.mobile.outboards.data.database.Controller;
import com.dalratix.mobile.outboards.data.model.BreakinEntry;
import com.dalratix.mobile.outboards.data.model.Dealer;
import com.dalratix.mobile.outboards.data.model.Outboard;
import com.dalratix.mobile.outboards.fragments.AddOutboardFragment;
import com.dalratix.mobile.outboards.fragments.BaseFragment;
import com.dalratix.mobile.outboards.fragments.BreakinProcedureFragment;
import com.dalratix.mobile.outboards.fragments.BreakinProcedureStepFragment;
import com.dalratix.mobile.outboards.fragments.DealersFragment;
import com.dalratix.mobile.outboards.fragments.MyYamahaFragment;
import com.dalratix.mobile.outboards.fragments.OutboardFragment;
import com.dalratix.mobile.outboards.fragments.PerformanceBulletinFilterFragment;
import com.dalratix.mobile.outboards.fragments.StayHookedFragment;
import com.dalratix.mobile.outboards.util.GCMBroadcastReceiver;
import com.dalratix.mobile.outboards.util.NotificationUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.ContentView;

/**
 * Class to provide sliding menu for the MainActivity
 * 
 */
@ContentView(R.layout.activity_slidingmenu)
public class MainSlidingMenuActivity extends SlidingMenuActivity implements AdapterView.OnItemClickListener,
		MyYamahaFragment.MyYamahaActionHandler, AddOutboardFragment.AddOutboardActionHandler,
		OutboardFragment.OutboardFragmentHandler, BreakinProcedureFragment.BreakinProcedureFragmentHandler {

	/**
	 * Menu positions that menuItemSelected switches on; onItemClick passes the row position
	 * straight through, so these must match the row order in menuListAdapter.
	 */
	public static final int NAV_ITEM_MY_YAMAHA = 0;
	public static final int NAV_ITEM_DEALERS = 1;
	public static final int NAV_ITEM_PERFORMANCE_BULLETINS = 2;
	public static final int NAV_ITEM_STAY_HOOKED = 3;
	/**
	 * Intent extra key holding one of the NAV_ITEM values; it is read only on a fresh create, and
	 * NAV_ITEM_MY_YAMAHA is used when it is absent.
	 */
	public static final String EXTRA_NAVIGATION_SELECTION = "com.dalratix.mobile.outboards.MainSlidingMenuActivity.extra_navigation_selection";

	/**
	 * Resolved once when the class loads; handleShowPDF looks for and opens PDFs under this
	 * folder, and copyFileToSDCard writes into it.
	 */
	public static final String downloadDirectoryPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();

	/**
	 * Injected by RoboGuice; it backs menuListView, whose row positions are the NAV_ITEM indexes.
	 */
	@Inject
	MainMenuListAdapter menuListAdapter;

	private ImageView topLogoImageView;

	/**
	 * Soft references let the garbage collector reclaim an idle section fragment under memory
	 * pressure; the get...Fragment helpers rebuild it when the reference has been cleared.
	 */
	private SoftReference<MyYamahaFragment> myYamahaFragmentRef;
	private SoftReference<DealersFragment> dealerFragmentRef;
	private SoftReference<PerformanceBulletinFilterFragment> performanceBulletinsFragmentRef;
	private SoftReference<StayHookedFragment> stayHookedFragmentRef;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run first: the drawer views and the toggle used below are only available once the
		// superclass has set up the activity.
		super.onCreate(savedInstanceState);
		configureActionbar();

		// Called on every create; a failure is only logged and leaves the device's default menu
		// behaviour.
		forceOverflowMenuHack();

		menuListView.setAdapter(menuListAdapter);
		menuListView.setOnItemClickListener(this);

		// Seeds the references with fresh instances; these can still be collected before first
		// use, in which case the getters create new ones.
		myYamahaFragmentRef = new SoftReference<MyYamahaFragment>(new MyYamahaFragment());
		dealerFragmentRef = new SoftReference<DealersFragment>(new DealersFragment());
		performanceBulletinsFragmentRef = new SoftReference<PerformanceBulletinFilterFragment>(new PerformanceBulletinFilterFragment());
		stayHookedFragmentRef = new SoftReference<StayHookedFragment>(new StayHookedFragment());

		// set initial selection from the intent if not recreating from a saved state
		if (savedInstanceState == null)
			menuItemSelected(getIntent().getIntExtra(EXTRA_NAVIGATION_SELECTION, NAV_ITEM_MY_YAMAHA));
		// A notification tap that starts this activity shows its dialog too, as onNewIntent does.
		if (savedInstanceState == null && getIntent().hasExtra(GCMBroadcastReceiver.EXTRA_NOTIFICATION_MESSAGE))
			NotificationUtility.handleNotification(this, getIntent());
	}

	/**
	 * The Flurry session opens here and closes in onStop, so it follows the activity's visible
	 * lifetime.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
	}

	@Override
	protected void onStop() {
		// Ends the session before the superclass stops the activity, mirroring the order in
		// onStart.
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	/**
	 * Forces the dots overflow menu to appear even on devices that report a
	 * permanent hardware menu key.
	 */
	private void forceOverflowMenuHack() {
		// Writes the private static sHasPermanentMenuKey field through reflection; for a static
		// field the object argument of setBoolean is ignored. If the field does not exist on the
		// running platform, getDeclaredField throws and the catch below logs it.
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			// presumably, not relevant
			e.printStackTrace();
		}
	}

	/**
	 * Sets a centered logo as the action bar's custom view.
	 */
	private void configureActionbar() {
		final ActionBar actionBar = getActionBar();
		LayoutInflater inflator = LayoutInflater.from(this);

		// The bar's own title is hidden and replaced by the inflated centred-logo layout.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		View view = inflator.inflate(R.layout.actionbar_custom_title_view_centered, null);

		// Tapping the logo returns to MainMenuActivity: CLEAR_TOP removes any activities above an
		// existing instance of it, and this activity finishes as well.
		topLogoImageView = (ImageView) view.findViewById(R.id.myTitle);
		topLogoImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// navigate back to the main menu
				Intent intent = new Intent(MainSlidingMenuActivity.this, MainMenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		// The logo fills the bar's height and is centred in both directions.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		getActionBar().setCustomView(view, params);
	}

	/**
	 * Runs when this activity is reused for a new intent. Only the notification extra is handled;
	 * a navigation extra on such an intent is ignored, and getIntent still returns the launching
	 * intent because setIntent is not called.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra(GCMBroadcastReceiver.EXTRA_NOTIFICATION_MESSAGE))
			NotificationUtility.handleNotification(this, intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The row position doubles as the NAV_ITEM index.
		menuItemSelected(position);
	}

	/*********************************** Utils ***********************************/

	private MyYamahaFragment getMyYamahaFragment() {
		// Each getter follows the same steps: create an empty reference if the field is null,
		// reuse the referent if it has not been collected, otherwise build a new fragment, then
		// store a fresh reference to whichever instance it returns.
		if (myYamahaFragmentRef == null)
			myYamahaFragmentRef = new SoftReference<MyYamahaFragment>(null);

		// retrieve (or re-create and retrieve)
		MyYamahaFragment fragment = myYamahaFragmentRef.get() != null ? myYamahaFragmentRef.get() : new MyYamahaFragment();
		myYamahaFragmentRef = new SoftReference<MyYamahaFragment>(fragment);
		return fragment;
	}

	private DealersFragment getDealersFragment() {
		if (dealerFragmentRef == null)
			dealerFragmentRef = new SoftReference<DealersFragment>(null);

		// retrieve (or re-create and retrieve)
		DealersFragment fragment = dealerFragmentRef.get() != null ? dealerFragmentRef.get() : new DealersFragment();
		dealerFragmentRef = new SoftReference<DealersFragment>(fragment);
		return fragment;
	}

	private PerformanceBulletinFilterFragment getPerformanceBulletinsFragment() {
		if (performanceBulletinsFragmentRef == null)
			performanceBulletinsFragmentRef = new SoftReference<PerformanceBulletinFilterFragment>(null);

		// retrieve (or re-create and retrieve)
		PerformanceBulletinFilterFragment fragment = performanceBulletinsFragmentRef.get() != null ? performanceBulletinsFragmentRef.get()
				: new PerformanceBulletinFilterFragment();
		performanceBulletinsFragmentRef = new SoftReference<PerformanceBulletinFilterFragment>(fragment);
		return fragment;
	}

	private StayHookedFragment getStayHookedFragment() {
		if (stayHookedFragmentRef == null)
			stayHookedFragmentRef = new SoftReference<StayHookedFragment>(null);

		// retrieve (or re-create and retrieve)
		StayHookedFragment fragment = stayHookedFragmentRef.get() != null ? stayHookedFragmentRef.get() : new StayHookedFragment();
		stayHookedFragmentRef = new SoftReference<StayHookedFragment>(fragment);
		return fragment;
	}

	/**
	 * Navigate to the selected item in the menu.
	 * 
	 * @param index
	 *            Index of the menu item
	 */
	private void menuItemSelected(final int index) {
		// close the drawer right away
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Even a zero delay defers the close until the current click handling on the main
				// thread has finished.
				drawerLayout.closeDrawer(menuListView);
			}
		}, 0);
		// swap the content fragment shortly after
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 250 ms after the call, so the drawer starts closing before the fragment
				// swap.
				FragmentManager fragmentManager = getSupportFragmentManager();
				BaseFragment newFragment = null;
				// Pops every back-stack entry, so deeper screens pushed with addFragment are
				// discarded before the section changes.
				fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				// The fragment currently in the container decides whether a swap is needed at all.
				Fragment fragment = fragmentManager.findFragmentById(R.id.activity_content_view);
				Map<String, String> events = new HashMap<String, String>();

				// Example: index 1 while a DealersFragment already fills the container leaves
				// newFragment null, so nothing is committed and no event is logged. An index
				// outside 0 to 3 matches no case and likewise changes nothing.
				switch (index) {
				case NAV_ITEM_MY_YAMAHA:
					if (!(fragment instanceof MyYamahaFragment)) {
						newFragment = getMyYamahaFragment();
						// The Flurry event records the section by its button label string.
						events.put(getString(R.string.flurry_event_param_name_section), getString(R.string.btn_my_yamaha));
						logFlurryEvent(getString(R.string.flurry_event_menu_item_selected), events);
					}
					break;
				case NAV_ITEM_DEALERS:
					if (!(fragment instanceof DealersFragment)) {
						newFragment = getDealersFragment();
						events.put(getString(R.string.flurry_event_param_name_section), getString(R.string.btn_dealers));
						logFlurryEvent(getString(R.string.flurry_event_menu_item_selected), events);
					}
					break;
				case NAV_ITEM_PERFORMANCE_BULLETINS:
					if (!(fragment instanceof PerformanceBulletinFilterFragment)) {
						newFragment = getPerformanceBulletinsFragment();
						events.put(getString(R.string.flurry_event_param_name_section), getString(R.string.btn_performance_bulletins));
						logFlurryEvent(getString(R.string.flurry_event_menu_item_selected), events);
					}
					break;
				case NAV_ITEM_STAY_HOOKED:
					if (!(fragment instanceof StayHookedFragment)) {
						newFragment = getStayHookedFragment();
						events.put(getString(R.string.flurry_event_param_name_section), getString(R.string.btn_stay_hooked));
						logFlurryEvent(getString(R.string.flurry_event_menu_item_selected), events);
					}
					break;
				}
				// The replace is not added to the back stack, so the section fragment becomes the
				// root that a full pop returns to.
				if (newFragment != null) {
					FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
					// Enter and exit use the app's grow and shrink fades; the pop pair uses the
					// platform fades.
					transaction.setCustomAnimations(R.anim.fade_in_grow, R.anim.fade_out_shrink, android.R.anim.fade_in, android.R.anim.fade_out);
					// The breadcrumb title is copied from the action bar's current title.
					transaction.replace(R.id.activity_content_view, newFragment).setBreadCrumbTitle(getActionBar().getTitle()).commit();
				}
			}
		}, 250);

	}

	/*********************************** MyYamahaFragment Handler ***********************************/

	@Override
	public void handleAddDealer() {
		// Adding a dealer means switching to the dealers section, which also clears the back
		// stack.
		menuItemSelected(NAV_ITEM_DEALERS);
	}

	/*********************************** AddOutboardFragment Handler ***********************************/

	@Override
	public void handleOutboardFound(Outboard outboard) {
		// Controller.update reports success as a boolean. The toast shows only when it is true and
		// is built from two string resources around the outboard's nickname.
		if (Controller.update(this, outboard))
			Toast.makeText(this, getString(R.string.msg_successfully_added) + outboard.getNickname()
					+ getString(R.string.msg_to_my_yamaha), Toast.LENGTH_LONG).show();

		// The dealer record derived from the outboard is saved whether or not the outboard update
		// succeeded.
		Dealer dealer = Dealer.from(outboard);
		dealer.setClientFlags(1);
		Controller.update(this, dealer);

		// Leaves the add-outboard flow by popping the whole back stack; clearBackStack expects at
		// least one entry.
		clearBackStack(getSupportFragmentManager());
		logFlurryEvent(getString(R.string.flurry_event_save_outboard));
	}

	@Override
	public void handleShowPDF(Outboard.MaintenanceSchedule schedule) {
		String pdf_doc;
		// Any other schedule value falls back to the 2-stroke document. A null schedule throws
		// here, before any file work.
		switch (schedule) {
		case Stroke4:
			pdf_doc = getString(R.string.pdf_file_4_stroke);
			break;
		case Stroke2:
			pdf_doc = getString(R.string.pdf_file_2_stroke);
			break;
		case StrokeHDPI:
			pdf_doc = getString(R.string.pdf_file_hdpi_stroke);
			break;
		default:
			pdf_doc = getString(R.string.pdf_file_2_stroke);
			break;
		}

		// The PDF is opened from the Downloads folder; a copy from the assets is attempted only
		// when the file is not already there.
		File file = new File(downloadDirectoryPath, pdf_doc);
		if (!file.exists()) {
			copyFileToSDCard(pdf_doc);
		}

		// The ACTION_VIEW intent for application/pdf is wrapped in a chooser, so the user picks
		// which installed app opens the file.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		startActivity(Intent.createChooser(intent, getString(R.string.label_open_with)));
		// The Flurry event carries the chosen file name under the maintenance parameter.
		Map<String, String> params = new HashMap<String, String>();
		params.put(getString(R.string.flurry_event_param_name_maintenance), pdf_doc);
		logFlurryEvent(getString(R.string.flurry_event_view_maintenance_schedule), params);
	}

	/*********************************** OutboardFragmentHandler ***********************************/

	@Override
	public void handleShowBreakinProcedure(Outboard outboard) {
		// Break-in screens are pushed with addFragment, so Back returns to the previous screen; a
		// later menu selection pops them all.
		logFlurryEvent(getString(R.string.flurry_event_view_breakin_schedule));
		addFragment(R.id.activity_content_view, BreakinProcedureFragment.newInstance(outboard));
	}

	/*********************************** BreakinProcedureFragmentHandler ***********************************/

	@Override
	public void handleStepSelected(Outboard outboard, BreakinEntry.EntryType entryType) {
		// Each selected step stacks another back-stack entry above the procedure fragment.
		addFragment(R.id.activity_content_view, BreakinProcedureStepFragment.newInstance(outboard, entryType));
	}

	/*********************************** Utils ***********************************/

	private void copyFileToSDCard(String pdf_doc) {
		// Lists only the top level of the assets; a listing failure is logged and leaves files
		// null.
		AssetManager assetManager = getAssets();
		String[] files = null;
		try {
			files = assetManager.list("");
		} catch (IOException e) {
			Log.e("Assets Error", e.getMessage());
		}
		for (int i = 0; i < files.length; i++) {
			// An asset matches only when a slash plus its name equals pdf_doc, ignoring case; for
			// example, an asset named manual.pdf matches a pdf_doc of /MANUAL.PDF.
			String assetPath = "/" + files[i];
			if (assetPath.equalsIgnoreCase(pdf_doc)) {
				InputStream in = null;
				OutputStream out = null;
				try {
					in = assetManager.open(files[i]);
					// The target path is the download directory path joined to pdf_doc by plain
					// string concatenation, with no separator added.
					out = new FileOutputStream(downloadDirectoryPath + pdf_doc);
					// On success both streams are closed and set to null, then the loop stops at
					// the first match.
					copyFile(in, out);
					in.close();
					in = null;
					out.flush();
					out.close();
					out = null;
					break;
				} catch (Exception e) {
					Log.e("File error", e.getMessage());
					// A failed copy closes the streams it opened; a finished one has set them to null.
					try { if (in != null) in.close(); } catch (IOException closing) { }
					try { if (out != null) out.close(); } catch (IOException closing) { }
				}

			}
		}
	}

	private void copyFile(InputStream in, OutputStream out) throws IOException {
		// Copies in 1024-byte chunks until read returns -1; for example, a 2500-byte stream takes
		// at least three reads (1024, 1024, 452 when each read fills the buffer). Neither stream
		// is closed here; the caller does that.
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Static, so other classes can log without an activity instance; this form sends an event with
	 * no parameters.
	 */
	public static void logFlurryEvent(String eventName) {
		FlurryAgent.logEvent(eventName);
	}

	public static void logFlurryEvent(String eventName, Map<String, String> params) {
		FlurryAgent.logEvent(eventName, params);
	}
}
