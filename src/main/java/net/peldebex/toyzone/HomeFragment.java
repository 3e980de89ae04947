/*
 * Builds the home screen. It shows a progress layout, fetches main.php on a background task, and
 * turns each entry of the reply's data array into an image URL and a Category stored in
 * StaticData.Categories. When the fetch succeeds, the first four URLs are shown in the four home
 * image views one after another, and only after the fourth finishes does the image layout replace
 * the progress layout. The fragment also sets up the global ImageLoader and stores it with its
 * display options in StaticData. urls and homeImages are shared by onCreateView, the task and the
 * chained callbacks, which read indexes 0 to 3 of both.
 */
package net.peldebex.toyzone;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.peldebex.toyzone.data.Category;
import net.peldebex.toyzone.data.StaticData;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * Objects
     */
    ScrollView sv;
    /**
     * Filled on the background thread by GetGson.getService and read on the main thread by
     * loadPhotosOnbyOne; it stays null when the fetch fails.
     */
    ArrayList urls;
    /**
     * Static, and replaced on every onCreateView; holds the four ImageViews in the same order as
     * the URLs they show.
     */
    public static List homeImages;
    ImageView firstImage, secondImage, thirdImage, fourthImage;
    LinearLayout layoutImages;
    RelativeLayout layoutProgress;
    boolean isError;
    private String url;
    /**
     * Images downloads
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    int imageloaded = 0;
    DisplayImageOptions options;
    ImageLoaderConfiguration config;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_home_fragment, container, false);
        sv = (ScrollView) view.findViewById(R.id.scroll);

        firstImage = (ImageView) view
                .findViewById(R.id.home_image_1);
        secondImage = (ImageView) view
                .findViewById(R.id.home_image_2);
        thirdImage = (ImageView) view
                .findViewById(R.id.home_image_3);
        fourthImage = (ImageView) view
                .findViewById(R.id.home_image_4);

        layoutProgress = (RelativeLayout) view
                .findViewById(R.id.home_progress);

        layoutImages = (LinearLayout) view
                .findViewById(R.id.home_images);

        // The images stay hidden behind the progress layout until the last image callback swaps
        // the two.
        layoutProgress.setVisibility(View.VISIBLE);

        layoutImages.setVisibility(View.GONE);
        try {
            // The loader is set up before the task starts, because loadPhotosOnbyOne uses options
            // and the initialized ImageLoader.
            imageLoader();

            homeImages = new ArrayList();

            homeImages.add(firstImage);
            homeImages.add(secondImage);
            homeImages.add(thirdImage);
            homeImages.add(fourthImage);
            // getService runs off the main thread; onPostExecute then runs on the main thread,
            // where views can be changed.
            new GetGson().execute();
        } catch (Exception e) {
            Log.e("HOME_FRAGMENT START", e.toString());
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Posted so that the scroll runs after layout, once the ScrollView knows its content
        // height; it scrolls to the bottom.
        sv.post(new Runnable() {
            @Override
            public void run() {
                sv.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Class to call Service for Category Data
     */
    private class GetGson extends AsyncTask {
        /**
         * This flag hides the fragment's own isError field; it is set in doInBackground and read
         * in onPostExecute.
         */
        boolean isError = false;
        private final String url = WebServices.API_URL + "main.php";

        // Service Call
        @Override
        protected Object doInBackground(Object[] params) {
            getService(url);
            return null;
        }

        // Parse GsonData
        private ArrayList ReturnUrls(String jsonData) throws JSONException {

            // Expects a JSON object whose data array holds objects with image, category_id,
            // category_name and file_name entries; a missing key throws JSONException, which
            // getService turns into isError. StaticData.Categories is replaced before the loop, so
            // a reply that fails partway leaves it partly filled. A data array of three objects
            // gives three URLs in array order and three categories.
            ArrayList listUrls = new ArrayList();

            JSONObject obj = new JSONObject(jsonData);
            JSONArray ar = obj.getJSONArray("data");
            JSONObject oo;
            StaticData.Categories = new ArrayList<Category>();
            for (int i = 0; i < ar.length(); i++) {
                oo = ar.getJSONObject(i);
                listUrls.add(oo.getString("image"));

                //Adding Categories
                StaticData.Categories.add(new Category(oo.getString("category_id"), oo.getString("category_name"), oo.getString("file_name"), oo.getString("image")));
            }

            return listUrls;
        }

        // Call To Service
        public void getService(String url) {
            // Sends a GET to the URL, reads the whole body as a string and parses it into urls;
            // any exception, from the network or from parsing, sets isError instead of
            // propagating.
            DefaultHttpClient client = new DefaultHttpClient();
            HttpEntity entity;
            String result = "";

            try {
                HttpGet post = new HttpGet(url);
                HttpResponse response = client.execute(post);
                entity = response.getEntity();
                result = EntityUtils.toString(entity);
                urls = ReturnUrls(result);

            } catch (Exception e) {
                isError = true;
                Log.e("TAG",
                        "Failed to send HTTP POST request due to: " + e);
            } finally {
                // The connection manager is shut down in finally, so the client's connections are
                // released after success and after failure.
                client.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // getActivity() is null if the fragment was detached while the request ran, and the
            // toast is skipped in that case. On error only the progress layout is hidden; the
            // image layout stays gone.
            if (isError) {
                if (getActivity() != null)
                    Toast.makeText(getActivity(),
                            "Connection Error",
                            Toast.LENGTH_LONG).show();
                layoutProgress.setVisibility(View.GONE);
            } else

                try {
                    loadPhotosOnbyOne();
                } catch (Exception e) {
                    Log.e("loadPhotosOnbyOne", e.toString());
                }
        }

        // Loads the four home images one after another, then shows them
        void loadPhotosOnbyOne() {
            try {
                // Each image starts loading only from the previous image's completion callback, so
                // image n+1 never starts before image n ends. NextImage sends failures and
                // cancellations to the same callback, so a bad URL does not stop the chain: if
                // image 1 fails, it shows ic_error and image 2 begins.
                imageLoader.displayImage(
                        (String) urls.get(0),
                        (ImageView) homeImages.get(0), options,
                        new NextImage() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                imageLoader.displayImage(
                                        (String) urls.get(1),
                                        (ImageView) homeImages.get(1), options,
                                        new NextImage() {
                                            @Override
                                            public void onLoadingComplete(String imageUri, View view,
                                                                          Bitmap loadedImage) {
                                                super.onLoadingComplete(imageUri, view, loadedImage);
                                                imageLoader.displayImage(
                                                        (String) urls.get(2),
                                                        (ImageView) homeImages.get(2), options,
                                                        new NextImage() {
                                                            @Override
                                                            public void onLoadingComplete(String imageUri, View view,
                                                                                          Bitmap loadedImage) {
                                                                super.onLoadingComplete(imageUri, view, loadedImage);

                                                                imageLoader.displayImage(
                                                                        (String) urls.get(3),
                                                                        (ImageView) homeImages.get(3), options,
                                                                        new NextImage() {
                                                                            @Override
                                                                            public void onLoadingComplete(String imageUri, View view,
                                                                                                          Bitmap loadedImage) {
                                                                                super.onLoadingComplete(imageUri, view, loadedImage);
                                                                                // Only the fourth callback reveals the images, so
                                                                                // the progress layout stays up until all four have
                                                                                // finished, whether they loaded or not.
                                                                                layoutProgress.setVisibility(View.GONE);
                                                                                layoutImages.setVisibility(View.VISIBLE);
                                                                            }
                                                                        });
                                                            }
                                                        });
                                            }
                                        });
                            }
                        });
            } catch (Exception e) {
                Log.v("ERROR in LOADING IMAGES", e.toString());
                // This catch surrounds only the call that starts the first image; the later loads
                // run in callbacks outside it.
                Toast.makeText(getActivity(),
                        "Please Try Again Your Internet is Slow!",
                        Toast.LENGTH_LONG).show();
            }

        }
    }
    /**
     * Goes on to the next home image when this one fails or is cancelled too, as when it loads;
     * a failed image shows ic_error.
     */
    private class NextImage extends SimpleImageLoadingListener {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Passing a null bitmap to onLoadingComplete runs the subclass override, which starts
            // the next image in the chain.
            onLoadingComplete(imageUri, view, null);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            onLoadingComplete(imageUri, view, null);
        }
    }

    /**
     * Builds the global loader configuration. The memory cache uses 13 percent of memory. The disc
     * cache sits in the app cache directory, is capped at 50 * 1024 * 1024 = 52,428,800 bytes and
     * 100 files, and names its files by hash code.
     */
    void imageLoader()

    {
        File cacheDir = StorageUtils.getCacheDirectory(getActivity());
        config = new ImageLoaderConfiguration.Builder(getActivity())
                .memoryCacheSizePercentage(13)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileCount(100)
                .discCacheFileNameGenerator(
                        new HashCodeFileNameGenerator())
                .imageDownloader(
                        new BaseImageDownloader(getActivity()))
                .defaultDisplayImageOptions(
                        DisplayImageOptions.createSimple()).build();

        ImageLoader.getInstance().init(config);

        // Display options for the home images: empty URIs show ic_empty and failures show
        // ic_error. Views are cleared before loading, bitmaps are decoded as RGB_565 and scaled
        // exactly to the view, and each image fades in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
                .resetViewBeforeLoading(true).cacheOnDisc(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        // Stored in StaticData so that code outside this fragment can reuse the same loader and
        // options.
        StaticData.imageLoader = imageLoader;
        StaticData.options = options;
    }
    @Override
    public void onPause() {
        super.onPause();
    }
}
