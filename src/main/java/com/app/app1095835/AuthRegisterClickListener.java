/*
 * Opens the register URL. It builds a web-view fragment for the URL and starts the fragment host
 * activity as a secondary screen, passing the fragment's canonical class name and its arguments as
 * extras so the host can build it again.
 */
package com.app.app1095835;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

class AuthRegisterClickListener implements View.OnClickListener {
    final AuthCheckReplyTask outer;

    AuthRegisterClickListener(AuthCheckReplyTask outer) {
        this.outer = outer;
    }

    public void onClick(View v) {
        Fragment fWebView = Utilities.prepareWebViewFragmentUrl(outer.outer.activity, outer.outer.registerUrl);
        Intent intent = new Intent(outer.outer.activity, AppsBuilderFragmentActivity.class);
        intent.putExtra("isSecondaryActivity", true);
        intent.putExtra("fragmentClass", fWebView.getClass().getCanonicalName());
        intent.putExtras(fWebView.getArguments());
        Utilities.startActivity(outer.outer.activity, intent, false, false);
    }
}
