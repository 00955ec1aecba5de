/*
 * Forwards the login reply to AuthLoginReplyTask, run on the UI thread of the activity that
 * AuthLoginTask holds.
 */
package com.app.app1095835;

class AuthLoginListener implements AppsBuilderApplication.OnAsyncDownloadCompleteListener {
    final AuthLoginTask outer;

    AuthLoginListener(AuthLoginTask outer) {
        this.outer = outer;
    }

    public void onAsyncDownloadComplete(AppsBuilderApplication.DownloadData response) {
        outer.activity.runOnUiThread(new AuthLoginReplyTask(this, response));
    }
}
