package com.app.app1095835;

import android.view.ViewGroup;

import java.util.TimerTask;

class Utilities$15$2 extends TimerTask {
    final Utilities$15 outer;
    final ViewGroup view;

    Utilities$15$2(Utilities$15 outer, ViewGroup view) {
        this.outer = outer;
        this.view = view;
    }

    /**
     * The timer runs on its own thread, so the scroll is posted to the view.
     */
    public void run() {
        outer.view.post(new Utilities$15$2$1(this));
    }
}
