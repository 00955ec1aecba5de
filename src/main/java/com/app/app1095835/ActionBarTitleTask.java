/*
 * Runnable that turns off the action bar's built-in title and writes the screen title into the
 * custom TextView instead, then styles that view from the JSON. Every exception is caught and
 * printed, so a missing view or bad JSON never reaches the caller.
 */
package com.app.app1095835;

import android.app.Activity;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import org.json.JSONObject;

final class ActionBarTitleTask implements Runnable {
    final Activity activity;
    final JSONObject json;
    final String title;

    ActionBarTitleTask(Activity activity, String title, JSONObject json) {
        this.activity = activity;
        this.title = title;
        this.json = json;
    }

    public void run() {
        try {
            ((ActionBarActivity) this.activity).getSupportActionBar().setDisplayShowTitleEnabled(false);
            TextView txtTitle = (TextView) this.activity.findViewById(R.id.txt_title);
            // An explicit title wins. Otherwise the JSON "name" key is used, then "nome"; if
            // neither key exists, optString gives an empty title.
            if (this.title != null) {
                txtTitle.setText(this.title);
            } else if (this.json.has("name")) {
                txtTitle.setText(this.json.optString("name"));
            } else {
                txtTitle.setText(this.json.optString("nome"));
            }
            JSONObject style = this.json.optJSONObject("style");
            // With no "header_title_color" in "style", the font comes from the "header2_title" key
            // with no JSON; otherwise from this JSON's "header_title".
            if (style == null || !style.has("header_title_color")) {
                Utilities.setFont(this.activity, null, txtTitle, "header2_title", true, false);
            } else {
                Utilities.setFont(this.activity, this.json, txtTitle, "header_title", true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
