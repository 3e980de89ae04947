/*
 * Feeds a list view with one row per entry in the supplied list, showing name, price, description
 * and a thumbnail fetched by Universal Image Loader. The constructor keeps the inflater and list,
 * then configures and initializes the shared ImageLoader singleton and builds the display options
 * that each getView call passes along. getView reuses row views through a ViewHolder kept in the
 * view tag, turns the raw list into typed Item objects, fills the texts and starts the image load,
 * whose listener toggles the row's progress spinner.
 */
package net.peldebex.toyzone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.peldebex.toyzone.data.Item;

public class ItemAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Entries must serialize to the Item shape, because getView reads them back through a JSON
	 * round trip.
	 */
	private List items;
	private LayoutInflater inflater = null;
	ImageLoaderConfiguration config;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public ItemAdapter(Activity act, List items) {

		activity = act;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;

		imageLoader();

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		ViewHolder holder;
		// Inflate and look up children only when there is no row to recycle; the holder stored in
		// the tag spares recycled rows the findViewById calls.
		if (convertView == null) {

			vi = inflater.inflate(R.layout.category_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) vi.findViewById(R.id.list_item_name);
			holder.price = (TextView) vi.findViewById(R.id.list_item_price);
			holder.description = (TextView) vi
					.findViewById(R.id.list_item_description);
			holder.arrow = (ImageView) vi.findViewById(R.id.list_item_arrow);
			holder.thumb_image = (ImageView) vi
					.findViewById(R.id.list_item_image);
			holder.spinner = (ProgressBar) vi.findViewById(R.id.list_progressBar);
			
			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		// Setting all values in listview

		final Gson gson = new Gson();
		// Serializing the untyped list and parsing it back with a List<Item> TypeToken yields
		// typed Items; the whole list is converted on each call to read one position.
		final String jsonInString = gson.toJson(items);
		Type listType = new TypeToken<List<Item>>() {
		}.getType();
		final ArrayList<Item> values = gson.fromJson(jsonInString, listType);

		holder.name.setText(values.get(position).getItemName());
		holder.price.setText(values.get(position).getPrice());
		holder.description.setText(values.get(position).getDescription());

		// Final so the listener can toggle this row's spinner: visible when loading starts, gone
		// on completion or on failure.
		final ProgressBar spinner=holder.spinner;
		
		imageLoader.displayImage(values.get(position).getThumb(),
				holder.thumb_image, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedBitmap) {
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

				});

		return vi;
	}

	/**
	 * Loader configuration: 13 percent of app memory for the memory cache, a disk cache in the app
	 * cache directory limited to 50 MB (50 * 1024 * 1024 = 52,428,800 bytes) and 100 files, with
	 * file names made from the image URI's hash code.
	 */
	void imageLoader() {
		File cacheDir = StorageUtils.getCacheDirectory(activity);

		config = new ImageLoaderConfiguration.Builder(
				activity)
				.memoryCacheSizePercentage(13)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(activity))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

		// Per-image options: ic_empty for an empty URI, ic_error on failure, the view cleared
		// before each load so a recycled row never shows the previous thumbnail, caching in memory
		// and on disk, exact scaling, RGB_565 decoding and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true).cacheOnDisc(true)
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

	}

	private static class ViewHolder {
		public TextView name;
		public TextView description;
		public TextView price;
		public ImageView thumb_image;
		public ProgressBar spinner;
		public ImageView arrow;
	}
}
