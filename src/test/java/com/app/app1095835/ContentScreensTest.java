/*
 * Drives the app's content screens under Robolectric. Each test edits a copy of the shipped app
 * JSON, writes it, launches to the first screen, and then works the drawer, feed list, slider,
 * audio player, web category or banner strip through clicks and looper time. The helpers write
 * blank PNG uploads of a chosen width and poll until a view's drawable is a bitmap of exactly that
 * width, so each image load is recognised by size alone. Frame drawing alternates with looper
 * idling because some animations only advance when the window is drawn. The image loader lives in
 * static fields, so it is cleared before every test.
 */
package com.app.app1095835;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The content screens, each opened from the first screen with the app JSON served by the stub server. */
public class ContentScreensTest extends AppTestSupport {
    /**
     * Base of the image URLs put into the JSON. Files that png() writes into the data folder's
     * uploads directory are expected to load from here, as the width checks show.
     */
    static final String UPLOADS = "http://localhost:8089/uploads/";

    /**
     * Runs before each test and drops whatever loader and request queue an earlier test left in
     * the application's static fields.
     */
    @Before
    public void resetImageLoader() throws Exception {
        // Static too: a request cut off by the end of another test would keep its URL from loading.
        setStatic(AppsBuilderApplication.class, "mImageLoader", null);
        setStatic(AppsBuilderApplication.class, "requestImgQueue", null);
    }

    /** The release launch to the first screen, with the given data and its `autoopen` category. */
    static AppsBuilderFragmentActivityFixed open(JSONObject data, int autoopen) throws Exception {
        // The value is written into layoutoption before the data is saved, so it applies at
        // launch. It needs the data to already have a layoutoption object, because org.json's
        // getJSONObject throws otherwise. As the tests show, the value is a category index: 0
        // opens the feed (News), 1 the audio screen (Radio) and 2 the web view (Website).
        app(data).getJSONObject("layoutoption").put("autoopen", autoopen);
        writeData(data);
        return launchToFirstScreen();
    }

    /** Lets time pass while drawing frames, which the drawer's slides need (the host draws none itself). */
    static void frames(Activity activity, int millis) {
        // A 1x1 bitmap is enough as the target, since only the draw calls matter and not the
        // pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Steps of 100 ms, rounded up: 1000 gives ten draw-and-idle rounds, 250 gives three (300
        // ms), and 0 or less gives none.
        for (int i = 0; i < millis; i += 100) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Writes a blank PNG that is 4 px high and the given number of px wide into the uploads
     * folder. Width is the only thing that tells the images apart in the waits.
     */
    static void png(String name, int width) throws Exception {
        File dir = new File(dataDir, "uploads");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /**
     * Polls through waitFor until the supplier returns a BitmapDrawable whose bitmap has exactly
     * this width. A null drawable, or any other Drawable type, counts as not ready yet. The
     * supplier runs again on each poll, so it can look the view up afresh each time.
     */
    static void waitWidth(String what, final Callable<Drawable> drawable, final int width) throws Exception {
        waitFor(what, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Time passes too, for the layout pass that starts a thumbnail's download.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Drawable d = drawable.call();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == width;
            }
        });
    }

    static Fragment content(FragmentActivity activity) {
        // Null when the container holds no fragment, which the tablet test expects once content
        // has moved to another activity.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The drawer rows' titles, each checked to be in the style's menu text colour. */
    static List<String> rows(AppsBuilderFragmentActivityFixed fixed) {
        List<String> titles = new ArrayList<String>();
        // Rows are read from the adapter rather than from the list's children, so all of them are
        // checked even if not all are laid out.
        ListAdapter adapter = fixed.mDrawerList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row view is built fresh with no convertView, from the drawer list as parent.
            TextView title = (TextView) adapter.getView(i, null, fixed.mDrawerList).findViewById(R.id.title);
            assertEquals(Color.WHITE, title.getCurrentTextColor());
            titles.add(title.getText().toString());
        }
        return titles;
    }

    /**
     * The shipped categories' names in drawer order. Each one's index is what autoopen and
     * categoryClick take in these tests; for example, 3 is Store.
     */
    static final List<String> CATEGORIES = asList("News", "Radio", "Website", "Store");

    @Test
    public void drawerMenuOpensTheAutoopenCategoryThenATappedOneUnderTheAppsTitleAndIcon() throws Exception {
        // 9 px wide, so the loaded icon can be told apart from the built-in one.
        png("icon.png", 9);
        JSONObject data = shippedData();
        app(data).put("icon", UPLOADS + "icon.png");
        // Autoopen 2 is Website, so the first content shown is the web view.
        final AppsBuilderFragmentActivityFixed fixed = open(data, 2);
        assertTrue(content(fixed) instanceof AppsBuilderFragmentWebView);
        assertEquals(CATEGORIES, rows(fixed));

        // Scaling the 9x4 icon by 32 / 4 = 8 gives the expected width 9 × 8 = 72, at one pixel per
        // dp.
        final ImageView logo = (ImageView) fixed.findViewById(android.R.id.home);
        // The 9x4 icon scaled to the bar's 32 dp height (the app's own icon is 48x48).
        waitWidth("the app icon", new Callable<Drawable>() {
            public Drawable call() {
                return logo.getDrawable();
            }
        }, 72);
        assertEquals("App 1095835", ((TextView) fixed.findViewById(R.id.txt_title)).getText().toString());

        // The drawer gets a second of frames to finish sliding open before the tap.
        fixed.mDrawerLayout.openDrawer(fixed.mDrawerSlider);
        frames(fixed, 1000);
        fixed.mDrawerList.performItemClick(fixed.mDrawerList.getChildAt(0), 0, 0);
        // Right after the tap the web view is still in place. The switch to the feed comes only
        // after more frames, once the drawer has closed.
        assertTrue(content(fixed) instanceof AppsBuilderFragmentWebView);
        frames(fixed, 1000);
        assertFalse(fixed.mDrawerLayout.isDrawerOpen(fixed.mDrawerSlider));
        assertTrue(content(fixed) instanceof AppsBuilderFragmentFeed);

        // The grid variant.
        AppsBuilderApplication.getJsonApp(fixed).put("layout", "fixedmenu-grid");
        // The live JSON is edited and then the success callback is run directly, so the screen
        // takes up the grid layout. The drawer must still list the same four rows with the same
        // colour.
        fixed.callback(AppsBuilderApplication.ABResult.SUCCESS);
        assertEquals(CATEGORIES, rows(fixed));
    }

    @Test
    @Config(qualifiers = "large")
    public void onATabletFlaggedContentOpensInASecondaryActivityAndTheDrawerOpensAgain() throws Exception {
        JSONObject data = shippedData();
        // Flags News, the category that autoopen 0 opens.
        app(data).getJSONArray("categories").getJSONObject(0).put("tabletContent", true);
        AppsBuilderFragmentActivityFixed fixed = open(data, 0);
        assertEquals(CATEGORIES, rows(fixed));

        // With the flag set on a large screen, the content is started in a second activity marked
        // isSecondaryActivity, and the host's own content slot stays empty.
        AppsBuilderFragmentActivity secondary = next(fixed);
        assertTrue(secondary.getIntent().getBooleanExtra("isSecondaryActivity", false));
        assertTrue(content(secondary) instanceof AppsBuilderFragmentFeed);
        waitForText(secondary, "Welcome to App 1095835");
        assertNull(content(fixed));
        // 3.5 s of frames lets the host's drawer open again without any call from the test.
        frames(fixed, 3500);
        assertTrue(fixed.mDrawerLayout.isDrawerOpen(fixed.mDrawerSlider));
    }

    @Test
    public void feedListsItsItemsAndOpensThemInASliderThatShares() throws Exception {
        // Only the first item's thumbnail is given, and the wait below looks for it at its 7 px
        // width.
        png("news1.png", 7);
        final AppsBuilderFragmentActivityFixed fixed = open(shippedData(), 0);
        waitShown(fixed, R.id.list);
        final ListView list = (ListView) fixed.findViewById(R.id.list);
        // Each row contributes its title and then its description, in feed order.
        assertEquals(asList("Welcome to App 1095835", "The app is live.", "New radio shows", "Two new tracks on the radio."), texts(list));
        waitWidth("the thumbnail", new Callable<Drawable>() {
            public Drawable call() {
                return ((ImageView) list.getChildAt(0).findViewById(R.id.thumb)).getDrawable();
            }
        }, 7);

        // A slider whose feed can't be read, before any feed has been read, shows no pages.
        AppsBuilderFragmentWebViewSlider gone = new AppsBuilderFragmentWebViewSlider();
        gone.setArguments(new Bundle());
        gone.getArguments().putString("feed", "gone");
        // The slider is added with only a feed key that matches nothing, so its pager must come up
        // with zero pages instead of failing.
        fixed.getSupportFragmentManager().beginTransaction().add(R.id.content, gone).commit();
        frames(fixed, 200);
        assertEquals(0, gone.pager.getAdapter().getCount());
        // Removed again so that content(fixed) later finds the slider opened from the list.
        fixed.getSupportFragmentManager().beginTransaction().remove(gone).commit();

        // Tapping the second row opens the slider on that item: the pager starts at index 1 of its
        // two pages.
        list.performItemClick(list.getChildAt(1), 1, 1);
        frames(fixed, 200);
        AppsBuilderFragmentWebViewSlider slider = (AppsBuilderFragmentWebViewSlider) content(fixed);
        assertEquals(1, slider.pager.getCurrentItem());
        assertEquals(2, slider.pager.getAdapter().getCount());
        String pages = "";
        // Pages are collected from the slider's child fragments, and both headings must appear, so
        // both pages must have been built, not only the one on screen.
        for (Fragment page : slider.getChildFragmentManager().getFragments()) {
            if (page instanceof AppsBuilderFragmentWebView) {
                pages += shadowOf((WebView) page.getView().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
            }
        }
        assertTrue(pages, pages.contains("<h3>Welcome to App 1095835</h3>") && pages.contains("<h3>New radio shows</h3>"));

        assertTrue(shadowOf(fixed).getOptionsMenu().findItem(R.id.menu_item_share).isVisible());
        shadowOf(fixed).clickMenuItem(R.id.menu_item_share);
        // The started intent carries the send intent in its EXTRA_INTENT, so that is unwrapped
        // before checking.
        Intent send = shadowOf(fixed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("New radio shows", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Subject and text are the title and link of the item on screen, the second one.
        assertEquals("http://localhost:8089/news/2", send.getStringExtra(Intent.EXTRA_TEXT));

        // A feed that does not allow sharing.
        AppsBuilderApplication.getJsonApp(fixed).getJSONArray("categories").getJSONObject(0).getJSONObject("option").put("allow_sharing", false);
        // Back returns to the list, and the first row is then opened under the edited option, so
        // the share item must now be hidden.
        fixed.onBackPressed();
        frames(fixed, 200);
        list.performItemClick(list.getChildAt(0), 0, 0);
        frames(fixed, 200);
        assertFalse(shadowOf(fixed).getOptionsMenu().findItem(R.id.menu_item_share).isVisible());
    }

    @Test
    public void aFeedIsHandedOverOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppsBuilderApplication app = (AppsBuilderApplication) activity.getApplication();
        // setNextFeed returns the key the feed is kept under. After one getFeed call that key is
        // gone from the app's shared preferences, so the feed can only be read once.
        String key = app.setNextFeed(activity, new JSONObject().put("name", "News"));
        assertEquals("News", app.getFeed(activity, key).optString("name"));
        assertFalse(activity.getSharedPreferences(AppsBuilderApplication.AB_SHARED_PREFERENCES, Context.MODE_PRIVATE).contains(key));
    }

    @Test
    public void audioPlaysPausesSkipsSeeksAndStops() throws Exception {
        // Every source the shadow player gets is reported as 10 000 ms long with 100 ms to
        // prepare. Progress 30 of 100 then maps to 3000 ms, and 50 to 5000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(10000, 100);
            }
        });
        png("audio1.png", 9);
        // Autoopen 1 is Radio, so the content fragment is the audio screen.
        AppsBuilderFragmentActivityFixed fixed = open(shippedData(), 1);
        final AppsBuilderFragmentAudio audio = (AppsBuilderFragmentAudio) content(fixed);
        waitShown(fixed, R.id.title);
        assertEquals("Morning Show", ((TextView) fixed.findViewById(R.id.title)).getText().toString());
        assertEquals("The first track.", ((TextView) fixed.findViewById(R.id.desc)).getText().toString());
        waitWidth("the thumbnail", new Callable<Drawable>() {
            public Drawable call() {
                return ((ImageView) audio.view.findViewById(R.id.thumb)).getDrawable();
            }
        }, 9);

        NotificationManager notifications = (NotificationManager) fixed.getSystemService(Context.NOTIFICATION_SERVICE);
        // Play shows one notification while playing. A second click on the same button pauses
        // playback and removes the notification.
        click(fixed, R.id.play);
        frames(fixed, 500);
        assertTrue(audio.player.isPlaying());
        assertEquals(1, shadowOf(notifications).size());
        click(fixed, R.id.play);
        assertFalse(audio.player.isPlaying());
        assertEquals(0, shadowOf(notifications).size());

        // Next moves to track 1 and starts it. A second next leaves the player stopped, and two
        // prev clicks bring it back to track 0, playing again.
        click(fixed, R.id.next);
        frames(fixed, 500);
        assertEquals(1, audio.trackNumber);
        assertTrue(audio.player.isPlaying());
        click(fixed, R.id.next);
        frames(fixed, 500);
        assertFalse(audio.player.isPlaying());
        click(fixed, R.id.prev);
        click(fixed, R.id.prev);
        frames(fixed, 500);
        assertEquals(0, audio.trackNumber);
        assertTrue(audio.player.isPlaying());

        SeekBar.OnSeekBarChangeListener seek = shadowOf(audio.trackBar).getOnSeekBarChangeListener();
        // The listener is called as a drag would call it: the progress change alone does not seek,
        // only stopping the touch does, and the looper is idled after it.
        seek.onProgressChanged(audio.trackBar, 30, true);
        seek.onStopTrackingTouch(audio.trackBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, audio.player.getCurrentPosition());
        // Playback is paused before the second seek to show that seeking works while paused. After
        // resuming at 5000 ms, 7500 ms of frames pass the 10 000 ms end, so the screen moves on to
        // track 1 and plays it.
        click(fixed, R.id.play);
        seek.onProgressChanged(audio.trackBar, 50, true);
        seek.onStopTrackingTouch(audio.trackBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5000, audio.player.getCurrentPosition());
        click(fixed, R.id.play);
        frames(fixed, 7500);
        assertEquals(1, audio.trackNumber);
        assertTrue(audio.player.isPlaying());

        // Bringing up the nested AppsBuilderAudioService screen stops playback and clears the
        // notification.
        Robolectric.buildActivity(AppsBuilderFragmentAudio.AppsBuilderAudioService.class).setup();
        assertFalse(audio.player.isPlaying());
        assertEquals(0, shadowOf(notifications).size());

        click(fixed, R.id.play);
        frames(fixed, 500);
        assertTrue(audio.player.isPlaying());
        TelephonyManager phone = (TelephonyManager) fixed.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call state pauses playback right away, with no looper idle in between.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertFalse(audio.player.isPlaying());
        click(fixed, R.id.play);
        frames(fixed, 500);
        assertTrue(audio.player.isPlaying());

        // Once the screen is left, its call listener goes with it.
        fixed.categoryClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        assertTrue(audio.player.isPlaying());
    }

    @Test
    public void webCategoryShowsItsUrlAndALinkOpensItsUriOrElseItsMarketUrl() throws Exception {
        AppsBuilderFragmentActivityFixed fixed = open(shippedData(), 2);
        assertEquals("http://localhost:8089/site", shadowOf((WebView) content(fixed).getView().findViewById(R.id.webview)).getLastLoadedUrl());

        // With activity checking on, starting an intent that nothing resolves fails, so which link
        // opens depends on the resolve infos added below.
        shadowOf(fixed.getApplication()).checkActivities(true);
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "store";
        handler.activityInfo.name = "store.Open";
        // At first only the market URL resolves, so Store (category 3) falls back to it.
        shadowOf(fixed.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.app.app1095835")), handler);
        fixed.categoryClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.app.app1095835", shadowOf(fixed).getNextStartedActivity().getDataString());

        // Once the app's own scheme resolves too, that URI is opened instead of the market URL.
        shadowOf(fixed.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("app1095835://open")), handler);
        fixed.categoryClick(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("app1095835://open", shadowOf(fixed).getNextStartedActivity().getDataString());
    }

    /**
     * One banner entry: its type plus one field whose key depends on the type, url for image and
     * web banners and txt for text banners.
     */
    static JSONObject banner(String type, String key, String value) throws Exception {
        return new JSONObject().put("type", type).put(key, value);
    }

    @Test
    public void bannersShowInTheStripBeforeTheContent() throws Exception {
        // Both files are 5 px wide, yet the waits below expect 320 as the loaded background's
        // bitmap width.
        png("banner1.png", 5);
        png("banner2.png", 5);
        JSONObject data = shippedData();
        JSONObject news = app(data).getJSONArray("categories").getJSONObject(0);
        // Banners sit in the category's banners.portrait array, in the order they are shown.
        news.put("banners", new JSONObject().put("portrait", new JSONArray()
                .put(banner("image", "url", UPLOADS + "banner1.png")).put(banner("image", "url", UPLOADS + "banner2.png"))));
        final AppsBuilderFragmentActivityFixed fixed = open(data, 0);
        waitShown(fixed, R.id.banner_pager);
        waitShown(fixed, R.id.loading);
        final ViewPagerCompatHorizontalScrollView pager = (ViewPagerCompatHorizontalScrollView) fixed.findViewById(R.id.banner_pager);
        // One indicator view per banner.
        assertEquals(2, ((LinearLayout) fixed.findViewById(R.id.linear_layout_banner_indicator)).getChildCount());
        final ViewGroup strip = (ViewGroup) pager.getChildAt(0);
        for (final int i : new int[] {0, 1}) {
            waitWidth("banner " + i, new Callable<Drawable>() {
                public Drawable call() {
                    return strip.getChildAt(i).findViewById(R.id.imagebanner).getBackground();
                }
            }, 320);
        }
        // The strip starts on page 0 and reaches page 1 with no input, so it advances by itself.
        assertEquals(0, pager.currentPage);
        waitFor("the next banner", new Callable<Boolean>() {
            public Boolean call() {
                return pager.currentPage == 1;
            }
        });
        // Counted while the image strip's timer is still running, so its stopping can be seen as a
        // drop of one.
        final int timers = timerThreads();

        // Text and web banners, once the category opens again.
        news.put("banners", new JSONObject().put("portrait", new JSONArray()
                .put(banner("text", "txt", "PGI+SGk8L2I+")).put(banner("web", "url", "http://localhost:8089/ad"))));
        // news was taken from the written data, not from the running app's JSON, so the edit is
        // copied back at index 0 before the category is opened again.
        AppsBuilderApplication.getJsonApp(fixed).getJSONArray("categories").put(0, news);
        fixed.categoryClick(0);
        waitShown(fixed, R.id.banner_container);
        waitShown(fixed, R.id.loading);
        // Text and web banners are children of the container's first row, in the order given.
        ViewGroup row = (ViewGroup) ((ViewGroup) fixed.findViewById(R.id.banner_container)).getChildAt(0);
        WebView text = (WebView) row.getChildAt(0).findViewById(R.id.webview);
        WebView web = (WebView) row.getChildAt(1).findViewById(R.id.webview);
        assertEquals("<b>Hi</b>", shadowOf(text).getLastLoadDataWithBaseURL().data);
        // The web banner is loaded as HTML that wraps its URL in an iframe, not by loading the URL
        // directly.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<iframe src='http://localhost:8089/ad'"));
        // The image strip that was left stops its timer.
        waitFor("the banner timer to stop", new Callable<Boolean>() {
            public Boolean call() {
                // Exactly one fewer Timer thread than before means the image strip's timer has
                // ended.
                return timerThreads() == timers - 1;
            }
        });
    }

    /**
     * Counts live threads whose names start with Timer-, the default name java.util.Timer gives
     * its threads. Threads from other tests count as well, which is why only the difference is
     * compared.
     */
    static int timerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread.getName().startsWith("Timer-") ? 1 : 0;
        }
        return count;
    }

    /**
     * The category methods take an ArrayList of positions, so the varargs are wrapped in one.
     */
    static ArrayList<Integer> path(Integer... positions) {
        return new ArrayList<Integer>(asList(positions));
    }

    @Test
    public void categoriesAreFoundAndGraftedThroughChildArrays() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // org.json accepts the unquoted names. Each category's subcategories sit in its child
        // array.
        JSONObject app = new JSONObject("{categories: [{name: A}, {name: B, child: [{name: B0, child: [{name: B00}]}, {name: B1}]}]}");
        AppsBuilderApplication.setJsonApp(activity, app);
        // A path walks the child arrays. For example, [1, 0, 0] is categories[1] (B), then
        // child[0] (B0), then child[0] (B00). The empty path gives the app object itself, while a
        // step into a category with no child array ([0, 0]) or past an array's end ([1, 5]) gives
        // null.
        assertEquals("A", AppsBuilderApplication.getABCategory(activity, path(0)).optString("name"));
        assertEquals("B1", AppsBuilderApplication.getABCategory(activity, path(1, 1)).optString("name"));
        assertEquals("B00", AppsBuilderApplication.getABCategory(activity, path(1, 0, 0)).optString("name"));
        assertSame(app, AppsBuilderApplication.getABCategory(activity, path()));
        assertNull(AppsBuilderApplication.getABCategory(activity, path(0, 0)));
        assertNull(AppsBuilderApplication.getABCategory(activity, path(1, 5)));

        ((AppsBuilderApplication) activity.getApplication()).addContentToTree(activity, path(1, 1), new JSONArray("[{name: C}]"));
        assertEquals("C", AppsBuilderApplication.getABCategory(activity, path(1, 1, 0)).optString("name"));
        assertEquals("B00", AppsBuilderApplication.getABCategory(activity, path(1, 0, 0)).optString("name"));
    }
}
