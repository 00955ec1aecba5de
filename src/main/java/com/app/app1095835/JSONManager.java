package com.app.app1095835;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONManager {

    public static void getAppJSON(final Activity activity, final AppsBuilderApplication.OnAsyncJSONDownloadCompleteListener listener) {
        AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
        String url = app.getServer() + String.format(activity.getString(R.string.url_app_json), AppsBuilderApplication.getAppId(activity));
        Utilities.getRemoteFile(activity, url, null, new AppsBuilderApplication.OnAsyncDownloadCompleteListener() {
            @Override
            public void onAsyncDownloadComplete(AppsBuilderApplication.DownloadData result) {
                JSONObject json = null;
                try {
                    if (result != null && result._result != null) {
                        json = new JSONObject(result._result);
                    }
                } catch (JSONException e) {
                    json = null;
                }
                // Offline or not JSON: the stored app JSON, which may be null.
                if (json == null) {
                    json = AppsBuilderApplication.getJsonApp(activity);
                }
                final JSONObject delivered = json;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAsyncDownloadComplete(delivered);
                    }
                });
            }
        }, false);
    }
}
