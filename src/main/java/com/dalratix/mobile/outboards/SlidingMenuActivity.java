/*
 * Base activity for screens with a left navigation drawer. Whichever setContentView overload runs,
 * it then builds an ActionBarDrawerToggle bound to the injected drawer layout. The lifecycle
 * callbacks keep the toggle in sync, and it gets the first claim on action bar item taps.
 * Subclasses push screens with addFragment, which records each one on the back stack, and unwind
 * them with clearBackStack.
 */
package com.dalratix.mobile.outboards;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;

public class SlidingMenuActivity extends RoboFragmentActivity {

	/**
	 * Filled by RoboGuice view injection from the layout; any layout given to setContentView needs
	 * both views, because initializeViews and onPrepareOptionsMenu use them.
	 */
	@InjectView(R.id.drawer_layout)
	DrawerLayout drawerLayout;
	@InjectView(R.id.left_drawer)
	ListView menuListView;

	protected ActionBarDrawerToggle drawerToggle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables the home affordance that the drawer toggle turns into the drawer button.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	/***************************************************
	 * 
	 * Initialization Stuff
	 * 
	 ***************************************************/
	@Override
	public void setContentView(int layoutResID) {
		// initializeViews runs after the layout is set because it needs drawerLayout from that
		// layout.
		super.setContentView(layoutResID);
		initializeViews();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		initializeViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initializeViews();
	}

	/**
	 * Sets up the drawer toggle and the drawer shadow.
	 */
	private void initializeViews() {
		// Each setContentView call replaces the toggle with a new one. Opening or closing the
		// drawer invalidates the options menu, so onPrepareOptionsMenu runs again.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, /* host Activity */
		R.drawable.btn_sliding_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.btn_dealers, /* "open drawer" description for accessibility */
		R.string.hello_world /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};

		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		drawerLayout.setDrawerListener(drawerToggle);
	}

	/***************************************************
	 * 
	 * Activity Events
	 * 
	 ***************************************************/
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer indicator with the drawer's actual state once any saved instance state
		// has been restored.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwards the change so the toggle can update its indicator for the new configuration.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		drawerLayout.isDrawerOpen(menuListView);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Base addfragment function for swipe-o-rama
	 */
	public void addFragment(int containerId, Fragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The four animations are enter, exit, and the pair used when Back pops this transaction.
		transaction.setCustomAnimations(R.anim.fade_in_slide_in_from_right, R.anim.fade_out_shrink, R.anim.fade_in_grow,
				R.anim.fade_out_slide_out_to_right);
		transaction.replace(containerId, fragment);
		// Recording the transaction lets Back undo the replace and restore the previous fragment.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Pops all of the fragments off of the back stack, returning to the root fragment.
	 */
	public void clearBackStack(FragmentManager fragmentManager) {
		// Expects at least one back-stack entry. Popping the first entry inclusively removes it
		// and every entry above it, leaving the fragment shown before any addFragment call.
		fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

}
