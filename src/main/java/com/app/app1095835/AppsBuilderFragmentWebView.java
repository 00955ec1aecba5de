/*
 * Fragment whose whole view is a web view with JavaScript and DOM storage turned on. It reads one
 * of two argument sets: a "url" key, as prepareWebViewFragmentUrl builds, is loaded directly;
 * otherwise the "json" string from newInstance is parsed and its "items" object is shown.
 */
package com.app.app1095835;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A web view showing a url, or the single feed item under "items": its link for "web" feeds,
 * else its title and content as HTML.
 */
public class AppsBuilderFragmentWebView extends Fragment {

	public static AppsBuilderFragmentWebView newInstance(Activity activity, int position, String feedType, String json) {
		AppsBuilderFragmentWebView fragment = new AppsBuilderFragmentWebView();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("feedType", feedType);
		args.putString("json", json);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = (WebView) inflater.inflate(R.layout.fragment_webview, container, false);
		Utilities.setWebViewOptions(getActivity(), getActivity(), webView, new WebViewClient(), null);
		Bundle args = getArguments();
		// A url argument wins even if json is also present.
		if (args.containsKey("url")) {
			webView.loadUrl(args.getString("url"));
		} else {
			try {
				JSONObject item = new JSONObject(args.getString("json")).optJSONObject("items");
				if (item != null) {
					if ("web".equals(args.getString("feedType"))) {
						webView.loadUrl(item.optString("link"));
					} else {
						AppsBuilderApplication app = (AppsBuilderApplication) getActivity().getApplication();
						// Relative links in the content resolve against the app server; e.g.
						// {"title":"T","content":"<p>x</p>"} renders <h3>T</h3><p>x</p>.
						webView.loadDataWithBaseURL(app.getServer(), "<h3>" + item.optString("title") + "</h3>" + item.optString("content"), "text/html", "utf-8", null);
					}
				}
			} catch (JSONException e) {
				// JSON that does not parse leaves the web view blank instead of failing the
				// fragment.
				e.printStackTrace();
			}
		}
		return webView;
	}
}
