/*
 * Returns the inflated page at once and fills it later: the app-wide Volley image loader fetches
 * the URL and reports back through the listener. A failed fetch does nothing, so the progress bar
 * stays on screen.
 */
package com.obrara.sexygirl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import info.androidhive.AppController;

/**
 * One page of the slider: the full image of the "file" argument, with a progress bar until it
 * comes.
 */
public class FragmentShowImage extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_showimage, container, false);
        final ImageView img = (ImageView) view.findViewById(R.id.imageView1);
        final ProgressBar load = (ProgressBar) view.findViewById(R.id.progressBar2);
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        // Needs arguments that hold a "file" URL, because the page has no other source for its
        // image.
        imageLoader.get(getArguments().getString("file"), new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's loader may call onResponse first with an empty container when the image
                // is not cached, then again with the bitmap. So only a real bitmap hides the
                // progress bar, and a cached image does this on the first call.
                if (response.getBitmap() != null) {
                    img.setImageBitmap(response.getBitmap());
                    load.setVisibility(View.GONE);
                }
            }
        });
        return view;
    }
}
