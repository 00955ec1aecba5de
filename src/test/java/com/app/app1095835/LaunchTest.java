/*
 * Checks how AppsBuilderMain's splash leads to the first screen, or does not. A release launch
 * must list the four shipped categories in the drawer, even with layoutoption removed. Leaving
 * during the splash delay must still open the next screen, while destroying it before its steps
 * end must neither crash a thread nor start an activity.
 */
package com.app.app1095835;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestSupport {

    @Test
    public void releaseLaunchOpensTheDrawerMenuWithTheFourCategories() throws Exception {
        AppsBuilderFragmentActivityFixed fixed = launchToFirstScreen();

        ListView drawer = (ListView) fixed.findViewById(R.id.listview_drawer);
        assertEquals(4, drawer.getAdapter().getCount());
        String[] names = {"News", "Radio", "Website", "Store"};
        for (int i = 0; i < names.length; i++) {
            // The adapter's items are the category JSON objects themselves, so each name is read
            // straight from its object.
            assertEquals(names[i], ((JSONObject) drawer.getAdapter().getItem(i)).optString("name"));
        }

        // With no layout options the menu keeps its defaults.
        JSONObject data = shippedData();
        // With layoutoption removed the launch must still succeed and show all four rows.
        app(data).remove("layoutoption");
        writeData(data);
        fixed = launchToFirstScreen();
        assertEquals(4, fixed.mDrawerList.getAdapter().getCount());
    }

    @Test
    public void leavingDuringTheSplashDelayStillOpensTheFirstScreen() throws Exception {
        ActivityController<AppsBuilderMain> main = Robolectric.buildActivity(AppsBuilderMain.class, new Intent()).setup();
        // Pause, save state and stop before the splash delay ends; next() must still find the
        // screen it opened.
        main.pause().saveInstanceState(new Bundle()).stop();
        next(main.get());
    }

    @Test
    public void leavingTheSplashBeforeItsStepsEndOpensNothing() throws Exception {
        // Exceptions on background threads would not fail the test on their own, so they are
        // collected through the default handler and must be none. The earlier handler is put back
        // in finally.
        final List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            final ActivityController<AppsBuilderMain> main = Robolectric.buildActivity(AppsBuilderMain.class, new Intent()).setup();
            waitFor("the splash", new Callable<Boolean>() {
                public Boolean call() {
                    return main.get().findViewById(R.id.block_data) != null;
                }
            });
            main.pause().stop().destroy();
            // About one second of real sleeps (20 × 50 ms), each followed by a looper idle, lets
            // background steps finish after the destroy.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(new ArrayList<Throwable>(), crashes);
            assertNull(shadowOf(main.get()).getNextStartedActivity());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
