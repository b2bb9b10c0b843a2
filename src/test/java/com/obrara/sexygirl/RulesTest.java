/*
 * Covers loss of network with and without cached data, malformed or empty API replies, a drawer
 * position past the list, an empty category page, and saves that fail. Each test either moves the
 * proxy with offline and online or starts its own HttpServer. It then waits on the UI until
 * loading ends.
 */
package com.obrara.sexygirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends AppTest {

    @Test
    public void offlineCategoryScreenUsesCacheOrStopsLoading() throws Exception {
        Intent intent = new Intent()
                .putExtra("category", "2").putExtra("name", "City");
        // Home and category 2 load online first, so both responses are cached before going
        // offline.
        home();
        category(intent);
        offline();
        CategoryActivity category = category(intent);
        // Offline, the 4 items and 3 categories come from that cache.
        assertEquals(4, category.grid.getRefreshableView().getCount());
        assertEquals(3, drawer(category).getCount());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // An offline pull must still end the refresh.
        pull(category.grid);
        waitFor(() -> !category.grid.isRefreshing());
        online();
        pull(category.grid);
        // Back online, the next pull appends page 2, which gives 5 items.
        waitFor(() -> category.grid.getRefreshableView().getCount() == 5);
        offline();
        // Category 3 was never fetched, so offline it has no cache; the test only needs the
        // loading dialog to close.
        Robolectric.buildActivity(CategoryActivity.class, new Intent().putExtra("category", "3")).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineHomeWithoutCacheDropsProgressBar() throws Exception {
        offline();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, grid(home).getVisibility());
        // Without a cache the grid shows but stays empty, and the drawer never gets an adapter.
        assertEquals(0, grid(home).getRefreshableView().getAdapter().getCount());
        assertNull(drawer(home).getAdapter());
    }

    @Test
    public void malformedEntriesAreSkippedAndMissingDataChangesNothing() throws Exception {
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The second entry has no title or icon. The app must drop it and keep the other two,
        // which moves Forest to index 1.
        broken.createContext("/categories/getall", x -> send(x,
                "{\"data\":[{\"id\":\"1\",\"title\":\"Beach\",\"file256\":\"a.png\"},{\"id\":\"2\"},"
                        + "{\"id\":\"3\",\"title\":\"Forest\",\"file256\":\"c.png\"}]}"));
        // A body without a "data" key must leave the grid empty.
        broken.createContext("/items/getItemsByRandom", x -> send(x, "{\"items\":[]}"));
        broken.start();
        // Points the proxy at this server for this test only; the next test's @Before points it
        // back at the stub API.
        System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> grid(home).getVisibility() == View.VISIBLE);
            assertEquals(2, drawer(home).getCount());
            assertEquals("Forest", ((com.obrara.sexygirl.objects.category) drawer(home).getItemAtPosition(1)).name);
            assertEquals(0, grid(home).getRefreshableView().getAdapter().getCount());
        } finally {
            // Stopped at once whether or not the asserts pass.
            broken.stop(0);
        }
    }

    @Test
    public void drawerPositionPastTheCategoriesStartsNothing() throws Exception {
        MainActivity home = home();
        // Position 3 is one past the 3 categories.
        drawer(home).performItemClick(null, 3, 3);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void emptyCategoryPageOpensNoSlider() throws Exception {
        home();
        // Category 9 gives an empty page, so no slider opens even with "show" set.
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra("category", "9").putExtra("show", true)).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, category.grid.getRefreshableView().getCount());
        assertNull(category.getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    @Test
    public void saveThatCannotFetchOrWriteSaysErrorDownload() throws Exception {
        CategoryActivity category = JobsTest.openSlider(0);
        String url = CategoryActivity.array.get(0).url;
        // Renames the first item's image to a name the stub has no file for, so the fetch fails
        // and its dialog must close.
        CategoryActivity.array.get(0).url = url.replace(".png", "-gone.png");
        category.findViewById(R.id.button2).performClick();
        waitFor(() -> "Error download".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        // Restores the URL so the next save can fetch it.
        CategoryActivity.array.get(0).url = url;
        ShadowToast.reset();
        // A plain file named ObraRa takes the folder's place, so writing the image fails even
        // though the fetch works.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ObraRa").createNewFile());
        category.findViewById(R.id.button).performClick();
        waitFor(() -> "Error download".equals(ShadowToast.getTextOfLatestToast()));
        // The save failed, so no chooser starts.
        assertNull(shadowOf(category).getNextStartedActivity());
    }

    static void send(com.sun.net.httpserver.HttpExchange x, String body) throws java.io.IOException {
        // body.length() counts chars; the bodies here are ASCII, so it equals the number of bytes
        // written.
        x.sendResponseHeaders(200, body.length());
        x.getResponseBody().write(body.getBytes());
        x.close();
    }
}
