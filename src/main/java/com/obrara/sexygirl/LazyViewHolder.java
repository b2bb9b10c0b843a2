/*
 * Holds a grid cell's image view for its image callback.
 */
package com.obrara.sexygirl;

import com.etsy.android.grid.util.DynamicHeightImageView;

class LazyViewHolder {
	DynamicHeightImageView thumb_image;
}
