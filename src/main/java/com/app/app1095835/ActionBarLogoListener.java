/*
 * Receives a downloaded bitmap, turns it into an action-bar logo, and then sets the title for the
 * screen described by the JSON. The activity must be an ActionBarActivity, or the cast fails.
 */
package com.app.app1095835;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBarActivity;

import com.android.volley.Response;

import org.json.JSONObject;

final class ActionBarLogoListener implements Response.Listener<Bitmap> {
    final Activity activity;
    final boolean isHome;
    final JSONObject json;

    ActionBarLogoListener(Activity activity, JSONObject json, boolean isHome) {
        this.activity = activity;
        this.json = json;
        this.isHome = isHome;
    }

    public void onResponse(Bitmap bitmap) {
        BitmapDrawable logo = Utilities.getMenuIconDrawableForActionBar(this.activity, bitmap);
        ((ActionBarActivity) this.activity).getSupportActionBar().setLogo(logo);
        // The title is set after the logo, from the JSON and home flag given at construction.
        Utilities.setTitleActionBar(this.activity, this.json, this.isHome);
    }
}
