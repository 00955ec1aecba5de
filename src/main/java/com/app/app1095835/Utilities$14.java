package com.app.app1095835;

import android.app.Activity;
import android.widget.TextView;

final class Utilities$14 implements Runnable {
    final Activity activity;

    Utilities$14(Activity activity) {
        this.activity = activity;
    }

    /**
     * Blanks the custom title view.
     */
    public void run() {
        ((TextView) this.activity.findViewById(R.id.txt_title)).setText(new String());
    }
}
