package com.app.app1095835;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base content fragment: loads its category JSON from the "positionHistory" argument and calls
 * contentPrepared once the activity exists.
 */
public class AppsBuilderFragment extends Fragment {

	View view;
	JSONObject json;
	JSONArray items;
	boolean home;
	AppsBuilderApplication.OnJobCompleteListener contentPrepared;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			home = args.getBoolean("home");
		}
		// With no arguments the lookup gets a null history; json may then be null, which leaves
		// items null.
		json = AppsBuilderApplication.getABCategory(getActivity(), args != null ? args.getIntegerArrayList("positionHistory") : null);
		if (json != null) {
			items = json.optJSONArray("items");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Subclasses set contentPrepared in onCreate, which runs first, and onCreateView has set
		// view by now.
		if (contentPrepared != null) {
			contentPrepared.callback(AppsBuilderApplication.ABResult.SUCCESS);
		}
	}

	/** Called when the banners are in: shows the content wrapper. */
	public void setBannerLoad() {
		// view is assigned by subclasses in onCreateView; a layout with no loading view is
		// skipped.
		if (view != null && view.findViewById(R.id.loading) != null) {
			Utilities.showContentAnimation(getActivity(), view.findViewById(R.id.loading), null);
		}
	}
}
