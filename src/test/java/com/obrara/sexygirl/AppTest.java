/*
 * Base class for the app's Robolectric tests. Before each test it starts the stub wallpaper server
 * once per JVM and makes it the HTTP proxy. The static helpers open screens and wait for network
 * results by pumping the main looper. offline moves the proxy to a dead port and online puts it
 * back. The helpers chain: category() goes through home() and a drawer click, and each waits until
 * the grid and drawer hold data.
 */
package com.obrara.sexygirl;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the stub API of stubs/api once, points api.wallpapers.example at it, and drives the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Static, so the server started by the first test stays up for every later test in the same
     * JVM.
     */
    static HttpServer server;

    @Before
    public void online() throws Exception {
        if (server == null)
            server = api.StubApi.start(0);
        // With http.proxyHost set, requests made through HttpURLConnection go to the stub whatever
        // host their URL names, so the app's real-looking URLs reach it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Every request fails: nothing listens on port 1. */
    static void offline() {
        System.setProperty("http.proxyPort", "1");
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms of looper time, about 10 s simulated, plus 5 ms of real
        // sleep each, so Volley's worker threads get time to post their results to the looper.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(5);
        }
        // Fails the test if the condition is still false after the last round.
        assertTrue(done.getAsBoolean());
    }

    static MainActivity home() throws InterruptedException {
        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The grid must be visible and every on-screen cell must have its thumbnail, so the
        // wallpapers have both arrived and been drawn.
        waitFor(() -> grid(home).getVisibility() == View.VISIBLE && loaded(grid(home).getRefreshableView()));
        return home;
    }

    static CategoryActivity category(Intent intent) throws InterruptedException {
        final CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        waitFor(() -> category.grid.getRefreshableView().getCount() > 0 && drawer(category).getCount() > 0);
        return category;
    }

    /** The home screen, then the category screen of the first drawer row. */
    static CategoryActivity category() throws InterruptedException {
        MainActivity home = home();
        // Clicks row 0, the first category; the intent this starts is then passed to
        // category(Intent).
        drawer(home).performItemClick(null, 0, 0);
        return category(shadowOf(home).getNextStartedActivity());
    }

    static PullToRefreshStaggeredGridView grid(MainActivity home) {
        return (PullToRefreshStaggeredGridView) home.findViewById(R.id.grid_view);
    }

    static ListView drawer(android.app.Activity activity) {
        return (ListView) activity.findViewById(R.id.left_drawer);
    }

    /** Each cell on screen has its thumbnail. */
    static boolean loaded(StaggeredGridView grid) {
        // Only laid-out children are checked, not every adapter item. An empty grid gives false,
        // so waitFor keeps looping.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((android.widget.ImageView) grid.getChildAt(i)).getDrawable() == null)
                return false;
        return grid.getChildCount() > 0;
    }

    /** A finger drags down the view from its top. */
    static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y=20, makes 19 moves of 20 px up to y=400, then lifts: a 380 px
        // drag, with every event sharing time t.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 20)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
