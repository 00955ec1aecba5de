/*
 * Timer callback that runs on the Timer's own thread, so it posts BannerScrollTask through the
 * strip's root view to reach the UI thread.
 */
package com.app.app1095835;

import android.view.ViewGroup;

import java.util.TimerTask;

class BannerScrollTimerTask extends TimerTask {
    final BannerStripTask outer;
    final ViewGroup view;

    BannerScrollTimerTask(BannerStripTask outer, ViewGroup view) {
        this.outer = outer;
        this.view = view;
    }

    public void run() {
        outer.view.post(new BannerScrollTask(this));
    }
}
