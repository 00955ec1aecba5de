/*
 * Shows a feed's items as swipeable web-view pages. onCreate reads the feed type, defaulting to
 * "web", and installs a contentPrepared listener. On SUCCESS that listener loads the feed JSON and
 * its "items" array, builds the pager adapter and opens the page named by the "index" argument.
 * The listener looks up the pager by the id onCreateView assigned, so it relies on onCreateView
 * having already run. The adapter reads json, items and feedType back from this fragment, and the
 * share action uses the pager's current position to pick an item.
 */
package com.app.app1095835;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsBuilderFragmentWebViewSlider extends AppsBuilderFragment {

    WebViewPagerAdapter webViewPageAdapter;
    ViewPager pager;

    int index;
    int pagerViewId;

    String feedType;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        feedType  = getArguments().getString("feedType");
        if (feedType == null){
            feedType = "web";
        }

        // Only a SUCCESS result builds the pager; on any other result pager stays null, which
        // onResume checks for.
        contentPrepared = new AppsBuilderApplication.OnJobCompleteListener() {
            @Override
            public void callback(AppsBuilderApplication.ABResult result) {

                if (result.equals(AppsBuilderApplication.ABResult.SUCCESS)){

                    AppsBuilderApplication app = (AppsBuilderApplication) getActivity().getApplication();

                    index = getArguments().getInt("index");

                    // Get the json message.
                    try {
                        // If getFeed throws, the pager is still built; getCount then reports zero
                        // pages when items is null.
                        json = app.getFeed(getActivity(), getArguments().getString("feed"));
                        items = json.optJSONArray("items");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Page fragments belong to this slider, and go with it.
                    webViewPageAdapter = new WebViewPagerAdapter(AppsBuilderFragmentWebViewSlider.this, getChildFragmentManager());

                    // The pager is looked up by the runtime id set in onCreateView, because
                    // R.id.pager no longer matches once that id is replaced.
                    pager = (ViewPager) view.findViewById(pagerViewId);
                    pager.setAdapter(webViewPageAdapter);
                    // ViewPager takes the margin in pixels, so this is a 25 px gap between
                    // neighbouring pages.
                    pager.setPageMargin(25);
                    pager.setCurrentItem(index);

                }

            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);

        if (feedType !=null){

            // Inflating only when the share item is absent stops a second call from adding a
            // duplicate item.
            if (menu.findItem(R.id.menu_item_share) == null){

                inflater.inflate(R.menu.share, menu);

                // Enables the sharing.
                boolean bSharing = true;
                JSONObject option = json == null ? null : json.optJSONObject("option");
                if (option != null){
                    // Sharing stays on unless the feed's "option" object sets "allow_sharing" to
                    // false; for example {"option":{"allow_sharing":false}} passes a null icon
                    // name below.
                    bSharing = option.optBoolean("allow_sharing", true);
                }

                if (bSharing){
                    Utilities.setIconMenu(getActivity(), "share", menu.findItem(R.id.menu_item_share));
                }
                else{
                    Utilities.setIconMenu(getActivity(), null, menu.findItem(R.id.menu_item_share));
                }

            }

        }

        // The reload action is dropped from this screen whenever it is present.
        if (menu.findItem(R.id.menu_item_reload) != null){
            menu.removeItem(R.id.menu_item_reload);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_webview_slider, container, false);

        // Each slider instance gets its own pager id, so two sliders in one view hierarchy don't
        // resolve to the same pager.
        pagerViewId = Utilities.generateViewId();

        view.findViewById(R.id.pager).setId(pagerViewId);

        // Only a standalone slider, with "fragmentTabSlider" absent or false, sets the action bar
        // title and icon and adds an options menu.
        if (!getArguments().getBoolean("fragmentTabSlider", false)){
            Utilities.setIconTitleActionBar(getActivity(), home, json);
            setHasOptionsMenu(true);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        if (item.getItemId() == R.id.menu_item_share)
        {
            shareItem();
            b = true;
        }
        else{
            b = super.onOptionsItemSelected(item);
        }

        return b;

    }

    @Override
    public void onResume() {
        super.onResume();

        // pager is null until content has loaded with SUCCESS.
        if (pager != null)
            pager.setCurrentItem(pager.getCurrentItem());

    }

    private void shareItem(){

        // Share current item.

        int position = pager.getCurrentItem();

        try {

            // A missing "title" or "link", or a position past the end of items, throws
            // JSONException; it is caught and nothing is shared.
            String title = items.getJSONObject(position).getString("title");
            String link = items.getJSONObject(position).getString("link");

            Utilities.share(getActivity(), title, link);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pages one web view fragment per feed item.
     */
    public static class WebViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The adapter holds its slider so it can read the current json, items and feedType each
         * time a page is built.
         */
        final AppsBuilderFragmentWebViewSlider slider;

        public WebViewPagerAdapter(AppsBuilderFragmentWebViewSlider inSlider, FragmentManager fm) {
            super(fm);
            slider = inSlider;
        }

        @Override
        public int getCount() {
            // No pages when the feed failed to load or had no "items" array.
            return slider.items == null ? 0 : slider.items.length();
        }

        @Override
        public Fragment getItem(int position) {


            JSONObject item = null;
            try {

                // Copy the feed and keep only this page's item.

                item = new JSONObject(slider.json.toString());
                // For position 2, the page gets the whole feed with "items" replaced by items[2]
                // alone, one object rather than an array; if that entry isn't an object,
                // optJSONObject returns null and put removes the key.
                item.put("items", slider.items.optJSONObject(position));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return AppsBuilderFragmentWebView.newInstance(slider.getActivity(), position, slider.feedType, item.toString());

        }

    }

}
