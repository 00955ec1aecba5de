/*
 * Decides on the UI thread whether the stored login is still valid, based on the server's reply.
 * If it is not, the task prepares the login form. Each success path calls the listener with
 * SUCCESS and returns early. Every other path falls through to show the username/password or code
 * fields and the optional register link.
 */
package com.app.app1095835;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;

import org.json.JSONObject;

class AuthCheckReplyTask implements Runnable {
    final AuthCheckListener outer;
    final AppsBuilderApplication.DownloadData response;

    AuthCheckReplyTask(AuthCheckListener outer, AppsBuilderApplication.DownloadData response) {
        this.outer = outer;
        this.response = response;
    }

    public void run() {
        String result = this.response._result;
        // An empty reply succeeds when timeout is -1, or when the stored time plus timeout is at
        // or after now. For example, stored 1000 plus timeout 500 gives 1500, and with now at 1400
        // that is success. Otherwise the form is shown.
        if (TextUtils.isEmpty(result)) {
            if (outer.timeout == -1) {
                outer.authResult.onAuthListener(AppsBuilderApplication.ABResult.SUCCESS);
                return;
            } else if (outer.app.getTimeoutAuthentication(outer.activity) + outer.timeout >= new Date().getTime()) {
                outer.authResult.onAuthListener(AppsBuilderApplication.ABResult.SUCCESS);
                return;
            }
        } else if (result.equalsIgnoreCase("1")) {
            // A plain "1" counts as logged in and clears the stored profile to an empty string.
            outer.app.setUserProfile(outer.activity, "");
            outer.authResult.onAuthListener(AppsBuilderApplication.ABResult.SUCCESS);
            return;
        } else {
            try {
                // Any "user_profile" is stored even when "logged_in" is false. A false flag, a
                // missing flag or unparsable text all fall through to the form.
                JSONObject json = new JSONObject(result);
                if (json.has("logged_in")) {
                    boolean loggedIn = json.optBoolean("logged_in", false);
                    if (json.has("user_profile")) {
                        outer.app.setUserProfile(outer.activity, json.optJSONObject("user_profile").toString());
                    }
                    if (loggedIn) {
                        outer.authResult.onAuthListener(AppsBuilderApplication.ABResult.SUCCESS);
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
        EditText edtUsername = (EditText) outer.view.findViewById(R.id.etxt_username);
        EditText edtPassword = (EditText) outer.view.findViewById(R.id.etxt_password);
        EditText edtCode = (EditText) outer.view.findViewById(R.id.etxt_code);
        TextView txtRegister = (TextView) outer.view.findViewById(R.id.txt_register);
        // The type is matched ignoring case; any other type shows neither set of fields.
        if (outer.type.equalsIgnoreCase("userpwd")) {
            edtUsername.setHint("Username");
            edtUsername.setText("");
            edtUsername.setVisibility(View.VISIBLE);
            edtUsername.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            edtPassword.setHint("Password");
            edtPassword.setText("");
            edtPassword.setVisibility(View.VISIBLE);
        } else if (outer.type.equalsIgnoreCase("Code")) {
            edtCode.setHint("Insert Code");
            edtCode.setVisibility(View.VISIBLE);
        }
        // The register link appears only when a register URL is set; its click listener reads the
        // URL back through this task.
        if (!TextUtils.isEmpty(outer.registerUrl)) {
            txtRegister.setVisibility(View.VISIBLE);
            txtRegister.setOnClickListener(new AuthRegisterClickListener(this));
        }
        // The containers become visible only after the fields, buttons and runnables are set up.
        Utilities.prepareRunnableAuth(outer.activity, outer.view, outer.login, outer.cancel, false);
        outer.view.findViewById(R.id.login_fields).setVisibility(View.VISIBLE);
        outer.view.findViewById(R.id.block_data).setVisibility(View.VISIBLE);
    }
}
