/*
 * Each test drives the app's screens through AppTest's helpers against the stub API. It checks
 * what a user would see or get: grid and drawer contents, started intents, the slider fragment,
 * saved files and toasts. The asserted counts come from the stub: 6 random wallpapers, 3
 * categories and category pages of 4. Tests share the static CategoryActivity.array, so each one
 * reads it right after the screen that fills it.
 */
package com.obrara.sexygirl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.google.android.gms.ads.AdView;
import com.obrara.sexygirl.Views.HackyViewPager;
import com.obrara.sexygirl.objects.ImageViewHome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** One test a job of ../shared/JOBS.md, driven as a user does. */
public class JobsTest extends AppTest {

    @Test
    public void homeShowsRandomWallpapersAndCategories() throws Exception {
        MainActivity home = home();
        StaggeredGridView cells = grid(home).getRefreshableView();
        // 6 is the stub's RANDOM_COUNT.
        assertEquals(6, cells.getAdapter().getCount());
        ImageViewHome first = (ImageViewHome) cells.getAdapter().getItem(0);
        // The stub sends URL-encoded values, so a plain prefix here shows the app has decoded
        // them.
        assertTrue(first.thumb.startsWith("http://api.wallpapers.example/img/256/"));
        double ratio = ((DynamicHeightImageView) cells.getChildAt(0)).getHeightRatio();
        // Each cell gets a height between 1.0 and 1.5 times its width.
        assertTrue(ratio >= 1.0 && ratio <= 1.5);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.progressBar).getVisibility());
        assertEquals(3, drawer(home).getCount());
    }

    @Test
    public void homeDrawerRowOpensItsCategory() throws Exception {
        MainActivity home = home();
        ((DrawerLayout) home.findViewById(R.id.activity_main)).openDrawer(GravityCompat.START, false);
        ListView drawer = drawer(home);
        // Waits until all 3 rows exist and row 1's icon has loaded as a bitmap.
        waitFor(() -> drawer.getChildCount() == 3
                && ((ImageView) drawer.getChildAt(1).findViewById(R.id.imageView1)).getDrawable() instanceof BitmapDrawable);
        View row = drawer.getChildAt(1);
        assertEquals("City", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        drawer.performItemClick(row, 1, 1);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        // Row 1 carries category id "2", which the stub's data names City.
        assertEquals("2", intent.getStringExtra("category"));
        assertEquals("City", category(intent).getSupportActionBar().getTitle());
    }

    @Test
    public void pullOnHomeReloadsRandomWallpapers() throws Exception {
        MainActivity home = home();
        StaggeredGridView cells = grid(home).getRefreshableView();
        List<String> before = urls(cells);
        // Ratios are read before the pull so the loop below can check that each visible cell keeps
        // its height ratio while its wallpaper changes.
        double[] ratios = ratios(cells);
        pull(grid(home));
        waitFor(() -> loaded(cells) && !urls(cells).equals(before));
        assertEquals(6, cells.getAdapter().getCount());
        double[] after = ratios(cells);
        // Compares only as many cells as both layouts show.
        for (int i = 0; i < Math.min(ratios.length, after.length); i++)
            assertEquals(ratios[i], after[i], 0);
    }

    @Test
    public void homeImageOpensSliderInItsCategory() throws Exception {
        MainActivity home = home();
        // Item 2 is read before the click so its category id and name can be matched against the
        // intent.
        ImageViewHome image = (ImageViewHome) grid(home).getRefreshableView().getAdapter().getItem(2);
        grid(home).getRefreshableView().getChildAt(2).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(image.category, intent.getStringExtra("category"));
        assertEquals(image.name_category, intent.getStringExtra("name"));
        CategoryActivity category = category(intent);
        waitFor(() -> category.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof FragmentSlideImage);
        assertEquals(View.VISIBLE, category.frame.getVisibility());
        // The pager position must fall within the first page of 4 items of that category.
        assertTrue(slider(category).pager.getCurrentItem() < 4);
        // CategoryActivity.array is static and holds the list of the category loaded last, here
        // the clicked image's category.
        assertEquals(image.category, CategoryActivity.array.get(0).category);
    }

    @Test
    public void categoryScreenShowsFirstPage() throws Exception {
        MainActivity home = home();
        drawer(home).performItemClick(null, 2, 2);
        CategoryActivity category = category(shadowOf(home).getNextStartedActivity());
        // The category screen shows a ProgressDialog while its first page loads; getLatestDialog
        // gives the last dialog opened.
        ShadowProgressDialog dialog = shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog());
        assertEquals("Loading...", dialog.getMessage().toString());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Row 2 is category "3" (Forest), and the stub serves at most 4 items per page.
        assertEquals(4, category.grid.getRefreshableView().getCount());
        assertEquals("http://api.wallpapers.example/img/forest1.png", CategoryActivity.array.get(0).url);
        assertEquals(3, drawer(category).getCount());
        // No image was clicked, so the frame holds no fragment.
        assertNull(category.getSupportFragmentManager().findFragmentById(R.id.frame));
    }

    @Test
    public void pullOnCategoryAppendsNextPage() throws Exception {
        CategoryActivity category = category();
        pull(category.grid);
        // Row 0's category gave 4 items on page 1. The pull appends page 2, which brings the count
        // to 5.
        waitFor(() -> category.grid.getRefreshableView().getCount() == 5);
        // page holds the number of the last page fetched.
        assertEquals(2, category.page);
        assertEquals("http://api.wallpapers.example/img/beach5.png", CategoryActivity.array.get(4).url);
    }

    @Test
    public void categoryDrawerRowOpensAnotherCategory() throws Exception {
        home();
        // Keeps the controller so this first screen's lifecycle can be driven after another
        // category has loaded.
        ActivityController<CategoryActivity> first = Robolectric.buildActivity(CategoryActivity.class,
                new Intent().putExtra("category", "1")).setup();
        CategoryActivity category = first.get();
        waitFor(() -> category.grid.getRefreshableView().getCount() > 0 && drawer(category).getCount() > 0);
        // Row 2 is category "3", named Forest.
        drawer(category).performItemClick(null, 2, 2);
        Intent intent = shadowOf(category).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3", intent.getStringExtra("category"));
        assertEquals("Forest", intent.getStringExtra("name"));
        category(intent);
        // Resuming the first screen must put category 1's list back into the static array, as
        // beach1 at index 0 shows.
        first.pause().resume();
        assertEquals("http://api.wallpapers.example/img/beach1.png", CategoryActivity.array.get(0).url);
    }

    @Test
    public void gridCellOpensSliderAtItsPosition() throws Exception {
        CategoryActivity category = openSlider(2);
        HackyViewPager pager = slider(category).pager;
        assertEquals(2, pager.getCurrentItem());
        // The pager pages over the category's 4 loaded items.
        assertEquals(4, pager.getAdapter().getCount());
        // Waits for FragmentShowImage to replace the progress bar with the bitmap on the visible
        // page.
        waitFor(() -> shownImage(category) instanceof BitmapDrawable);
        pager.setCurrentItem(3);
        // Moving to another page must load that page's image too.
        waitFor(() -> pager.getCurrentItem() == 3 && shownImage(category) instanceof BitmapDrawable);
    }

    @Test
    public void downloadSavesCurrentImage() throws Exception {
        CategoryActivity category = openSlider(1);
        category.findViewById(R.id.button2).performClick();
        // Position 1 is beach2; it is saved under ObraRa in external storage with its own file
        // name.
        File file = new File(Environment.getExternalStorageDirectory(), "ObraRa/beach2.png");
        waitFor(file::exists);
        assertEquals(file.getPath(), ShadowToast.getTextOfLatestToast());
        byte[] png = Files.readAllBytes(file.toPath());
        // Bytes 1 to 3 of any PNG signature read "PNG", so real image data was written.
        assertEquals("PNG", new String(png, 1, 3));
        // Saving also broadcasts a media scan for the new file; it is the first broadcast the
        // application sent.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
    }

    @Test
    public void setAsSavesImageThenOffersSetAs() throws Exception {
        CategoryActivity category = openSlider(0);
        category.findViewById(R.id.button).performClick();
        // chosen waits for the chooser, which only starts after the save.
        Intent target = chosen(category);
        assertEquals(Intent.ACTION_ATTACH_DATA, target.getAction());
        assertEquals("image/*", target.getType());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "ObraRa/beach1.png")), target.getData());
    }

    @Test
    public void shareSavesImageThenOffersShare() throws Exception {
        CategoryActivity category = openSlider(3);
        // Share is run from the options menu, not from a button.
        shadowOf(category).clickMenuItem(R.id.action_share);
        Intent target = chosen(category);
        assertEquals(Intent.ACTION_SEND, target.getAction());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "ObraRa/beach4.png")),
                target.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared text carries the app's package name as an id= parameter.
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.obrara.sexygirl"));
    }

    @Test
    public void backClosesSliderThenLeaves() throws Exception {
        CategoryActivity category = openSlider(0);
        // The first back press only removes the slider and hides the frame; the second leaves the
        // activity.
        category.onBackPressed();
        waitFor(() -> category.getSupportFragmentManager().findFragmentById(R.id.frame) == null);
        assertNull(category.getSupportFragmentManager().findFragmentById(R.id.view_pager));
        assertNotEquals(View.VISIBLE, category.frame.getVisibility());
        assertFalse(category.isFinishing());
        category.onBackPressed();
        assertTrue(category.isFinishing());
    }

    @Test
    public void offlineHomeShowsCachedWallpapers() throws Exception {
        // The online load fills the cache, so the offline load must show the same URLs in the same
        // order.
        List<String> online = urls(grid(home()).getRefreshableView());
        offline();
        MainActivity home = home();
        assertEquals(online, urls(grid(home).getRefreshableView()));
        assertEquals(3, drawer(home).getCount());
    }

    @Test
    public void adsRunThroughStandIns() throws Exception {
        CategoryActivity category = category();
        assertTrue(category.findViewById(R.id.adView) instanceof AdView);
        assertNotNull(MainActivity.mInterstitialAd);
    }

    static CategoryActivity openSlider(int position) throws Exception {
        CategoryActivity category = category();
        // performItemClick with a null view still runs the grid's item listener for that position.
        category.grid.getRefreshableView().performItemClick(null, position, 0);
        // Runs the transaction the click queued, so the slider exists before the wait for its
        // pager.
        category.getSupportFragmentManager().executePendingTransactions();
        // The fragment can be found before its pager field is set, so the wait checks both.
        waitFor(() -> slider(category) != null && slider(category).pager != null);
        return category;
    }

    static FragmentSlideImage slider(CategoryActivity category) {
        return (FragmentSlideImage) category.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The image of the slider's current page. */
    static Object shownImage(CategoryActivity category) {
        HackyViewPager pager = slider(category).pager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge sits at the pager's scroll offset is the one on screen;
            // neighbouring pages that ViewPager keeps lie a page width away.
            if (page.getLeft() - pager.getScrollX() == 0)
                return ((ImageView) page.findViewById(R.id.imageView1)).getDrawable();
        }
        // null while no page is laid out, which keeps waitFor looping.
        return null;
    }

    /** The intent that the chooser, started after the image is saved, offers. */
    static Intent chosen(CategoryActivity category) throws InterruptedException {
        // Peeking leaves the intent queued so getNextStartedActivity can take it.
        waitFor(() -> shadowOf(category).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(category).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the intent it offers in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static List<String> urls(StaggeredGridView cells) {
        List<String> urls = new ArrayList<>();
        // Goes over every adapter item, not only the visible cells, so whole result sets are
        // compared.
        for (int i = 0; i < cells.getAdapter().getCount(); i++)
            urls.add(((ImageViewHome) cells.getAdapter().getItem(i)).url);
        return urls;
    }

    static double[] ratios(StaggeredGridView cells) {
        // Only laid-out children have views to read, so the array is as long as the visible cells.
        double[] ratios = new double[cells.getChildCount()];
        for (int i = 0; i < ratios.length; i++)
            ratios[i] = ((DynamicHeightImageView) cells.getChildAt(i)).getHeightRatio();
        return ratios;
    }
}
