/*
 * Backs a staggered image grid. Each row inflates a fresh layout and requests the item's thumbnail
 * through the shared Volley image loader. When the thumbnail arrives, it gets a height ratio and
 * is shown with a zoom-in animation. Ratios are drawn at random once per position and kept in a
 * static map, so a position keeps its height across redraws and across adapter instances. Tapping
 * a cell opens CategoryActivity for that item's category.
 */
package com.obrara.sexygirl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.etsy.android.grid.util.DynamicHeightImageView;
import com.obrara.sexygirl.objects.ImageViewHome;

import info.androidhive.AppController;

import java.util.ArrayList;
import java.util.Random;

public class GirdMainAdapter extends ArrayAdapter<ImageViewHome> {
	ArrayList<ImageViewHome> arr;
	Activity activity;
	int layout_id;

	public GirdMainAdapter(Activity act, int layoutId,
			ArrayList<ImageViewHome> arr) {
		super(act, layoutId, arr);
		activity = act;
		layout_id = layoutId;
		this.arr = arr;
		mRandom = new Random();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = activity.getLayoutInflater();
		final LazyViewHolder viewHolder = new LazyViewHolder();

		convertView = inflater.inflate(layout_id, parent, false);

		viewHolder.thumb_image = (DynamicHeightImageView) convertView
				.findViewById(R.id.imgView);

		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		// The listener holds this call's view holder, so the bitmap lands in the view inflated
		// here; an error leaves the cell without an image.
		imageLoader.get(arr.get(position).thumb, new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley may call back at once with no bitmap while the download is still pending,
				// so only a real bitmap sizes and fills the view.
				if (response.getBitmap() != null) {
					double positionHeight = getPositionRatio(position);
					viewHolder.thumb_image.setHeightRatio(positionHeight);
					viewHolder.thumb_image.setImageBitmap(response.getBitmap());
					viewHolder.thumb_image.setAnimation(AnimationUtils
							.loadAnimation(activity, R.anim.zoom_in));
				}
			}

		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The extras are the tapped item's category id and name, plus the fixed values
				// show=true and select=1.
				Intent i = new Intent(activity, CategoryActivity.class);
				i.putExtra("show", true);
				i.putExtra("category", arr.get(position).category);
				i.putExtra("name", arr.get(position).name_category);
				i.putExtra("select", 1);
				activity.startActivity(i);
			}
		});

		return convertView;
	}

	private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();

	private double getPositionRatio(final int position) {
		// Every generated ratio is at least 1.0, so the 0.0 default can only mean this position
		// has no ratio yet.
		double ratio = sPositionHeightRatios.get(position, 0.0);
		// if not yet done generate and stash the columns height
		if (ratio == 0) {
			ratio = getRandomHeightRatio();
			sPositionHeightRatios.append(position, ratio);
			Log.d("Radio height", "getPositionRatio:" + position + " ratio:"
					+ ratio);
		}
		return ratio;
	}

	private final Random mRandom;

	private double getRandomHeightRatio() {
		// nextDouble is in [0,1); halving gives [0,0.5), and adding 1 gives [1.0,1.5). For
		// example, 0.6 becomes 1.3.
		return (mRandom.nextDouble() / 2.0) + 1.0; // height will be 1.0 - 1.5
													// the width
	}
}
