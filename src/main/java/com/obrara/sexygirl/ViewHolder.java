/*
 * Holds a drawer row's text and icon views for its image callback.
 */
package com.obrara.sexygirl;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder {
	TextView text;
	ImageView thumb_image;
}
