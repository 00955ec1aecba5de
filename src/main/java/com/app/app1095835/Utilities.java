/*
 * Static helpers used across the app's screens. Network calls share one queue: getRemoteFile adds
 * a FileRequestQueue and runs RequestLoaderStarter, and a daemon thread takes the requests in
 * order, sends a GET or form POST, and calls the listener on that thread with the body or an empty
 * string. Other helpers build server URLs from the app id, register and log out the device, start
 * the login check, read colours and fonts from the app JSON style, unzip bundled content into the
 * files folder, choose the fragment for a category, and set up web views, images and the action
 * bar.
 */
package com.app.app1095835;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.NetworkInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.app.app1095835.AppsBuilderApplication.DownloadData;
import com.app.app1095835.AppsBuilderApplication.OnAsyncDownloadCompleteListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {

    // The name of the app JSON file inside the cache zip.
    static final String CACHE_JSON_FILE = "app.json";

    /**
     * Unbounded, so add does not block the caller, while take blocks the loader until a request
     * arrives.
     */
    static final LinkedBlockingQueue<FileRequestQueue> requests = new LinkedBlockingQueue<FileRequestQueue>();

    // Works through the queued requests one at a time; started by RequestLoaderStarter.
    static Thread requestLoaderThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    // An interrupt while waiting ends the thread.
                    requests.take().load();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    });

    static {
        // A daemon thread does not keep the process's JVM from exiting while it waits.
        requestLoaderThread.setDaemon(true);
    }

    /**
     * One queued request: a GET when params is null, else a form POST (null values left out).
     */
    static class FileRequestQueue {
        final String url;
        final HashMap params;
        final OnAsyncDownloadCompleteListener listener;

        FileRequestQueue(String url, HashMap params, OnAsyncDownloadCompleteListener listener) {
            this.url = url;
            this.params = params;
            this.listener = listener;
        }

        void load() {
            DownloadData data = new DownloadData();
            // Starts empty so a failed or non-200 request still reaches the listener with a
            // non-null body.
            data._result = "";
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // 10 s to connect and 15 s to read; a timeout arrives as an IOException and leaves
                // the body empty.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                if (params != null) {
                    StringBuilder body = new StringBuilder();
                    // Builds key=value pairs joined by '&', both sides URL-encoded; e.g.
                    // {"id":"7","x":null} becomes id=7, and pair order follows the HashMap.
                    for (Object entry : params.entrySet()) {
                        Map.Entry e = (Map.Entry) entry;
                        if (e.getValue() == null) continue;
                        if (body.length() > 0) body.append('&');
                        body.append(URLEncoder.encode(e.getKey().toString(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue().toString(), "UTF-8"));
                    }
                    // setDoOutput switches the connection to POST.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                }
                // Any status other than 200, even another 2xx, leaves the body empty.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    data._result = readStream(connection.getInputStream());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (listener != null) {
                try {
                    listener.onAsyncDownloadComplete(data);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which stops the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Decoded as UTF-8 whatever charset the server declares.
        return out.toString("UTF-8");
    }

    public static void getRemoteFile(Context context, String url, HashMap params, OnAsyncDownloadCompleteListener listener, boolean cache) {
        // Requests run one at a time in the order they were added.
        requests.add(new FileRequestQueue(url, params, listener));
        new RequestLoaderStarter().run();
    }

    // The server address plus the path resource, filled with the app id.
    static String url(Activity activity, int path) {
        AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
        // The path resource is a format string; e.g. server S, pattern "/app/%s" and app id 42
        // give S + "/app/42".
        return app.getServer() + String.format(activity.getString(path), AppsBuilderApplication.getAppId(activity));
    }

    static HashMap<String, Object> deviceParams(Activity activity) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Each device call carries the id that registerDevice stored.
        params.put("appsbuilderid", AppsBuilderApplication.getAppsBuilderId(activity));
        return params;
    }

    public static void registerDevice(final Activity activity) {
        SharedPreferences settings = activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String device = settings.getString("device_id", null);
        // The device id is generated once and kept in preferences, so later registrations send the
        // same one.
        if (device == null) {
            device = UUID.randomUUID().toString();
            settings.edit().putString("device_id", device).commit();
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("device", device);
        getRemoteFile(activity, url(activity, R.string.url_register_device), params, new OnAsyncDownloadCompleteListener() {
            @Override
            public void onAsyncDownloadComplete(DownloadData result) {
                try {
                    // On success the server's appsbuilderid is stored; a missing key or an empty
                    // body is only logged.
                    AppsBuilderApplication.setAppsBuilderId(activity, new JSONObject(result._result).getString("appsbuilderid"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, false);
    }

    public static void setPushRead(Activity activity, String id) {
        HashMap<String, Object> params = deviceParams(activity);
        params.put("id", id);
        // No listener is given, so the reply is discarded.
        getRemoteFile(activity, url(activity, R.string.url_push_read), params, null, false);
    }

    public static void prepareDialogPush(final Activity activity, String message) {
        // The dialog cannot be dismissed with Back; tapping OK closes the activity.
        new AlertDialog.Builder(activity).setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }).show();
    }

    public static void checkForAppAuth(Activity activity, View view, AppsBuilderApplication.OnABAuthListener listener, boolean isHome) {
        AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
        // Expects the app JSON to contain pageoption.auth.
        JSONObject auth = AppsBuilderApplication.getJsonApp(activity).optJSONObject("pageoption").optJSONObject("auth");
        // The auth type defaults to userpwd when not given.
        String type = auth.optString("type", "userpwd");
        String registerUrl = auth.optString("register_url");
        app.setButtonLogout(activity, true, isHome);
        // The facebook type goes straight to that login without the server check.
        if (type.equalsIgnoreCase("facebook")) {
            app.facebookLoginClicked(activity, auth.optString("facebook_app_id"), null, listener);
            return;
        }
        HashMap<String, Object> data = deviceParams(activity);
        // The device parameters are also handed to the login task, so the same map travels with
        // both calls.
        getRemoteFile(activity, url(activity, R.string.block_login), data, new AuthCheckListener(activity, auth.optInt("timeout", -1), app, listener, view, type, registerUrl,
                new AuthLoginTask(view, type, app, activity, data, listener), new AuthCancelTask(listener)), false);
    }

    public static void prepareRunnableAuth(Activity activity, View view, final Runnable yes, final Runnable no, boolean b) {
        // The view must contain btn_confirm and btn_cancel.
        view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yes.run();
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                no.run();
            }
        });
    }

    // Adds the login view over the activity's content.
    public static View inflateLoginView(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Inflated against content for its layout params but added by hand, so it sits above the
        // existing children.
        View view = activity.getLayoutInflater().inflate(R.layout.login_view, content, false);
        content.addView(view);
        return view;
    }

    public static void prepareDialogStyle(Activity activity, View view) {
        // Centred and full width minus 24 dp margins, e.g. 48 px on each side at density 2.0.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        int margin = getPixelsFromDips(activity, 24);
        params.setMargins(margin, margin, margin, margin);
        view.setLayoutParams(params);
        view.setVisibility(View.VISIBLE);
        view.bringToFront();
    }

    public static void prepareDialogPreview(Activity activity, View view, AppsBuilderApplication.OnJobCompleteListener listener) {
        prepareDialogStyle(activity, view);
        // The callback fires straight away, on the caller's thread.
        listener.callback(AppsBuilderApplication.ABResult.SUCCESS);
    }

    public static void logout(Activity activity, OnAsyncDownloadCompleteListener listener) {
        AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
        HashMap<String, Object> params = deviceParams(activity);
        // The local profile and auth_timeout are cleared before the server call, so local sign-out
        // happens even if the request fails.
        app.setUserProfile(activity, "");
        activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).edit().remove("auth_timeout").commit();
        getRemoteFile(activity, url(activity, R.string.url_logout), params, listener, false);
    }

    public static JSONObject getMailingListEnabled(Activity activity) {
        return AppsBuilderApplication.getJsonApp(activity).optJSONObject("mailinglist");
    }

    public static void hideSoftwareKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Activity activity) {
        // getActiveNetworkInfo is null with no network, giving false.
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // No adapter: false; enabled: true; disabled: asks whether to turn it on.
    public static void verifyBluetooth(final Activity activity, final AppsBuilderApplication.OnSuccessListener listener) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            listener.callback(false);
        } else if (adapter.isEnabled()) {
            listener.callback(true);
        } else {
            // The dialog has to be built on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity).setMessage("Bluetooth is off. Turn it on?").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // enable only starts switching on, and the listener is told
                                    // true straight away.
                                    adapter.enable();
                                    listener.callback(true);
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    listener.callback(false);
                                }
                            }).show();
                }
            });
        }
    }

    public static boolean unzipAssetFile(Activity activity, String name) {
        try {
            // Any IOException, from opening the asset or from unzipping, returns false.
            return unzip(activity, activity.getAssets().open(name));
        } catch (IOException e) {
            return false;
        }
    }

    public static void unzipObbFile(Activity activity, String name) {
        try {
            // Reads a file from the app's OBB folder; errors are only logged.
            unzip(activity, new FileInputStream(new File(activity.getObbDir(), name)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Unzips into the app's files folder.
    static boolean unzip(Context context, InputStream in) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        while ((entry = zip.getNextEntry()) != null) {
            // Entry names are paths under the files folder, e.g. "data/app.json" is written to
            // files/data/app.json.
            File file = new File(context.getFilesDir(), entry.getName());
            if (entry.isDirectory()) {
                file.mkdirs();
                continue;
            }
            // Parent folders are made first, since a file entry may come before its directory
            // entry.
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            int n;
            while ((n = zip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
        }
        zip.close();
        return true;
    }

    public static String getCacheJsonFile(Context context) {
        try {
            // Reads app.json from the root of the files folder, where unzip puts it when the
            // archive holds it at its root; a missing file gives an empty string.
            return readStream(new FileInputStream(new File(context.getFilesDir(), CACHE_JSON_FILE)));
        } catch (IOException e) {
            return "";
        }
    }

    public static Intent getFirstIntentApp(Activity activity) {
        return new Intent(activity, AppsBuilderFragmentActivityFixed.class);
    }

    public static void startActivity(Activity activity, Intent intent, boolean newTask, boolean finish) {
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    public static Fragment getFragment(Activity activity, JSONObject category, ArrayList<Integer> positionHistory) {
        String type = category.optString("type");
        Fragment fragment;
        Bundle args = new Bundle();
        // The type match ignores case, and a missing or unknown type falls back to the feed
        // screen.
        if (type.equalsIgnoreCase("audio")) {
            fragment = new AppsBuilderFragmentAudio();
        } else if (type.equalsIgnoreCase("web")) {
            fragment = prepareWebViewFragmentUrl(activity, category.optString("url"));
            // Reuses the bundle holding url, so the shared keys below are added to it.
            args = fragment.getArguments();
        } else if (type.equalsIgnoreCase("link")) {
            fragment = new AppsBuilderNoUIFragment();
            args.putString("uri", category.optString("uri"));
            args.putString("market-url", category.optString("market-url"));
        } else {
            fragment = new AppsBuilderFragmentFeed();
        }
        args.putIntegerArrayList("positionHistory", positionHistory);
        // True only on large screens when the category also asks for it.
        args.putBoolean("tabletContent", isTablet(activity) && category.optBoolean("tabletContent"));
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment prepareWebViewFragmentUrl(Activity activity, String url) {
        Fragment fragment = new AppsBuilderFragmentWebView();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    public static void setIconTitleActionBar(final Activity activity, final boolean isHome, final JSONObject json) {
        // Without an icon only the title is set.
        String icon = json == null ? "" : json.optString("icon");
        if (TextUtils.isEmpty(icon)) {
            setTitleActionBar(activity, json, isHome);
            return;
        }
        // A failed icon download still sets the title.
        AppsBuilderApplication.addImageRequest(activity, new ImageRequest(icon, new ActionBarLogoListener(activity, json, isHome), 0, 0, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setTitleActionBar(activity, json, isHome);
            }
        }));
    }

    public static void setTitleActionBar(Activity activity, JSONObject json, boolean isHome) {
        // Null json clears the title.
        activity.runOnUiThread(json == null ? new ActionBarTitleClearTask(activity) : new ActionBarTitleTask(activity, null, json));
    }

    public static BitmapDrawable getMenuIconDrawableForActionBar(Activity activity, Bitmap bitmap) {
        int height = getPixelsFromDips(activity, 32);
        // Scales to 32 dp high keeping the aspect ratio, e.g. 200x100 at density 2.0 gives height
        // 64 and width 64 x 200 / 100 = 128.
        return new BitmapDrawable(activity.getResources(), resizeBitmap(bitmap, height * bitmap.getWidth() / bitmap.getHeight()));
    }

    static int color(JSONObject style, String key, int fallback) {
        try {
            // A missing or malformed colour makes parseColor throw, which returns the fallback;
            // e.g. "#FF0000" gives red.
            return Color.parseColor(style.optString(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static JSONObject style(Activity activity, JSONObject json) {
        if (json == null) {
            json = AppsBuilderApplication.getJsonApp(activity);
        }
        // A missing style gives an empty object, so every caller keeps its fallbacks.
        JSONObject style = json == null ? null : json.optJSONObject("style");
        return style == null ? new JSONObject() : style;
    }

    // Colour and size from the style's <key>_color and <key>_size; the app JSON's style when json is null.
    public static void setFont(Activity activity, JSONObject json, TextView textView, String key, boolean b1, boolean b2) {
        JSONObject style = style(activity, json);
        // Without a colour the view keeps its current one.
        textView.setTextColor(color(style, key + "_color", textView.getCurrentTextColor()));
        if (style.has(key + "_size")) {
            // Sizes are read as sp, so they follow the user's font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) style.optDouble(key + "_size"));
        }
    }

    // Shows the platform menu icon of that name; a null name hides the item.
    public static void setIconMenu(Activity activity, String name, MenuItem item) {
        item.setVisible(name != null);
        if (name != null) {
            // Looks only among the platform's drawables; 0 means not found, and the item keeps its
            // icon.
            int icon = activity.getResources().getIdentifier("ic_menu_" + name, "drawable", "android");
            if (icon != 0) {
                item.setIcon(icon);
            }
        }
    }

    public static void setBanners(Activity activity, JSONObject banners, JSONObject layoutOption, View view, Fragment fragment) {
        // Posted to the view's queue, so it runs later on the UI thread instead of within this
        // call.
        view.post(new BannerStripTask(banners, activity, layoutOption, view, fragment));
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int width) {
        // Height keeps the aspect ratio and is at least 1 px, e.g. 300x2 scaled to width 100 gives
        // 100x1, since 2 x 100 / 300 rounds down to 0.
        return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
    }

    public static void showContentAnimation(Activity activity, View view, Animation.AnimationListener listener) {
        Animation fade = new AlphaAnimation(0f, 1f);
        // Fades in over the platform's short animation time.
        fade.setDuration(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
        fade.setAnimationListener(listener);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(fade);
    }

    public static void setWebViewOptions(Activity activity, Context context, WebView webView, WebViewClient client, WebChromeClient chromeClient) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (client != null) {
            webView.setWebViewClient(client);
        }
        if (chromeClient != null) {
            webView.setWebChromeClient(chromeClient);
        }
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    // The style's background colours on the view and on its drawer.
    public static void setBackgrounds(Activity activity, View view, int drawerId, boolean b1, JSONObject layoutOptions, Object o1, boolean b2, Object o2, JSONObject jsonApp) {
        JSONObject style = style(activity, jsonApp);
        // White when the style has no usable colour.
        view.setBackgroundColor(color(style, "background_color", Color.WHITE));
        // drawerId must name a view inside view.
        view.findViewById(drawerId).setBackgroundColor(color(style, "menu_background_color", Color.WHITE));
    }

    public static Drawable getDrawableSelector(Activity activity, JSONObject jsonApp) {
        StateListDrawable selector = new StateListDrawable();
        ColorDrawable selected = new ColorDrawable(color(style(activity, jsonApp), "selector_color", Color.LTGRAY));
        selector.addState(new int[]{android.R.attr.state_pressed}, selected);
        selector.addState(new int[]{android.R.attr.state_selected}, selected);
        // The empty state set matches every state, so it has to come after the pressed and
        // selected entries.
        selector.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
        return selector;
    }

    public static boolean isTablet(Context context) {
        // LARGE and XLARGE screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getPixelsFromDips(Context context, int dips) {
        // Rounds to the nearest pixel, e.g. 24 dp at density 1.5 is 36 px.
        return Math.round(dips * context.getResources().getDisplayMetrics().density);
    }

    public static int generateViewId() {
        // View.generateViewId needs API level 17.
        return View.generateViewId();
    }

    public static void setImageView(Activity activity, NetworkImageView imageView, String url) {
        // The app icon shows while loading and when loading fails.
        imageView.setDefaultImageResId(R.drawable.icon);
        imageView.setErrorImageResId(R.drawable.icon);
        imageView.setImageUrl(url, AppsBuilderApplication.getImageLoader(activity));
    }

    public static void share(Activity activity, String title, String link) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, link);
        // The chooser is shown even if a default share app is set.
        activity.startActivity(Intent.createChooser(send, "Share"));
    }
}
