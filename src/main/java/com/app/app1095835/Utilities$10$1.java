package com.app.app1095835;

class Utilities$10$1 implements AppsBuilderApplication.OnAsyncDownloadCompleteListener {
    final Utilities$10 outer;

    Utilities$10$1(Utilities$10 outer) {
        this.outer = outer;
    }

    /**
     * Moves the reply onto the UI thread because the handler touches the activity and the
     * listener.
     */
    public void onAsyncDownloadComplete(AppsBuilderApplication.DownloadData response) {
        outer.activity.runOnUiThread(new Utilities$10$1$1(this, response));
    }
}
