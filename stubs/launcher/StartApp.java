// The device's part: launches the app as Android would, with Robolectric as the host. It starts
// the wallpaper API stand-in of stubs/api on a loopback port, points api.wallpapers.example at it
// through the JVM's http.proxyHost/http.proxyPort, starts MainActivity through the manifest,
// waits for the home screen, prints what it shows, saves its picture to target/home.png, and
// stops the stand-in. Not part of the test run: mvn test -Dtest=StartApp
package com.obrara.sexygirl;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.etsy.android.grid.StaggeredGridView;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.obrara.sexygirl.objects.category;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        HttpServer server = api.StubApi.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            StaggeredGridView grid = ((PullToRefreshStaggeredGridView) activity.findViewById(R.id.grid_view)).getRefreshableView();
            ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
            for (int i = 0; i < 400 && !shown(grid); i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
                Thread.sleep(25);
            }
            ListAdapter categories = drawer.getAdapter();
            System.out.println("Drawer categories:");
            for (int i = 0; categories != null && i < categories.getCount(); i++)
                System.out.println("  " + ((category) categories.getItem(i)).name);
            System.out.println("Home grid cells: " + grid.getAdapter().getCount());
            View screen = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/home.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: target/home.png");
        } finally {
            server.stop(0);
        }
    }

    /** The grid shows, and each of its cells has its image. */
    private static boolean shown(StaggeredGridView grid) {
        if (grid.getVisibility() != View.VISIBLE || grid.getChildCount() == 0)
            return false;
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((DynamicHeightImageView) grid.getChildAt(i)).getDrawable() == null)
                return false;
        return true;
    }
}
