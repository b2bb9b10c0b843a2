/*
 * Home screen: shows a pull-to-refresh staggered grid of random images and a navigation drawer of
 * categories, both filled from JSON endpoints fetched with Volley. loadData starts the category
 * and image requests together. Each callback sets its own flag, and whichever finishes second
 * hides the progress bar and reveals the grid. When a request fails, the last cached response for
 * the same URL is parsed instead. Pulling the grid reruns the image request, and picking a drawer
 * entry or a grid cell opens CategoryActivity for that category.
 */
package com.obrara.sexygirl;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cengalabs.flatui.FlatUI;
import com.etsy.android.grid.StaggeredGridView;
import com.obrara.InterstitialAbmob;
import com.obrara.sexygirl.objects.ImageViewHome;
import com.obrara.sexygirl.objects.category;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStaggeredGridView;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import info.androidhive.AppController;

import java.net.URLDecoder;
import java.util.ArrayList;

import mobi.mclick.ad.MobileAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends ActionBarActivity {
	private PullToRefreshStaggeredGridView grid;
	private ProgressBar loading;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private ArrayList<category> arrCategory;
	private ArrayList<ImageViewHome> arrayImage;
	private GirdMainAdapter adapter;
	/**
	 * These are readiness flags for the two requests, and each callback reads the other request's
	 * flag.
	 */
	private Boolean loadImg, loadCategory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlatUI.initDefaultValues(this);
		FlatUI.setDefaultTheme(R.array.sea);
		StartAppSDK.init(this, "YOUR_STARTAPP_DEVELOPER_ID", "YOUR_STARTAPP_APP_ID", true);
		StartAppAd.showSplash(this, savedInstanceState);
		setContentView(R.layout.activity_main);
		MobileAd.showGift(MainActivity.this, 8);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// The interstitial is kept in a static field so it can be reached without an activity
		// reference; each onCreate replaces it.
		mInterstitialAd = new InterstitialAbmob(MainActivity.this);

		getSupportActionBar().setBackgroundDrawable(
				FlatUI.getActionBarDrawable(this, R.array.orange, false));

		// init must run first, because it looks up the views and creates the lists and the adapter
		// that setAdapter and loadData use.
		init();
		grid.getRefreshableView().setAdapter(adapter);
		loadData();
		// A pull clears the grid and fetches a new random set; the request's callbacks then end
		// the refresh animation.
		grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StaggeredGridView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<StaggeredGridView> refreshView) {
				getrandomImage();
			}
		});
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.app_name, /* "open drawer" description for accessibility */
		R.string.app_name /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {

			}

			public void onDrawerOpened(View drawerView) {
			}
		};
		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	private void loadData() {
		// Both calls run back to back on the main thread, so each flag is false before any Volley
		// callback, delivered later on that thread, can read it.
		loadCategory();
		getrandomImage();
	}

	private void init() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_main);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		grid = (PullToRefreshStaggeredGridView) findViewById(R.id.grid_view);
		// The grid stays hidden until both requests have finished, while the progress bar shows.
		grid.setVisibility(View.INVISIBLE);
		loading = (ProgressBar) findViewById(R.id.progressBar);
		arrayImage = new ArrayList<ImageViewHome>();
		arrCategory = new ArrayList<category>();
		// The adapter wraps arrayImage itself, so items added to that list appear once
		// notifyDataSetChanged is called.
		adapter = new GirdMainAdapter(this, R.layout.itemgridview, arrayImage);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static InterstitialAbmob mInterstitialAd;

	private void loadCategory() {
		loadCategory = false;
		// The request is marked cacheable so the error path below can fall back to the last stored
		// response.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(
				Request.Method.GET,
				"http://api.wallpapers.example/categories/getall", null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						readJsonCategory(response);
						loadCategory = true;
						if (loadImg) {
							loading.setVisibility(View.INVISIBLE);
							grid.setVisibility(View.VISIBLE);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Volley keys cached GET responses by URL, so this finds the last stored
						// body. A missing or unparsable entry leaves the drawer empty but still
						// counts the request as done.
						Cache.Entry entry = AppController.getInstance()
								.getRequestQueue().getCache()
								.get("http://api.wallpapers.example/categories/getall");
						if (entry != null) {
							try {
								String data = new String(entry.data, "UTF-8");
								readJsonCategory(new JSONObject(data));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// The flag is set even on failure so that a failed request does not keep
						// the grid hidden.
						loadCategory = true;
						if (loadImg) {
							loading.setVisibility(View.INVISIBLE);
							grid.setVisibility(View.VISIBLE);
						}
					}
				});
		// Adding request to request queue
		jsonObjReq.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");
	}

	private void readJsonCategory(JSONObject json) {
		JSONArray data;
		try {
			// Without a data array nothing is added and no drawer adapter is set.
			data = json.getJSONArray("data");
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		// An entry missing id, title or file256 is logged and skipped, and the rest still load.
		for (int i = 0; i < data.length(); i++) {
			try {
				JSONObject category = data.getJSONObject(i);
				category cate = new category(category.getString("id"),
						category.getString("title"), URLDecoder.decode(category
								.getString("file256")));
				arrCategory.add(cate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// arrCategory is appended to, not cleared, and a new adapter is installed after each
		// parse.
		ListDrawerAdapter adapter = new ListDrawerAdapter(this,
				R.layout.item_category_drawerlist, arrCategory);
		mDrawerList.setAdapter(adapter);
	}

	private void readJsonRandomImage(JSONObject json) {
		JSONArray data;
		try {
			data = json.getJSONArray("data");
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		// Each entry needs file, file256, cat_id and nameCate, and an entry lacking any of them is
		// skipped. Both file values are URL-decoded.
		for (int i = 0; i < data.length(); i++) {
			try {
				JSONObject image = data.getJSONObject(i);
				ImageViewHome img = new ImageViewHome(
						URLDecoder.decode(image.getString("file")),
						URLDecoder.decode(image.getString("file256")),
						image.getString("cat_id"), image.getString("nameCate"));
				arrayImage.add(img);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The grid is redrawn once, after the whole batch has been added.
		adapter.notifyDataSetChanged();
	}

	private void getrandomImage() {
		loadImg = false;
		// Emptying the shared list first makes refreshed results replace the old set rather than
		// extend it.
		arrayImage.clear();
		adapter.clear();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(
				Request.Method.GET,
				"http://api.wallpapers.example/items/getItemsByRandom", null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Flags and visibility are updated before parsing, so the grid appears
						// even if the body has no data array.
						Log.e("json", response.toString());
						loadImg = true;
						if (loadCategory) {
							loading.setVisibility(View.INVISIBLE);
							grid.setVisibility(View.VISIBLE);
						}
						readJsonRandomImage(response);
						grid.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// This is the same fallback as for categories: the cached body for this
						// URL is parsed, and the refresh indicator and flags are finalized either
						// way.
						Cache.Entry entry = AppController.getInstance()
								.getRequestQueue().getCache()
								.get("http://api.wallpapers.example/items/getItemsByRandom");
						if (entry != null) {
							try {
								String data = new String(entry.data, "UTF-8");
								readJsonRandomImage(new JSONObject(data));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						grid.onRefreshComplete();
						loadImg = true;
						if (loadCategory) {
							loading.setVisibility(View.INVISIBLE);
							grid.setVisibility(View.VISIBLE);
						}
					}
				});
		// Adding request to request queue
		jsonObjReq.setShouldCache(true);
		AppController.getInstance().addToRequestQueue(jsonObjReq, "jobj_req");
	}

	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			selectItem(position);

		}
	}

	private void selectItem(int position) {

		// A position equal to the category count opens nothing, but the row is still checked and
		// the drawer closed. For example, with 5 categories, position 5 opens nothing.
		if (position != arrCategory.size()) {
			Intent i = new Intent(this, CategoryActivity.class);
			i.putExtra("category", arrCategory.get(position).id);
			i.putExtra("name", arrCategory.get(position).name);
			this.startActivity(i);
		}
		mDrawerList.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mDrawerList);
	}
}
