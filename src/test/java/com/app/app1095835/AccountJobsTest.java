/*
 * Robolectric tests of the app's start-up flows against the stub server: login by password, code,
 * Facebook and register link, then logout, the promo popup, the mailing-list prompt, beacon
 * storage and a failed data load. Each test rewrites the served data with writeData, launches
 * AppsBuilderMain, drives views through the inherited helpers and follows each started activity
 * with next. The inherited setup clears the server's lists and serves the shipped data again
 * before each test, so no test depends on another.
 */
package com.app.app1095835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountJobsTest extends AppTestSupport {

    /**
     * Casts the Robolectric application to the app's own class to reach its profile and Facebook
     * getters.
     */
    static AppsBuilderApplication app() {
        return (AppsBuilderApplication) RuntimeEnvironment.getApplication();
    }

    /** App data with this auth block and one user. */
    static void withAuth(JSONObject auth) throws Exception {
        JSONObject data = shippedData();
        // Replaces any pageoption object in the shipped data with one that holds only the given
        // auth block.
        app(data).put("pageoption", new JSONObject().put("auth", auth));
        // The one user holds the password, the code C0DE and the Facebook token, so the same data
        // serves the password, code and Facebook tests.
        data.put("users", new JSONArray().put(new JSONObject().put("username", "ann").put("password", "secret")
                .put("code", "C0DE").put("facebook_token", "fb-42").put("profile", new JSONObject().put("name", "Ann"))));
        writeData(data);
    }

    /**
     * Shared setup for tests that need a logged-in user. It returns the login activity after a
     * correct confirm, so the caller's next picks up the screen that activity starts.
     */
    static AppsBuilderMain loginWithPassword() throws Exception {
        withAuth(new JSONObject().put("type", "userpwd"));
        AppsBuilderMain main = launch(new Intent());
        // The form is polled for rather than assumed, so typing never targets fields that are not
        // shown yet.
        waitShown(main, R.id.etxt_password);
        type(main, R.id.etxt_username, "ann");
        type(main, R.id.etxt_password, "secret");
        click(main, R.id.btn_confirm);
        return main;
    }

    @Test
    public void usernameAndPasswordLogin() throws Exception {
        withAuth(new JSONObject().put("type", "userpwd"));
        AppsBuilderMain main = launch(new Intent());
        waitShown(main, R.id.etxt_username);
        // Password mode hides the code field.
        assertFalse(main.findViewById(R.id.etxt_code).isShown());
        type(main, R.id.etxt_username, "ann");
        type(main, R.id.etxt_password, "wrong");
        click(main, R.id.btn_confirm);
        // A wrong password keeps the same activity on the form with an error bar, and that
        // activity is reused for the retry.
        waitBar(main, "Login Failed. Please check your credentials and try again");

        type(main, R.id.etxt_password, "secret");
        click(main, R.id.btn_confirm);
        // Only the correct password starts the first screen.
        assertTrue(next(main) instanceof AppsBuilderFragmentActivityFixed);
        // The stored profile is the user's profile object from the served data, serialized.
        assertEquals("{\"name\":\"Ann\"}", app().getUserProfile(main));

        // The server remembers the device: the next launch opens without the form.
        AppsBuilderMain again = launch(new Intent());
        assertTrue(next(again) instanceof AppsBuilderFragmentActivityFixed);
        assertFalse(again.findViewById(R.id.login_fields).isShown());
    }

    @Test
    public void cancelClosesTheActivity() throws Exception {
        withAuth(new JSONObject().put("type", "userpwd"));
        AppsBuilderMain main = launch(new Intent());
        waitShown(main, R.id.etxt_password);
        click(main, R.id.btn_cancel);
        // Cancel finishes the login activity instead of starting a screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void codeLogin() throws Exception {
        withAuth(new JSONObject().put("type", "code"));
        AppsBuilderMain main = launch(new Intent());
        waitShown(main, R.id.etxt_code);
        // Code mode hides both the username and the password fields.
        assertFalse(main.findViewById(R.id.etxt_username).isShown());
        assertFalse(main.findViewById(R.id.etxt_password).isShown());
        // Matches the code given to the user in withAuth.
        type(main, R.id.etxt_code, "C0DE");
        click(main, R.id.btn_confirm);
        assertTrue(next(main) instanceof AppsBuilderFragmentActivityFixed);
    }

    @Test
    public void registerLinkOpensTheRegisterPage() throws Exception {
        // The register URL uses port 8089, the same local port the stub server listens on.
        withAuth(new JSONObject().put("type", "userpwd").put("register_url", "http://localhost:8089/register"));
        AppsBuilderMain main = launch(new Intent());
        waitShown(main, R.id.txt_register);
        click(main, R.id.txt_register);
        // The link opens a fragment activity that hosts the web-view fragment, and the last loaded
        // URL proves it went to the configured address.
        AppsBuilderFragmentActivity page = next(main);
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AppsBuilderFragmentWebView);
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("http://localhost:8089/register", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void facebookLogin() throws Exception {
        // Facebook mode shows no form: the first screen starts at once, and the profile arrives
        // later.
        withAuth(new JSONObject().put("type", "facebook").put("facebook_app_id", "42"));
        final AppsBuilderMain main = launch(new Intent());
        assertTrue(next(main) instanceof AppsBuilderFragmentActivityFixed);
        // Polled because the profile is filled in after the first screen is already up.
        waitFor("the facebook profile", new Callable<Boolean>() {
            public Boolean call() {
                return app().getUserProfile(main).equals("{\"name\":\"Ann\"}");
            }
        });
        assertTrue(app().getFacebookAuthenticate());
    }

    @Test
    public void logoutForgetsTheDeviceAndShowsTheLoginFormAgain() throws Exception {
        // loginWithPassword returns the login activity, and next opens the first screen it
        // started.
        AppsBuilderFragmentActivityFixed fixed = next(loginWithPassword());
        // The server records exactly one logged-in device for this login.
        assertEquals(1, server.loggedIn.size());
        // Selects the logout item from the options menu that Robolectric built, the way a user tap
        // would.
        fixed.onOptionsItemSelected(shadowOf(fixed).getOptionsMenu().findItem(AppsBuilderApplication.MENU_LOGOUT));
        AppsBuilderMain main = next(fixed);
        // Logout empties the server's record and the stored profile, and the password form then
        // shows again.
        assertTrue(server.loggedIn.isEmpty());
        assertEquals("", app().getUserProfile(main));
        waitShown(main, R.id.etxt_password);
    }

    @Test
    public void noAuthMeansNoLogout() throws Exception {
        Activity fixed = launchToFirstScreen();
        // With the shipped data unchanged, the menu holds no logout item.
        assertNull(shadowOf(fixed).getOptionsMenu().findItem(AppsBuilderApplication.MENU_LOGOUT));
    }

    @Test
    public void promoPopupShowsUntilOk() throws Exception {
        JSONObject data = shippedData();
        writeData(data.put("promo", "<b>Sale</b>"));
        AppsBuilderMain main = launch(new Intent());
        waitShown(main, R.id.toast);
        // The popup's web view must receive the promo HTML unchanged.
        assertEquals("<b>Sale</b>", shadowOf((WebView) main.findViewById(R.id.toastWebView)).getLastLoadDataWithBaseURL().data);
        // While the popup is open nothing has been started; only its OK button lets the launch go
        // on.
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);
        click(main, R.id.toastButton);
        assertTrue(next(main) instanceof AppsBuilderFragmentActivityFixed);
    }

    static void withMailingList() throws Exception {
        JSONObject data = shippedData();
        app(data).put("mailinglist", new JSONObject().put("enable", true).put("message", "Join us").put("message_thx", "Thanks!"));
        writeData(data);
    }

    /** Taps a button of the mailing-list prompt. */
    static void tapPrompt(Activity activity, int button) {
        // Searches only inside login_password_layout, so it finds that container's button rather
        // than the first view in the window with the same id.
        activity.findViewById(R.id.login_password_layout).findViewById(button).performClick();
    }

    @Test
    public void mailingListStoresAValidEmail() throws Exception {
        withMailingList();
        AppsBuilderMain main = launch(new Intent());
        waitShown(main, R.id.editTextEmail);
        waitForText(main, "Join us");
        // A malformed address is refused, and the field stays for another try.
        type(main, R.id.editTextEmail, "not an email");
        tapPrompt(main, R.id.btn_confirm);
        waitBar(main, "Please insert a valid email.");
        assertTrue(main.findViewById(R.id.editTextEmail).isShown());

        type(main, R.id.editTextEmail, "ann@example.com");
        tapPrompt(main, R.id.btn_confirm);
        // A valid address brings up message_thx in the bar, and the bar's button then moves on.
        waitBar(main, "Thanks!");
        click(main, R.id.message_bar_button);
        assertTrue(next(main) instanceof AppsBuilderFragmentActivityFixed);
        // The server received exactly this one address.
        assertEquals("[ann@example.com]", server.emails.toString());

        // Not asked again.
        assertTrue(next(launch(new Intent())) instanceof AppsBuilderFragmentActivityFixed);
    }

    @Test
    public void decliningTheMailingListGoesOnAndIsNotAskedAgain() throws Exception {
        withMailingList();
        AppsBuilderMain main = launch(new Intent());
        waitShown(main, R.id.editTextEmail);
        // Declining moves straight on without sending anything.
        tapPrompt(main, R.id.btn_cancel);
        assertTrue(next(main) instanceof AppsBuilderFragmentActivityFixed);
        // A second launch skips the prompt as well.
        assertTrue(next(launch(new Intent())) instanceof AppsBuilderFragmentActivityFixed);
        assertTrue(server.emails.isEmpty());
    }

    static JSONObject beacon(int id, String message) throws Exception {
        // Every beacon built here is enabled, with uuid "u" followed by its id.
        return new JSONObject().put("id", id).put("enabled", true).put("uuid", "u" + id).put("message", message);
    }

    @Test
    public void beaconsAreStoredThenUpdated() throws Exception {
        JSONObject data = shippedData();
        app(data).put("beacons", new JSONArray().put(beacon(1, "one")).put(beacon(2, "two")));
        writeData(data);
        // With Bluetooth on, the first launch reaches the first screen without answering any
        // dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertTrue(next(launch(new Intent())) instanceof AppsBuilderFragmentActivityFixed);

        // A later launch with changed beacons, Bluetooth off and the offer to turn it on declined.
        app(data).put("beacons", new JSONArray().put(beacon(2, "two again")).put(beacon(3, "three")));
        writeData(data);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AppsBuilderMain main = launch(new Intent());
        waitFor("the bluetooth question", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        // Declining the offer to turn Bluetooth on still lets the launch go on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(next(main) instanceof AppsBuilderFragmentActivityFixed);

        // Reads the stored beacons directly from the app's database after the second launch.
        DBBeaconsAdapter db = new DBBeaconsAdapter(main).open();
        Cursor rows = db.getAllBeacons();
        StringBuilder table = new StringBuilder();
        while (rows.moveToNext()) {
            // Each row is written as id, enabled flag and message, then a semicolon; beacon 2
            // gives "21two again;".
            table.append(rows.getInt(rows.getColumnIndex("_id"))).append(rows.getInt(rows.getColumnIndex("enabled")))
                    .append(rows.getString(rows.getColumnIndex("message"))).append(';');
        }
        db.close();
        // Beacon 1, missing from the new data, is kept with enabled 0 rather than deleted, beacon
        // 2 takes its new message and beacon 3 is added.
        assertEquals("10one;21two again;31three;", table.toString());
    }

    @Test
    public void loadFailureStopsAtTheSplash() throws Exception {
        // Nulling the shared server makes the next test's setup start a new one with a fresh data
        // folder.
        server.stop();
        server = null;
        AppsBuilderMain main = launch(new Intent());
        // Without a server, the splash shows an error bar and starts nothing.
        waitBar(main, "Error Loading the App!!\n\rCheck your internet connection!!");
        assertNull(shadowOf(main).peekNextStartedActivity());
    }
}
