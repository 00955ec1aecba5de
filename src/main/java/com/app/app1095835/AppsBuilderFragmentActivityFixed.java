/*
 * Builds a fixed side drawer listing the app's categories from its JSON and fills the content area
 * with the fragment for the chosen category. onCreate registers the activity as activityCallback,
 * and callback then inflates the drawer layout, reads "categories" and "layoutoption", picks a row
 * adapter by device and layout, wires the drawer toggle and opens a first category. A tap in the
 * drawer only stores the position in the list's tag and closes the drawer. onDrawerClosed reads
 * that tag, calls categoryClick and clears it, and categoryClicked keeps the position so a rebuilt
 * view reopens the same category.
 */
package com.app.app1095835;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.app.app1095835.AppsBuilderApplication.ABResult;
import com.app.app1095835.AppsBuilderApplication.OnJobCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppsBuilderFragmentActivityFixed extends AppsBuilderFragmentActivity implements OnItemClickListener, OnJobCompleteListener {

	private static final String TAG = "AppsBuilderFragmentActivityCategory";
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	View mDrawerSlider;
	private JSONArray categories;
	/**
	 * Stays an empty object when the app JSON has no "layoutoption", so the optInt lookups below
	 * fall back to their defaults.
	 */
	private JSONObject layoutOptions;

	@Override
	public void callback(ABResult result) {

		// Runs when the job completes; the drawer views only exist after this layout is set, so
		// every findViewById must follow it.
		setContentView(R.layout.activity_fragment_category_fixed);

		// Readapt xml layout
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerSlider = findViewById(R.id.left_drawer);
		mDrawerList = (ListView) findViewById(R.id.listview_drawer);

		mDrawerLayout.setDrawerShadow(getResources().getDrawable(android.R.color.transparent), Gravity.START);

		JSONObject jsonApp = AppsBuilderApplication.getJsonApp(getActivity());

		try {
			// categories is checked by checkForIntegrity; with no "layoutoption" the defaults below
			// apply.
			categories = jsonApp.getJSONArray("categories");
			layoutOptions = jsonApp.has("layoutoption") ? jsonApp.getJSONObject("layoutoption") : new JSONObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Utilities.setBackgrounds(getActivity(), getActivity().findViewById(R.id.drawer_layout), R.id.left_drawer, true, layoutOptions, null, true, null, jsonApp);

		// optString gives an empty string when "layout" is absent, which sends a phone to the last
		// adapter branch.
		String categoryLayout = jsonApp.optString("layout");

		// Tablets always use "fixedmenu-grid", so the plain "fixedmenu" check in the tablet
		// adapter call below is always false.
		if (Utilities.isTablet(getActivity())) {
			categoryLayout = "fixedmenu-grid";
		}


		AppsBuilderAdapter adapter = null;

		if (Utilities.isTablet(getActivity())) {
			adapter = new AppsBuilderAdapter(getActivity(), R.layout.row_category_menu_tabled, categories, null, false, categoryLayout.equalsIgnoreCase("fixedmenu"), true);
		} else if (categoryLayout.equalsIgnoreCase("fixedmenu")) {
			adapter = new AppsBuilderAdapter(getActivity(), R.layout.row_category_menu_grid, categories, layoutOptions, false, true, true);
		} else {
			// Any layout other than "fixedmenu" on a phone, including an empty one, gets this
			// constructor, which also takes the list view and "grid1".
			adapter = new AppsBuilderAdapter(getActivity(), R.layout.row_category_menu_grid, categories, layoutOptions, false, mDrawerList, "grid1");
		}

		mDrawerList.setOnItemClickListener((OnItemClickListener) getActivity());
		mDrawerList.setAdapter(adapter);
		
		Drawable drawableSelector = Utilities.getDrawableSelector(getActivity(),jsonApp);
		mDrawerList.setSelector(drawableSelector);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, android.R.color.transparent, R.string.drawer_open, R.string.drawer_close) {
			public void onDrawerClosed(View view) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				supportInvalidateOptionsMenu();
				// The tag holds a position only after a tap in the list, so closing the drawer
				// without a tap changes nothing.
				if (mDrawerList.getTag() != null) {
					categoryClick((Integer) mDrawerList.getTag());					
					// Pushes the content below the action bar by that bar's current height in
					// pixels.
					getActivity().findViewById(R.id.content).setPadding(0, getSupportActionBar().getHeight(), 0, 0);
					// Cleared so the next close without a tap does not reopen the same category.
					mDrawerList.setTag(null);
				}
			}

			public void onDrawerOpened(View drawerView) {
				mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		//Fixed menu width
		DrawerLayout.LayoutParams dsParams;
		dsParams = (DrawerLayout.LayoutParams) mDrawerSlider.getLayoutParams();
		// The width is given in dips, 169 by default, and is converted to pixels for the drawer's
		// layout params.
		dsParams.width = Utilities.getPixelsFromDips(getActivity(), layoutOptions.optInt("fixedmenu_width", 169));
		mDrawerSlider.setLayoutParams(dsParams);
		// A remembered category wins; otherwise "autoopen" picks the start index, 0 (the first
		// category) when unset.
		categoryClick(categoryClicked != null ? categoryClicked : layoutOptions.optInt("autoopen", 0));
		
		Utilities.setIconTitleActionBar(getActivity(), true, jsonApp);

	}

	/**
	 * Stores the position first, then looks up the category and builds its fragment from a
	 * one-element id list. A "tabletContent" fragment opens in a separate secondary activity and
	 * the drawer reopens after 2500 ms; any other fragment replaces the content view. Any failure,
	 * such as a position past the end of categories, is printed and ignored, leaving
	 * categoryClicked already set to that position.
	 */
	public void categoryClick(int position) {
		categoryClicked = position;

		ArrayList<Integer> itemsIdsCategory = new ArrayList<Integer>();
		itemsIdsCategory.add(position);

		try {
			JSONObject category = categories.getJSONObject(position);
			// Pops one back stack entry before the new fragment is shown.
			getSupportFragmentManager().popBackStack();
			Fragment frag = Utilities.getFragment(getActivity(), category, itemsIdsCategory);
			frag.getArguments().putBoolean("home", false);
			if (frag.getArguments().getBoolean("tabletContent")) {
				Intent intent = new Intent(getActivity(), AppsBuilderFragmentActivity.class);
				intent.putExtra("isSecondaryActivity", true);
				// The secondary activity receives the fragment class name plus all of the
				// fragment's arguments as extras.
				intent.putExtra("fragmentClass", frag.getClass().getCanonicalName());
				intent.putExtras(frag.getArguments());

				Utilities.startActivity(getActivity(), intent, false, false);

				
				Runnable runnable = new Runnable() { 
					@Override 
					public void run() {
						mDrawerLayout.openDrawer(mDrawerSlider);
					}
				}; 
					 
				Handler handler = new Handler(); 
				// Waits 2500 ms, on the handler of the thread that made this call, before opening
				// the drawer again.
				handler.postDelayed(runnable, 2500);
				
			} else {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.content, frag);
				transaction.commit();
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so it is already in place for whatever the superclass does
		// while it is created.
		activityCallback = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		mDrawerList.setTag(position);
		mDrawerLayout.closeDrawer(mDrawerSlider);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Lets the toggle consume the home button, which opens or closes the drawer; other items
		// go to the superclass.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The toggle exists only once callback has run, hence the null check.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		// Sets the fixed-menu flag on the app object before the superclass start logic runs.
		app.setAppLayoutFixedMenu(true);
		super.onStart();
	}

}
