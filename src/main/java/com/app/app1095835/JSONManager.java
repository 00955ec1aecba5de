/*
 * Fetches the app JSON through the shared request queue and hands the listener a parsed object on
 * the UI thread. When the reply is empty or not JSON, it delivers the copy the application already
 * stores instead.
 */
package com.app.app1095835;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONManager {

    public static void getAppJSON(final Activity activity, final AppsBuilderApplication.OnAsyncJSONDownloadCompleteListener listener) {
        Utilities.getRemoteFile(activity, Utilities.url(activity, R.string.url_app_json), null, new AppsBuilderApplication.OnAsyncDownloadCompleteListener() {
            @Override
            public void onAsyncDownloadComplete(AppsBuilderApplication.DownloadData result) {
                JSONObject json = null;
                try {
                    // A failed request leaves _result empty, which does not parse and so goes to
                    // the fallback below.
                    json = new JSONObject(result._result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Offline or not JSON: the stored app JSON, which may be null.
                if (json == null) {
                    json = AppsBuilderApplication.getJsonApp(activity);
                }
                // A final copy is needed for the anonymous Runnable to capture.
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
