/*
 * Builds the banner strip from the banners JSON for the current orientation: one inflated
 * banner_item per entry, in a horizontal row. Each item shows an image, Base64-encoded HTML text
 * or a web iframe. If any entry is an image, the row goes into the paging scroll view with a page
 * indicator, plus an auto-scroll timer when there are several entries; otherwise it goes into the
 * plain banner container. The fragment gets setBannerLoad when there is nothing to show, after
 * each text or web entry, and again at the end.
 */
package com.app.app1095835;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

final class BannerStripTask implements Runnable {
    final Activity activity;
    /**
     * Holds the "shadow" flag and the "portrait" and "landscape" arrays of banner entries.
     */
    final JSONObject banners;
    final Fragment fragment;
    final JSONObject layoutOption;
    /**
     * Root view holding the indicator, pager and container. Its current width and height size the
     * web banners, so before layout they come out zero-sized.
     */
    final View view;

    BannerStripTask(JSONObject banners, Activity activity, JSONObject layoutOption, View view, Fragment fragment) {
        this.banners = banners;
        this.activity = activity;
        this.layoutOption = layoutOption;
        this.view = view;
        this.fragment = fragment;
    }

    public void run() {
        JSONArray contentBlocks = null;
        boolean shadow = false;
        // A null banners object leaves no blocks, so the strip is skipped.
        if (this.banners != null) {
            shadow = this.banners.optBoolean("shadow", false);
            int orientation = this.activity.getResources().getConfiguration().orientation;
            // Any other orientation leaves no blocks.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                contentBlocks = this.banners.optJSONArray("portrait");
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                contentBlocks = this.banners.optJSONArray("landscape");
            }
        }
        if (contentBlocks == null || contentBlocks.length() <= 0) {
            // With no blocks, the fragment still gets setBannerLoad and nothing is added to the
            // layout.
            if (this.fragment != null) {
                ((AppsBuilderFragment) this.fragment).setBannerLoad();
            }
            return;
        }
        LinearLayout linear_content = new LinearLayout(this.activity);
        linear_content.setOrientation(LinearLayout.HORIZONTAL);
        linear_content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout linear_indicator = (LinearLayout) this.view.findViewById(R.id.linear_layout_banner_indicator);
        // The indicator starts hidden and is shown only once some entry has content to load.
        linear_indicator.setVisibility(View.GONE);
        // LayoutTransition needs API 11, so older versions get the row without animated changes.
        if (Utilities.hasHoneycomb()) {
            LayoutTransition lt = new LayoutTransition();
            lt.setDuration(this.activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
            if (Utilities.hasJellyBean()) {
                // Animates layout changes of the row.
                lt.enableTransitionType(LayoutTransition.CHANGING);
            }
            linear_content.setLayoutTransition(lt);
        }
        if (contentBlocks.length() == 0 && this.fragment != null) {
            ((AppsBuilderFragment) this.fragment).setBannerLoad();
            return;
        }
        // Set when any entry is an image; this decides which container the row goes into.
        boolean isImageBanner = false;
        int i = 0;
        while (i < contentBlocks.length()) {
            // Inflated against the row for its layout params but not attached, then added
            // explicitly.
            View contentView = this.activity.getLayoutInflater().inflate(R.layout.banner_item, linear_content, false);
            linear_content.addView(contentView);
            contentView.setClickable(true);
            JSONObject contentObject = null;
            try {
                // An entry that is not a JSON object is printed and skipped, but its empty item
                // view stays in the row.
                contentObject = (JSONObject) contentBlocks.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (contentObject != null) {
                // An entry with no "type" is treated as an image.
                String type = contentObject.optString("type", "image");
                if (type.equalsIgnoreCase("image")) {
                    isImageBanner = true;
                    ImageView imgBanner = (ImageView) contentView.findViewById(R.id.imagebanner);
                    imgBanner.setVisibility(View.VISIBLE);
                    if (shadow) {
                        contentView.findViewById(R.id.banner_shadow).setVisibility(View.VISIBLE);
                    }
                    String url = contentObject.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        linear_indicator.setVisibility(View.VISIBLE);
                        // Loading is asynchronous; BannerImageListener sets the background later.
                        AppsBuilderApplication.getImageLoader(this.activity).get(url, new BannerImageListener(this, imgBanner));
                    }
                } else {
                    AppsBuilderApplication app = (AppsBuilderApplication) this.activity.getApplication();
                    WebView webview = (WebView) contentView.findViewById(R.id.webview);
                    webview.setVisibility(View.VISIBLE);
                    webview.setBackgroundColor(Color.TRANSPARENT);
                    webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    Utilities.setWebViewOptions(this.activity, this.activity, webview, null, null);
                    // height is given as a percentage of the container height
                    int height = (this.view.getHeight() * contentObject.optInt("height", 20)) / 100;
                    // For example, a 400 px tall root with "height" 25 gives a 100 px item; a
                    // missing height gives 20%, or 80 px. The width is the root's full width.
                    contentView.setLayoutParams(new LinearLayout.LayoutParams(this.view.getWidth(), height));
                    String content;
                    if (type.equalsIgnoreCase("text")) {
                        content = contentObject.optString("txt");
                        if (!TextUtils.isEmpty(content)) {
                            linear_indicator.setVisibility(View.VISIBLE);
                            // The "txt" value is Base64-decoded using the platform default
                            // charset, then loaded as HTML with the server as base URL.
                            content = new String(Base64.decode(content, Base64.DEFAULT));
                            webview.loadDataWithBaseURL(app.getServer(), content, "text/html", "utf-8", null);
                            webview.clearHistory();
                        }
                    } else if (type.equalsIgnoreCase("web")) {
                        content = contentObject.optString("url");
                        if (!TextUtils.isEmpty(content)) {
                            linear_indicator.setVisibility(View.VISIBLE);
                            // A leading "/" is a path on the server.
                            if (content.startsWith("/")) {
                                content = app.getServer() + content;
                            }
                            Uri uri = Uri.parse(content);
                            if (uri.isRelative()) {
                                content = "http://" + content;
                            }
                            // The URL is HTML-encoded into an iframe as tall as the banner and as
                            // wide as the page, rather than loaded into the WebView directly.
                            webview.loadDataWithBaseURL(app.getServer(), "<html><body style=\"margin:0 0 0 0; padding:0 0 0 0;\"><iframe src='" + TextUtils.htmlEncode(content) + "' style='margin:0;padding:0;' frameborder='0' allowfullscreen" + " height='" + height + "px' " + "width='100%'></iframe></body></html>", "text/html", "utf-8", null);
                        }
                    }
                    // Each text or web entry reports to the fragment, so setBannerLoad can be
                    // called several times per strip.
                    if (this.fragment != null) {
                        ((AppsBuilderFragment) this.fragment).setBannerLoad();
                    }
                }
            }
            i++;
        }
        ViewGroup vgBanner = null;
        if (isImageBanner) {
            vgBanner = (ViewPagerCompatHorizontalScrollView) this.view.findViewById(R.id.banner_pager);
            ((ViewPagerCompatHorizontalScrollView) vgBanner).setBanner(true);
            // More than one image starts a timer: first scroll after 3 s, then every 5 s, until the
            // strip leaves the window.
            if (contentBlocks.length() > 1) {
                final Timer timer = new Timer();
                timer.schedule(new BannerScrollTimerTask(this, vgBanner), 3000, 5000);
                // This detach listener is the only place the timer is cancelled, which stops its
                // background thread.
                vgBanner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    public void onViewAttachedToWindow(View v) {
                    }

                    public void onViewDetachedFromWindow(View v) {
                        timer.cancel();
                    }
                });
            }
            ((ViewPagerCompatHorizontalScrollView) vgBanner).setPageIndicator(linear_indicator, contentBlocks.length());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The pager is pinned to the top of its RelativeLayout parent.
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            vgBanner.setLayoutParams(lp);
            vgBanner.setVisibility(View.VISIBLE);
        } else {
            vgBanner = (ViewGroup) this.view.findViewById(R.id.banner_container);
            vgBanner.setVisibility(View.VISIBLE);
        }
        // The row is attached only after every entry has been inflated and set up.
        vgBanner.addView(linear_content);
        if (this.fragment != null) {
            ((AppsBuilderFragment) this.fragment).setBannerLoad();
        }
    }
}
