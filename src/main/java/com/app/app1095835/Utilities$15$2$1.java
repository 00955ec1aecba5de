package com.app.app1095835;

class Utilities$15$2$1 implements Runnable {
    final Utilities$15$2 outer;

    Utilities$15$2$1(Utilities$15$2 outer) {
        this.outer = outer;
    }

    public void run() {
        ((ViewPagerCompatHorizontalScrollView) outer.view).animation();
    }
}
