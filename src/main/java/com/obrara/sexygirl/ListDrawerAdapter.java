/*
 * Builds navigation drawer rows. Each call inflates a new row, sets the category name as its text
 * and fills its icon from the category image URL through the shared Volley image loader.
 */
package com.obrara.sexygirl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obrara.sexygirl.objects.category;

import info.androidhive.AppController;

import java.util.ArrayList;

public class ListDrawerAdapter extends ArrayAdapter<category> {
	ArrayList<category> array;
	Activity activity;
	int layout;

	public ListDrawerAdapter(Activity act, int res,
			ArrayList<category> objects) {
		super(act, res, objects);
		this.activity = act;
		layout = res;
		array = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// A fresh holder is made on each call, kept only so the image callback can reach this
		// row's views.
		final ViewHolder viewHolder = new ViewHolder();

		convertView = inflater.inflate(this.layout, parent, false);

		viewHolder.thumb_image = (ImageView) convertView
				.findViewById(R.id.imageView1);
		viewHolder.text = (TextView) convertView.findViewById(R.id.textView1);
		viewHolder.text.setText(array.get(position).name);
		ImageLoader imageLoader = AppController.getInstance().getImageLoader();
		// The callback writes into this call's holder. An immediate response may carry no bitmap
		// yet, which the null check skips, and an error leaves the icon empty.
		imageLoader.get(array.get(position).urlImg, new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {

					viewHolder.thumb_image.setImageBitmap(response.getBitmap());
				}
			}

		});

		return convertView;
	}

}
