/*
 * Shows one product image in the detail pager, chosen by its index into StaticData.item's images.
 * newInstance stores the index in the arguments, onCreate reads it back, onCreateView finds the
 * image and spinner views, and onActivityCreated, which runs after both, starts the load with the
 * shared StaticData loader and options.
 */
package net.peldebex.toyzone;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import net.peldebex.toyzone.data.StaticData;

public class ItemImageFragment extends Fragment {

	private static final String ARG_POSITION = "position";

	private int position;
	ImageView image;
    ProgressBar spinner; 
	/**
	 * Passing the index through arguments lets it survive the system recreating the fragment.
	 */
	public static ItemImageFragment newInstance(int position) {
		ItemImageFragment f = new ItemImageFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The spinner is shown when loading starts and hidden when the load completes or fails.
		StaticData.imageLoader.displayImage(StaticData.item.getImages()[position],
				this.image, StaticData.options,
				new SimpleImageLoadingListener() {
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
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.details_image, container, false);
        spinner = (ProgressBar)v. findViewById(R.id.progressBar);
 		image = (ImageView) v.findViewById(R.id.imageView);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the shared slide view that ItemDetailsFragment.onResume hides.
		StaticData.slide.setVisibility(View.VISIBLE);
	}
}
