/*
 * Turns the login reply into a SUCCESS or FAILED callback. "0" clears the stored profile and
 * fails, and "1" records the authentication time and succeeds. Any other text is parsed as JSON
 * with a "logged_in" flag. Every success stamps the authentication time that AuthCheckReplyTask
 * later compares with its timeout.
 */
package com.app.app1095835;

import org.json.JSONObject;

class AuthLoginReplyTask implements Runnable {
    final AuthLoginListener outer;
    final AppsBuilderApplication.DownloadData response;

    AuthLoginReplyTask(AuthLoginListener outer, AppsBuilderApplication.DownloadData response) {
        this.outer = outer;
        this.response = response;
    }

    public void run() {
        // Stays false unless the JSON holds a true "logged_in". A missing flag or unparsable text
        // therefore reports FAILED.
        boolean loggedIn = false;
        String result = this.response._result;
        if (result.equalsIgnoreCase("0")) {
            outer.outer.app.setUserProfile(outer.outer.activity, "");
            outer.outer.authResult.onAuthListener(AppsBuilderApplication.ABResult.FAILED);
        } else if (result.equalsIgnoreCase("1")) {
            outer.outer.app.setTimeoutAuthentication(outer.outer.activity);
            outer.outer.authResult.onAuthListener(AppsBuilderApplication.ABResult.SUCCESS);
        } else {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("logged_in")) {
                    loggedIn = json.optBoolean("logged_in", false);
                    if (json.has("user_profile")) {
                        // The profile is saved whether or not the login succeeded.
                        outer.outer.app.setUserProfile(outer.outer.activity, json.optJSONObject("user_profile").toString());
                    }
                }
            } catch (Exception e) {
                // A parse error still yields a callback, decided by whatever loggedIn held
                // when parsing stopped.
                if (loggedIn) {
                    outer.outer.app.setTimeoutAuthentication(outer.outer.activity);
                    outer.outer.authResult.onAuthListener(AppsBuilderApplication.ABResult.SUCCESS);
                } else {
                    outer.outer.authResult.onAuthListener(AppsBuilderApplication.ABResult.FAILED);
                }
                return;
            } catch (Throwable th) {
                // Any other throwable still gets a callback before it is rethrown.
                if (loggedIn) {
                    outer.outer.app.setTimeoutAuthentication(outer.outer.activity);
                    outer.outer.authResult.onAuthListener(AppsBuilderApplication.ABResult.SUCCESS);
                } else {
                    outer.outer.authResult.onAuthListener(AppsBuilderApplication.ABResult.FAILED);
                }
                throw th;
            }
            // This is the normal path after a successful parse: time stamp and SUCCESS, or FAILED.
            if (loggedIn) {
                outer.outer.app.setTimeoutAuthentication(outer.outer.activity);
                outer.outer.authResult.onAuthListener(AppsBuilderApplication.ABResult.SUCCESS);
            } else {
                outer.outer.authResult.onAuthListener(AppsBuilderApplication.ABResult.FAILED);
            }
        }
    }
}
