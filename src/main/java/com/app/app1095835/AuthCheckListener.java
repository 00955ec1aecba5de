/*
 * Holds everything the login form needs (view, auth type, register URL, login and cancel
 * runnables, timeout). When the check of an existing login finishes, it hands the response to
 * AuthCheckReplyTask on the UI thread, and that task reads these fields directly.
 */
package com.app.app1095835;

import android.app.Activity;
import android.view.View;

final class AuthCheckListener implements AppsBuilderApplication.OnAsyncDownloadCompleteListener {
    final AppsBuilderApplication app;
    final AppsBuilderApplication.OnABAuthListener authResult;
    final Activity activity;
    final Runnable cancel;
    final Runnable login;
    final String registerUrl;
    final String type;
    final View view;
    /**
     * Milliseconds added to the stored authentication time. -1 makes any empty reply count as
     * success.
     */
    final int timeout;

    AuthCheckListener(Activity activity, int timeout, AppsBuilderApplication app, AppsBuilderApplication.OnABAuthListener authResult, View view, String type, String registerUrl, Runnable login, Runnable cancel) {
        this.activity = activity;
        this.timeout = timeout;
        this.app = app;
        this.authResult = authResult;
        this.view = view;
        this.type = type;
        this.registerUrl = registerUrl;
        this.login = login;
        this.cancel = cancel;
    }

    public void onAsyncDownloadComplete(AppsBuilderApplication.DownloadData response) {
        this.activity.runOnUiThread(new AuthCheckReplyTask(this, response));
    }
}
