/*
 * Lists a feed category's items and opens the tapped one in a web view slider. The base onCreate
 * loads json and items, then this onCreate sets contentPrepared; the base onActivityCreated calls
 * it, so setData runs after onCreateView has inflated the view. Tapping a row registers the feed
 * with the application and replaces the content with a slider fragment at that index, kept on the
 * back stack so Back returns to the list.
 */
package com.app.app1095835;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Feed screen: a list of the category's items with banners; a tap opens the items in a web view
 * slider.
 */
public class AppsBuilderFragmentFeed extends AppsBuilderFragment implements AdapterView.OnItemClickListener {

	String feedType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentPrepared = new AppsBuilderApplication.OnJobCompleteListener() {
			@Override
			public void callback(AppsBuilderApplication.ABResult result) {
				setData();
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// "audio" gets its own layout; setData still expects that layout to contain a list with
		// the id list.
		if ("audio".equals(feedType)) {
			view = inflater.inflate(R.layout.fragment_audio, container, false);
		} else {
			view = inflater.inflate(R.layout.fragment_feed, container, false);
			// A missing type becomes "rss", which is what the slider later receives as feedType.
			if (feedType == null) {
				feedType = "rss";
			}
		}
		Utilities.setIconTitleActionBar(getActivity(), home, json);
		return view;
	}

	protected void setData() {
		ListView list = (ListView) view.findViewById(R.id.list);
		AppsBuilderAdapter adapter = new AppsBuilderAdapter(getActivity(), R.layout.list_category_row, false);
		adapter.setItems(items);
		// Feed entries keep their heading under "title"; the "nome" fallback key stays in place.
		adapter.setJSTitleKeys("title", null);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		Utilities.setBanners(getActivity(), json.optJSONObject("banners"), AppsBuilderApplication.getJsonApp(getActivity()).optJSONObject("layoutoption"), view, this);
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		AppsBuilderApplication app = (AppsBuilderApplication) getActivity().getApplication();
		// The key returned by setNextFeed is what the slider receives as "feed" to find these
		// items again.
		String key = app.setNextFeed(getActivity(), json);
		AppsBuilderFragmentWebViewSlider slider = new AppsBuilderFragmentWebViewSlider();
		Bundle args = new Bundle();
		args.putString("feed", key);
		args.putInt("index", position);
		args.putString("feedType", feedType);
		slider.setArguments(args);
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, slider).addToBackStack(null).commit();
	}
}
