/*
 * Covers starts of AppsBuilderMain other than a plain release launch: from a push payload, in demo
 * mode with an App ID form, offline from an OBB zip, and with a GPS last location. Demo mode comes
 * from DemoApp, whose resources answer "1" for app_demo. The static demo flag is switched off
 * after every test, so tests that run later start outside demo mode.
 */
package com.app.app1095835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationClient;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class StartModesTest extends AppTestSupport {

    static AppsBuilderMain launchPush(String payload) {
        return launch(new Intent().putExtra(AppsBuilderApplication.AB_NOTIFICATION_PUSH_INTENT, payload));
    }

    @Test
    public void pushLaunchShowsTheMessageAndMarksThePushReadForTheDevice() throws Exception {
        // A release launch registers the device first.
        final AppsBuilderMain first = launch(new Intent());
        // Registration counts as done once the app has a non-empty device ID, and the read key
        // below is built from that ID.
        waitFor("the device registered", new Callable<Boolean>() {
            public Boolean call() {
                return AppsBuilderApplication.getAppsBuilderId(first).length() > 0;
            }
        });
        AppsBuilderMain main = launchPush("{\"id\": \"7\", \"message\": \"Hello\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", shadowOf(dialog).getMessage().toString());
        // The server must record the read as the device ID and the payload's id 7, joined by a
        // colon.
        final String read = AppsBuilderApplication.getAppsBuilderId(main) + ":7";
        waitFor("the push read", new Callable<Boolean>() {
            public Boolean call() {
                return server.pushReads.contains(read);
            }
        });
        // The positive button finishes the activity once the looper runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushPayloadThatIsNotJsonStillShowsTheDialog() {
        // A payload that is not JSON must still show a dialog rather than stop the launch.
        launchPush("not json");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** The app as built with app_demo "1". */
    public static class DemoApp extends AppsBuilderApplication {
        Resources demo;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // Built once and then reused. Only app_demo is answered differently; every other id
            // goes to the base resources.
            if (demo == null) {
                demo = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public CharSequence getText(int id) {
                        return id == R.string.app_demo ? "1" : super.getText(id);
                    }
                };
            }
            return demo;
        }
    }

    @After
    public void leaveDemoMode() throws Exception {
        setStatic(AppsBuilderApplication.class, "demo", false);
    }

    @Test
    @Config(application = DemoApp.class)
    public void demoValidAppIdOpensThatAppFromTheServer() throws Exception {
        JSONObject data = shippedData();
        app(data).put("name", "Demo app");
        // The data is saved under the ID typed below, 42, with its name changed so the loaded app
        // can be recognised.
        Files.write(new File(dataDir, "42.json").toPath(), data.toString().getBytes("UTF-8"));
        AppsBuilderMain main = launch(new Intent());
        type(main, R.id.edittext_password, "42");
        click(main, R.id.btn_confirm);
        assertEquals(42, AppsBuilderApplication.getAppId(main));
        next(main);
        assertEquals("Demo app", AppsBuilderApplication.getJsonApp(main).optString("name"));
    }

    @Test
    @Config(application = DemoApp.class)
    public void demoFormRejectsBadIdsKeepsThemClearsTheCacheAndCancels() throws Exception {
        AppsBuilderMain main = launch(new Intent());
        // An empty ID, zero and a non-numeric value are each rejected with the same bar, and
        // closing the bar leaves the form showing.
        for (String bad : new String[] {"", "0", "abc"}) {
            type(main, R.id.edittext_password, bad);
            click(main, R.id.btn_confirm);
            waitBar(main, "Please insert a valid App ID.");
            click(main, R.id.message_bar_button);
            assertTrue(main.findViewById(R.id.login_password_layout).isShown());
        }
        // A folder under the app's images cache; the lost-password link must remove it.
        File images = new File(main.getCacheDir(), "apps/1095835/images");
        assertTrue(new File(images, "0").mkdirs());
        click(main, R.id.edittext_lost_password);
        waitBar(main, "Cache cleared.");
        assertFalse(images.exists());

        AppsBuilderMain next = launch(new Intent());
        // The last ID typed, even a rejected one, is shown again on the next launch.
        assertEquals("abc", ((TextView) next.findViewById(R.id.edittext_password)).getText().toString());
        click(next, R.id.btn_cancel);
        assertTrue(next.isFinishing());
    }

    @Test
    public void firstStartOfflineOpensFromTheObbZipAndLaterStartsUnzipNothing() throws Exception {
        // With the stub server gone, the app JSON can only come from the OBB file.
        server.stop();
        server = null;
        // The device's shared storage, where the OBB folder lies.
        ShadowEnvironment.addExternalDir("sdcard");
        Context context = RuntimeEnvironment.getApplication();
        // Named in the main.<version>.<package>.obb form of expansion files, inside the app's OBB
        // folder.
        File obb = new File(context.getObbDir(), "main.1.com.app.app1095835.obb");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
        // The zip's single entry has the cached JSON file's name and holds only the app object.
        zip.putNextEntry(new ZipEntry(Utilities.CACHE_JSON_FILE));
        zip.write(app(shippedData()).toString().getBytes("UTF-8"));
        zip.close();

        AppsBuilderFragmentActivityFixed fixed = launchToFirstScreen();
        assertEquals(4, ((ListView) fixed.findViewById(R.id.listview_drawer)).getAdapter().getCount());
        File json = new File(context.getFilesDir(), Utilities.CACHE_JSON_FILE);
        // The unpacked JSON is deleted, and it is still absent after the next launch, so that
        // launch does not unzip again.
        assertTrue(json.delete());
        launchToFirstScreen();
        assertFalse(json.exists());
    }

    @Test
    public void gpsLaunchConnectsTheLocationClientWithTheLastKnownLocation() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5);
        here.setLongitude(9.25);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The shadow location manager reports GPS as enabled with a fixed last location.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        AppsBuilderMain main = launch(new Intent());
        LocationClient client = AppsBuilderApplication.mLocationClient;
        assertTrue(client.isConnected());
        // The static client and the getter must give the same object, and it must report the same
        // point.
        assertSame(client, AppsBuilderApplication.getGoogleServicesLocationClient(main));
        assertEquals(45.5, client.getLastLocation().getLatitude(), 0);
        assertEquals(9.25, client.getLastLocation().getLongitude(), 0);
    }
}
