/*
 * Image-loader callback for one banner image. It scales the bitmap to the display width and posts
 * a BannerImageTask to the image view, so the background is set on the UI thread. onErrorResponse
 * does nothing, so a failed load leaves the view without a background.
 */
package com.app.app1095835;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

class BannerImageListener implements ImageLoader.ImageListener {
    final BannerStripTask outer;
    final ImageView image;

    BannerImageListener(BannerStripTask outer, ImageView imageView) {
        this.outer = outer;
        this.image = imageView;
    }

    public void onErrorResponse(VolleyError error) {
    }

    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley can call back with a null bitmap, for example an immediate call before the image
        // is cached. Nothing happens then; a later call brings the bitmap.
        if (response.getBitmap() != null) {
            Bitmap bitmap = response.getBitmap();
            Display display = ((WindowManager) outer.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);
            outer.activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            // The bitmap is resized against the display's full pixel width.
            Bitmap bitmap_resized = Utilities.resizeBitmap(bitmap, outMetrics.widthPixels);
            BitmapDrawable bitmap_drawable = new BitmapDrawable(outer.activity.getResources(), bitmap_resized);
            this.image.post(new BannerImageTask(this, bitmap_drawable));
        }
    }
}
