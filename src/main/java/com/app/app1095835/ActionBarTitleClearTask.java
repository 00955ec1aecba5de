/*
 * Runnable that empties the custom title TextView; because it changes a view, it must run on the
 * UI thread.
 */
package com.app.app1095835;

import android.app.Activity;
import android.widget.TextView;

final class ActionBarTitleClearTask implements Runnable {
    final Activity activity;

    ActionBarTitleClearTask(Activity activity) {
        this.activity = activity;
    }

    public void run() {
        ((TextView) this.activity.findViewById(R.id.txt_title)).setText("");
    }
}
