package com.app.app1095835;

final class Utilities$11 implements Runnable {
    final AppsBuilderApplication.OnABAuthListener authResult;

    Utilities$11(AppsBuilderApplication.OnABAuthListener authResult) {
        this.authResult = authResult;
    }

    /**
     * Reports a null result, which is neither SUCCESS nor FAILED.
     */
    public void run() {
        this.authResult.onAuthListener(null);
    }
}
