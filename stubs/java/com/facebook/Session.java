// Stand-in for the Facebook SDK's Session (sign-in service): opening for read succeeds at once with
// a token made from the application id; nothing is saved between runs.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Session {
    private static Session active;

    private final String applicationId;
    private SessionState state = SessionState.CREATED;
    private String accessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            // With no id set, the SDK reads the id from the manifest metadata; this stub uses the
            // package name instead.
            return new Session(applicationId != null ? applicationId : context.getPackageName());
        }
    }

    public static class OpenRequest {
        final Activity activity;
        StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    Session(String applicationId) {
        this.applicationId = applicationId;
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    /** Nothing is ever saved, so there is nothing to restore. */
    public static Session restoreSession(Context context, Object tokenCachingStrategy,
            StatusCallback callback, Bundle bundle) {
        return null;
    }

    /**
     * allowLoginUI is ignored: this stub always opens a new session at once, whereas the SDK needs
     * a cached token or the login UI.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Builder(activity).build();
        setActiveSession(session);
        session.openForRead(new OpenRequest(activity).setCallback(callback));
        return session;
    }

    public void openForRead(OpenRequest request) {
        state = SessionState.OPENED;
        // The SDK opens a session through its login activity and reports back later; this stub
        // reports at once, with a made-up token.
        accessToken = "fb-" + applicationId;
        if (request != null && request.callback != null) {
            request.callback.call(this, state, null);
        }
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        accessToken = null;
    }

    /** No login activity is ever started, so there is no result to finish. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
