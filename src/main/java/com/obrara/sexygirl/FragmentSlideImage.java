/*
 * Full-screen pager over CategoryActivity.array, opening at the pos argument. Two buttons download
 * the current image or set it as wallpaper, and a menu item shares it. All three actions go
 * through save, which fetches the full-size URL with Volley's ImageLoader. saveImage then writes a
 * PNG into an ObraRa folder on external storage and, depending on the option, hands the file to a
 * Set As or share chooser. The progress dialog stays up from save until the chosen path dismisses
 * it.
 */
package com.obrara.sexygirl;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obrara.sexygirl.Views.HackyViewPager;
import com.startapp.android.publish.StartAppSDK;

import info.androidhive.AppController;

import java.io.File;
import java.io.FileOutputStream;

import mobi.mclick.ad.MobileAd;

public class FragmentSlideImage extends Fragment {

    SlideAdapter adapter;
    HackyViewPager pager;
    ProgressDialog dialog;
    String url;
    /**
     * Page to open first, taken from the pos argument; defaults to 0.
     */
    int position = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        StartAppSDK.init(getActivity(), "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
        position = getArguments().getInt("pos",0);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slideimage, container, false);
        MobileAd.removeGiftIcon();
        Button down = (Button) view.findViewById(R.id.button2);
        Button setwall = (Button) view.findViewById(R.id.button);

        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mInterstitialAd.showAd();
                save(0);
            }
        });
        setwall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mInterstitialAd.showAd();
                save(1);
            }
        });

        pager = (HackyViewPager) view.findViewById(R.id.view_pager);
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Downloading ...");
        // Uses the child fragment manager because the pages live inside this fragment.
        adapter = new SlideAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // Called after setAdapter, so the position is checked against the list size the adapter
        // reports.
        pager.setCurrentItem(position);

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_showimg, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                // Option 2 makes saveImage share the written file.
                save(2);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the saved file as a stream with subject and text through a chooser. The dialog closes
     * before the chooser opens.
     */
    public void Share(String imageUrl) {
        Log.e("IMAGE", imageUrl);
        File imageFileToShare = new File(imageUrl);
        Uri screenshotUri = Uri.fromFile(imageFileToShare);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Ứng dụng Girl Wallpaper");
        intent.putExtra(Intent.EXTRA_TEXT, "Ảnh hot girl, sexy girl tất cả có trong ứng dụng này nhé các bạn \n https://play.google.com/store/apps/details?id=com.obrara.sexygirl");

        intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        dialog.dismiss();
        startActivity(Intent.createChooser(intent, "Chia sẽ đến bạn bè"));
    }


    /**
     * ACTION_ATTACH_DATA with an image type lets the user pick an app that uses the image, such as
     * a wallpaper setter.
     */
    public void SetAs(String imageUrl) {
        File f = new File(imageUrl);
        Uri picUri = Uri.fromFile(f);

        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

        intent.setDataAndType(picUri, "image/*");
        startActivity(Intent.createChooser(intent, "Set As"));
        dialog.dismiss();
    }

    /**
     * The option tells saveImage what to do after writing: 0 only saves, 1 opens Set As, 2 shares.
     * The URL comes from the page shown when save is called.
     */
    public void save(final int option) {
        dialog.show();
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        imageLoader.get(CategoryActivity.array.get(pager.getCurrentItem()).url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(), "Error download", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // A null bitmap is an interim callback, so the dialog stays open until a bitmap or
                // an error arrives.
                if (response.getBitmap() != null)
                    saveImage(response.getBitmap(), option);
            }
        });
    }

    public void saveImage(Bitmap bmp, int option) {
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ObraRa";
        try {
            File dir = new File(file_path);
            if (!dir.exists())
                dir.mkdirs();

            // The file name is the URL's last path segment; for example, .../a/b/photo.jpg is
            // saved as photo.jpg in the ObraRa folder.
            String[] segments = CategoryActivity.array.get(pager.getCurrentItem()).url.split("/");
            File file = new File(dir, segments[segments.length - 1]);
            FileOutputStream fOut = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            url = file.getPath();

            // Asks the media scanner to index the new file so gallery apps list it.
            getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        } catch (Exception e) {
            url = "Error download";
            e.printStackTrace();
        }

        Toast.makeText(getActivity(), url, Toast.LENGTH_SHORT).show();
        // The literal "Error download" marks failure in url and is also what the toast shows, so
        // any other value is a saved path.
        if (!"Error download".equals(url)) {
            if (option == 1)
                SetAs(url);
            if (option == 2)
                Share(url);
            if (option == 0)
                dialog.dismiss();

        } else {
            dialog.dismiss();
        }
    }

    /**
     * Builds one FragmentShowImage per entry of the shared list, passing its full URL and
     * position. The page count follows the list's current size.
     */
    class SlideAdapter extends FragmentStatePagerAdapter {
        public SlideAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putString("file", CategoryActivity.array.get(position).url);
            bundle.putInt("pos", position);
            FragmentShowImage frag = new FragmentShowImage();
            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public int getCount() {
            return CategoryActivity.array.size();
        }
    }
}
