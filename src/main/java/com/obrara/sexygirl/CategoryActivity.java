/*
 * Shows one category's wallpapers as a paged thumbnail grid, with a drawer listing all categories.
 * Tapping a thumbnail opens a full-screen slider fragment over the grid. onCreate fires two Volley
 * requests at once, one for the category list and one for page 1 of images. The loadCategory and
 * loadData flags let whichever response arrives second dismiss the progress dialog and, for page
 * 1, open a random image. Pulling the grid fetches the next page, appending to the static array
 * list that FragmentSlideImage reads directly. On a network error, each request falls back to
 * Volley's cached response for the same URL.
 */
package com.obrara.sexygirl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cengalabs.flatui.FlatUI;
import com.obrara.sexygirl.Views.HackyDrawerLayout;
import com.obrara.sexygirl.Views.SquareImageView;
import com.obrara.sexygirl.objects.ImageViewHome;
import com.obrara.sexygirl.objects.category;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.startapp.android.publish.StartAppSDK;

import info.androidhive.AppController;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Random;

import mobi.mclick.ad.MobileAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends ActionBarActivity implements FragmentCommunicator {
    private HackyDrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private ArrayList<category> arrCategory;
    PullToRefreshGridView grid;
    GridImageAdapter adapter;
    FrameLayout frame;
    /**
     * Last page number requested. It starts at 1 and goes up by one on each pull. The error
     * handler rolls it back when a page fails and has no cache entry.
     */
    int page;
    /**
     * Category id from the launching intent. It is used in the items URL and stored on each image.
     */
    String id;
    /**
     * The grid adapter and FragmentSlideImage both index this list, so a grid position and a
     * slider page refer to the same image.
     */
    public static ArrayList<ImageViewHome> array;
    ProgressDialog loading;
    /**
     * Each flag is set false when its request starts and true when that request ends, by success
     * or error. Whichever handler finds the other flag already true does the final steps.
     */
    Boolean loadCategory, loadData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlatUI.initDefaultValues(this);
        FlatUI.setDefaultTheme(R.array.sea);
        StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
        setContentView(R.layout.activity_category);
        // Uses the interstitial held by MainActivity, which must already exist. It is shown only
        // if an ad has finished loading.
        MainActivity.mInterstitialAd.showAd();
        MobileAd.showGift(this, 8);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        getSupportActionBar().setBackgroundDrawable(FlatUI.getActionBarDrawable(
                    this, R.array.sea, false));

        page = 1;
        id = getIntent().getStringExtra("category");
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        arrCategory = new ArrayList<>();
        frame = (FrameLayout) findViewById(R.id.frame);

        // Sets up mDrawerList, which readJsonCategory later fills from the category response.
        init();
        // Replaces the static list, so a new instance displaces the previous screen's images until
        // that screen's onResume points the list back at them.
        array = new ArrayList<>();
        loading = new ProgressDialog(this);
        loading.setMessage("Loading...");

        // Volley delivers responses on the main thread after onCreate returns, so the adapter and
        // grid created below already exist when readJson and onRefreshComplete use them.
        loadCategory();
        loadData(page);

        adapter = new GridImageAdapter(this, array);

        grid = (PullToRefreshGridView) findViewById(R.id.gridView1);
        grid.setAdapter(adapter);

        // Pull acts as load-more: pages 2, 3 and onward are appended to the grid, not swapped in.
        grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                page++;
                loadData(page);
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The slider indexes the same shared list, so the tapped grid position is used
                // directly as the pager page.
                frame.setVisibility(View.VISIBLE);
                Bundle bundle = new Bundle();
                bundle.putInt("pos", position);
                FragmentSlideImage frag = new FragmentSlideImage();
                frag.setArguments(bundle);
                FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                trans.addToBackStack(null);
                trans.replace(R.id.frame, frag);
                trans.commit();
            }
        });
    }

    /**
     * Runs when the intent has show=true and page 1 produced images. It opens the slider at a
     * random index from 0 to size-1; with 5 images, nextInt(5) picks 0 to 4. The isEmpty check
     * keeps nextInt from receiving 0, which would throw.
     */
    private void showImage() {
        boolean showImage = getIntent().getBooleanExtra("show", false);
        if (showImage && !array.isEmpty()) {
            frame.setVisibility(View.VISIBLE);
            Bundle bundle = new Bundle();
            Random ran = new Random();
            bundle.putInt("pos", ran.nextInt(array.size()));
            FragmentSlideImage frag = new FragmentSlideImage();
            frag.setArguments(bundle);
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.addToBackStack(null);
            trans.replace(R.id.frame, frag);
            trans.commit();
        }
    }

    /**
     * The toggle's open and closed callbacks are empty; it only drives the home button and drawer
     * icon.
     */
    private void init() {
        mDrawerLayout = (HackyDrawerLayout) findViewById(R.id.activity_category);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.app_name,
                R.string.app_name) {
            public void onDrawerClosed(View view) {
            }

            public void onDrawerOpened(View drawerView) {
            }
        };

        // Moves the drawer list to the front of the drawing order, above the grid and overlay
        // frame. requestLayout then lays the views out again with the new order.
        mDrawerList.bringToFront();
        mDrawerLayout.requestLayout();

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the slider and later pages use the static list: point it back at this screen's images
        array = adapter.array;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Called after state restore so the drawer icon matches whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the home button open and close the drawer before any other menu handling.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class DrawerItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    /**
     * Appends one image per entry of the data array, built from the URL-decoded file and file256
     * fields and tagged with this category id. A malformed entry is skipped while the others still
     * load. If the data array is missing, nothing is added.
     */
    private void readJson(JSONObject obj) {
        try {

            JSONArray json = obj.getJSONArray("data");
            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject c = json.getJSONObject(i);
                    ImageViewHome img = new ImageViewHome(URLDecoder.decode(c.getString("file")),
                            URLDecoder.decode(c.getString("file256")), id);
                    array.add(img);
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the full category list for the drawer. Both the success and the error path set
     * loadCategory true, so the page-1 finish steps still run when this request fails.
     */
    private void loadCategory() {
        loadCategory = false;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "http://api.wallpapers.example/categories/getall",
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        readJsonCategory(response);
                        loadCategory = true;
                        // If the items request is still pending, loadData is false here, and that
                        // request's handler does these steps instead.
                        if (loadData) {
                            if (page == 1)
                                showImage();
                            loading.dismiss();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // fall back to the cached response when offline
                Cache cache = AppController.getInstance().getRequestQueue().getCache();
                Cache.Entry entry = cache.get("http://api.wallpapers.example/categories/getall");
                if (entry != null) {
                    try {
                        String data = new String(entry.data, "UTF-8");
                        readJsonCategory(new JSONObject(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                loadCategory = true;
                if (loadData) {
                    if (page == 1)
                        showImage();
                    loading.dismiss();
                }
            }
        });

        // Caching stores the last good response under this URL for the error handler to read back.
        jsonObjReq.setShouldCache(true);
        AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");
    }

    /**
     * Each call appends to arrCategory and installs a new drawer adapter. A missing data array
     * returns before the adapter is replaced.
     */
    private void readJsonCategory(JSONObject obj) {
        try {
            JSONArray json = obj.getJSONArray("data");
            for (int i = 0; i < json.length(); i++) {
                try {
                    JSONObject c = json.getJSONObject(i);
                    category cate = new category(c.getString("id"), c.getString("title"),
                            URLDecoder.decode(c.getString("file256")));
                    arrCategory.add(cate);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        ListDrawerAdapter adapter = new ListDrawerAdapter(this,
                R.layout.item_category_drawerlist, arrCategory);
        mDrawerList.setAdapter(adapter);
    }

    /**
     * The page parameter shadows the field, so each callback uses the page this request was made
     * for, even if the field has changed since.
     */
    private void loadData(final int page) {
        loadData = false;
        // Only the first page shows the blocking dialog; later pages show only the grid's pull
        // indicator.
        if (page == 1)
            loading.show();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "http://api.wallpapers.example/items/getItemsByCategory?cat_id=" + id + "&page=" + page,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        readJson(response);
                        grid.onRefreshComplete();
                        loadData = true;
                        if (loadCategory) {
                            if (page == 1)
                                showImage();
                            loading.dismiss();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // fall back to the cached response when offline
                Cache cache = AppController.getInstance().getRequestQueue().getCache();
                // The cache is looked up with the exact request URL, because Volley stores entries
                // under that key.
                Cache.Entry entry = cache.get("http://api.wallpapers.example/items/getItemsByCategory?cat_id=" + id + "&page=" + page);
                Log.e("url","http://api.wallpapers.example/items/getItemsByCategory?cat_id=" + id + "&page=" + page);
                if (entry != null) {
                    try {
                        String data = new String(entry.data, "UTF-8");
                        readJson(new JSONObject(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // nothing to show: the next pull asks for this page again
                    CategoryActivity.this.page = page - 1;
                }
                // Ends the pull indicator on failure too, whether or not cached data was found.
                grid.onRefreshComplete();
                loadData = true;
                if (loadCategory) {
                    if (page == 1)
                        showImage();
                    loading.dismiss();
                }

            }
        });

        jsonObjReq.setShouldCache(true);
        AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");
    }

    /**
     * Grid adapter over the shared list. Each cell keeps its image hidden and its spinner visible
     * until Volley's ImageLoader delivers the thumb bitmap. getItemId returns 0 for every row.
     */
    class GridImageAdapter extends BaseAdapter {
        Activity activity;
        ArrayList<ImageViewHome> array;

        public GridImageAdapter(Activity act, ArrayList<ImageViewHome> array) {
            this.activity = act;
            this.array = array;
        }

        @Override
        public int getCount() {
            return array.size();
        }

        @Override
        public Object getItem(int position) {
            return array.get(position);

        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is never reused, so every call inflates a new cell and starts a new
            // thumb request.
            View view = inflater.inflate(R.layout.itemimage, parent, false);
            final ViewHandler v = new ViewHandler();
            final ProgressBar load = (ProgressBar) view.findViewById(R.id.progressBar2);
            v.img = (SquareImageView) view.findViewById(R.id.imageView1);
            v.img.setVisibility(View.INVISIBLE);
            ImageLoader imageLoader = AppController.getInstance().getImageLoader();
            imageLoader.get(array.get(position).thumb, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // ImageLoader can call back with a null bitmap while the load is still in
                    // progress; only a real bitmap replaces the spinner.
                    if (response.getBitmap() != null) {
                        v.img.setVisibility(View.VISIBLE);
                        v.img.setImageBitmap(response.getBitmap());
                        load.setVisibility(View.GONE);
                    }
                }
            });

            return view;
        }

        private class ViewHandler {
            SquareImageView img;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the image overlay first. Only when the overlay is hidden does normal back
        // handling run.
        if (frame.getVisibility() == View.VISIBLE)
            backButton();
        else
            super.onBackPressed();
    }

    @Override
    public void backButton() {
        MobileAd.showGift(this, 8);
        frame.setVisibility(View.INVISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        // The count is read before any pop completes, because popBackStack is asynchronous, so one
        // pop is queued per entry present now.
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    /**
     * Opens a new CategoryActivity for the chosen row on top of this one. A position equal to
     * arrCategory.size() starts nothing. In every case the row is checked and the drawer is
     * closed.
     */
    private void selectItem(int position) {
        if (position != arrCategory.size()) {
            frame.setVisibility(View.GONE);
            Intent i = new Intent(CategoryActivity.this, CategoryActivity.class);
            i.putExtra("category", arrCategory.get(position).id);
            i.putExtra("name", arrCategory.get(position).name);
            i.putExtra("ads", true);
            startActivity(i);


        }
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }
}
