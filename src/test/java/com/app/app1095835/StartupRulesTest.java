/*
 * Robolectric tests for the app's startup rules. They check how login and auth-check replies
 * change the result sent to an auth listener, the saved user profile and the authentication
 * timeout, and that the Bluetooth prompt passes on the user's answer. Each test instance builds
 * one activity, its application and a listener that keeps the last ABResult and whether it was
 * called. Replies are made with reply() and run synchronously through the reply tasks.
 */
package com.app.app1095835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.app.app1095835.AppsBuilderApplication.ABResult;
import com.app.app1095835.AppsBuilderApplication.DownloadData;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartupRulesTest extends AppTestSupport {
    ABResult result;
    boolean called;
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
    /**
     * Keeps `called` apart from `result`, so a test can tell that no callback came even when an
     * older result is still stored.
     */
    final AppsBuilderApplication.OnABAuthListener listener = new AppsBuilderApplication.OnABAuthListener() {
        public void onAuthListener(ABResult r) {
            result = r;
            called = true;
        }
    };

    /**
     * A download whose only content is the server body, which is all the reply tasks below read.
     */
    static DownloadData reply(String body) {
        DownloadData data = new DownloadData();
        data._result = body;
        return data;
    }

    @Test
    public void loginReplies() {
        AuthLoginListener login = new AuthLoginListener(new AuthLoginTask(null, "userpwd", app, activity, new HashMap(), listener));
        app.setUserProfile(activity, "{\"name\":\"Old\"}");
        // A bare "0" is a failed login and clears the profile that was seeded with "Old".
        new AuthLoginReplyTask(login, reply("0")).run();
        assertEquals(ABResult.FAILED, result);
        assertEquals("", app.getUserProfile(activity));

        // A bare "1" counts as success and starts the authentication timeout.
        new AuthLoginReplyTask(login, reply("1")).run();
        assertEquals(ABResult.SUCCESS, result);
        assertTrue(app.getTimeoutAuthentication(activity) > 0);

        // A reply with logged_in true saves its user_profile object as the new profile.
        new AuthLoginReplyTask(login, reply("{\"logged_in\":true,\"user_profile\":{\"name\":\"Ann\"}}")).run();
        assertEquals(ABResult.SUCCESS, result);
        assertEquals("{\"name\":\"Ann\"}", app.getUserProfile(activity));

        // Without logged_in the reply fails, and the profile saved before ("Ann") stays.
        new AuthLoginReplyTask(login, reply("{\"user_profile\":{\"name\":\"Bob\"}}")).run();
        assertEquals(ABResult.FAILED, result);
        assertEquals("{\"name\":\"Ann\"}", app.getUserProfile(activity));
    }

    /**
     * Only the timeout changes between checks; the tests pass -1 for no timeout.
     */
    AuthCheckListener check(View view, int timeout) {
        return new AuthCheckListener(activity, timeout, app, listener, view, "userpwd", "", null, null);
    }

    @Test
    public void anEmptyCheckReplyPassesWithoutTimeoutOrWithinIt() throws Exception {
        View view = activity.getLayoutInflater().inflate(R.layout.activity_appsbuilder_splash, null);
        new AuthCheckReplyTask(check(view, -1), reply("")).run();
        assertEquals(ABResult.SUCCESS, result);

        // Starts the timeout clock. Clearing `result` makes sure the next assertion sees a new
        // callback.
        app.setTimeoutAuthentication(activity);
        result = null;
        new AuthCheckReplyTask(check(view, 60000), reply("")).run();
        assertEquals(ABResult.SUCCESS, result);

        // Waiting 20 ms outlasts the 10 ms timeout, so the empty reply no longer passes: the
        // listener is not called and the login fields and password field are shown.
        Thread.sleep(20);
        called = false;
        new AuthCheckReplyTask(check(view, 10), reply("")).run();
        assertFalse(called);
        assertEquals(View.VISIBLE, view.findViewById(R.id.login_fields).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.etxt_password).getVisibility());
    }

    @Test
    public void turningBluetoothOnWhenAsked() {
        // An array, so the anonymous listener can write the answer.
        final boolean[] answer = new boolean[1];
        // With the adapter off, verifyBluetooth has to show its dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Utilities.verifyBluetooth(activity, new AppsBuilderApplication.OnSuccessListener() {
            public void callback(boolean success) {
                answer[0] = success;
            }
        });
        // The first idle lets the dialog appear; the idle after the click delivers the callback.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(answer[0]);
    }
}
