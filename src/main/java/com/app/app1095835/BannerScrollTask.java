/*
 * Calls the banner pager's animation method; BannerScrollTimerTask posts it to run on the UI
 * thread.
 */
package com.app.app1095835;

class BannerScrollTask implements Runnable {
    final BannerScrollTimerTask outer;

    BannerScrollTask(BannerScrollTimerTask outer) {
        this.outer = outer;
    }

    public void run() {
        ((ViewPagerCompatHorizontalScrollView) outer.view).animation();
    }
}
