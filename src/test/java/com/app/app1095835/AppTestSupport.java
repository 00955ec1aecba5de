/*
 * Shared Robolectric base for the app tests. A setup run before every test serves a rewritable
 * copy of the shipped data through a stub server on port 8089, and static helpers launch
 * activities, poll the main looper and act on views. Launches are chained: launch builds
 * AppsBuilderMain, and next waits for the activity that one started, then builds it from the same
 * intent, so each start-up step is a real activity. The server and folder are static fields shared
 * across tests, and their lists are cleared before each test.
 */
package com.app.app1095835;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Starts the stub server once per sandbox with the shipped app data copied to a folder that each
 * test may rewrite, and drives the app's launches the way the host would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    /**
     * Never written; changes go to the copy in dataDir.
     */
    static final File SHIPPED_DATA = new File("stubs/data/1095835.json");
    static StubServer server;
    static File dataDir;

    @Before
    public void resetServerAndApp() throws Exception {
        // Null on the first test and after a test that stops the server; a new folder and server
        // are then created.
        if (server == null) {
            dataDir = Files.createTempDirectory("stubdata").toFile();
            server = new StubServer(8089, dataDir).start();
        }
        server.devices.clear();
        server.loggedIn.clear();
        server.emails.clear();
        server.pushReads.clear();
        // Overwrites whatever the previous test served.
        writeData(shippedData());
        // The app keeps these in static fields, which outlive a test.
        setStatic(AppsBuilderApplication.class, "jsonApp", null);
        setStatic(AppsBuilderApplication.class, "APP_ID", 0);
        AppsBuilderApplication.mLocationClient = null;
    }

    static JSONObject shippedData() throws Exception {
        // Parsed again on every call, so callers can change the result without touching the file.
        return new JSONObject(new String(Files.readAllBytes(SHIPPED_DATA.toPath()), "UTF-8"));
    }

    static JSONObject app(JSONObject data) {
        // optJSONObject gives null when there is no app object, and callers would then fail on
        // put.
        return data.optJSONObject("app");
    }

    static void writeData(JSONObject data) throws Exception {
        // Uses the shipped file's name so that the server finds it in dataDir.
        Files.write(new File(dataDir, "1095835.json").toPath(), data.toString().getBytes("UTF-8"));
    }

    static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        // setAccessible lets the set reach fields that are not public.
        field.setAccessible(true);
        field.set(null, value);
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Up to 400 tries with 50 ms sleeps, about 20 s in all. Queued main-looper work runs
        // before each check, and the real sleeps give background threads time to finish.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    static AppsBuilderMain launch(Intent intent) {
        // setup takes the activity through creation to resumed and visible.
        return Robolectric.buildActivity(AppsBuilderMain.class, intent).setup().get();
    }

    /** Waits for the activity that `from` starts, and starts it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(final Activity from) throws Exception {
        waitFor("an activity started by " + from, new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so the get below still finds it.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // Consumes the intent, so a second next on the same activity waits for a new one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // T is unchecked, so a caller that assigns the wrong type fails with a ClassCastException
        // at its own call site.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Idles once more so that work posted during setup has run before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The release launch, through the splash, to the first screen. */
    static AppsBuilderFragmentActivityFixed launchToFirstScreen() throws Exception {
        return next(launch(new Intent()));
    }

    static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor("\"" + text + "\" on screen", new Callable<Boolean>() {
            public Boolean call() {
                return texts(activity.getWindow().getDecorView()).contains(text);
            }
        });
    }

    static void waitShown(final Activity activity, final int id) throws Exception {
        waitFor("view " + activity.getResources().getResourceEntryName(id) + " shown", new Callable<Boolean>() {
            public Boolean call() {
                View view = activity.findViewById(id);
                // isShown also needs every ancestor to be visible and the view to be attached.
                return view != null && view.isShown();
            }
        });
    }

    /** Waits for the message bar to show text. */
    static void waitBar(Activity activity, String text) throws Exception {
        // The text may match anywhere on screen once the bar shows, not only inside the bar.
        waitShown(activity, R.id.message_bar);
        waitForText(activity, text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts of the shown text views under view, in tree order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is not visible hides its whole subtree, so none of that subtree's texts are
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
