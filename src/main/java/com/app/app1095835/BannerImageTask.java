/*
 * Applies the scaled banner bitmap as the image view's background, then tells the owning fragment
 * that the banner has loaded.
 */
package com.app.app1095835;

import android.graphics.drawable.BitmapDrawable;

class BannerImageTask implements Runnable {
    final BannerImageListener outer;
    final BitmapDrawable bitmap_drawable;

    BannerImageTask(BannerImageListener outer, BitmapDrawable bitmapDrawable) {
        this.outer = outer;
        this.bitmap_drawable = bitmapDrawable;
    }

    public void run() {
        // setBackground needs API 16. Older versions use setBackgroundDrawable and skip the
        // fade-in animation.
        if (Utilities.hasJellyBean()) {
            outer.image.setBackground(this.bitmap_drawable);
            Utilities.showContentAnimation(outer.outer.activity, outer.image, null);
        } else {
            outer.image.setBackgroundDrawable(this.bitmap_drawable);
        }
        if (outer.outer.fragment != null && (outer.outer.fragment instanceof AppsBuilderFragment)) {
            ((AppsBuilderFragment) outer.outer.fragment).setBannerLoad();
        }
    }
}
