/*
 * Runs when the user submits the login form. It reads the credentials for the configured auth
 * type, puts them into the shared request map and sends them to the login endpoint built from the
 * server address and app id. The reply goes to AuthLoginListener, which reaches this task's
 * activity, app and listener through its reference to it.
 */
package com.app.app1095835;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

final class AuthLoginTask implements Runnable {
    final Activity activity;
    final AppsBuilderApplication app;
    final AppsBuilderApplication.OnABAuthListener authResult;
    final HashMap data;
    final String type;
    final View view;

    AuthLoginTask(View view, String type, AppsBuilderApplication app, Activity activity, HashMap data, AppsBuilderApplication.OnABAuthListener authResult) {
        this.view = view;
        this.type = type;
        this.app = app;
        this.activity = activity;
        this.data = data;
        this.authResult = authResult;
    }

    public void run() {
        String username = null;
        EditText edtUsername = (EditText) this.view.findViewById(R.id.etxt_username);
        EditText edtPassword = (EditText) this.view.findViewById(R.id.etxt_password);
        EditText edtCode = (EditText) this.view.findViewById(R.id.etxt_code);
        String password = null;
        String code = null;
        // Fields the type does not use stay null but are still put, so the map always has all
        // three keys.
        if (this.type.equalsIgnoreCase("userpwd")) {
            username = edtUsername.getText().toString();
            password = edtPassword.getText().toString();
        } else if (this.type.equalsIgnoreCase("code")) {
            code = edtCode.getText().toString();
        }
        // The block_login string is a format filled with the app id and appended to the server
        // address.
        String url = this.app.getServer() + String.format(this.activity.getString(R.string.block_login), AppsBuilderApplication.getAppId(this.activity));
        // The caller's map is changed in place, not copied.
        this.data.put("username", username);
        this.data.put("password", password);
        this.data.put("code", code);
        Utilities.getRemoteFile(this.activity, url, this.data, new AuthLoginListener(this), false);
    }
}
