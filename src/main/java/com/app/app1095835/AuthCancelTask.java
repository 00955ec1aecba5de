/*
 * Runnable that reports a cancelled authentication by passing null to the listener instead of an
 * ABResult value.
 */
package com.app.app1095835;

final class AuthCancelTask implements Runnable {
    final AppsBuilderApplication.OnABAuthListener authResult;

    AuthCancelTask(AppsBuilderApplication.OnABAuthListener authResult) {
        this.authResult = authResult;
    }

    public void run() {
        this.authResult.onAuthListener(null);
    }
}
