/*
 * Shows the product held in StaticData.item: an image pager, name, price, description, a size
 * choice and a quantity choice, plus a slide-up menu for adding to the bag and sharing.
 * onCreateView builds the views and one size button per row of the product's sizes array, sorted
 * by its first column; onActivityCreated then applies the first row, so it depends on those views
 * already existing. Each size row holds an id, a label and a number giving the count of quantity
 * buttons, capped at five. Choosing a size or quantity sets product_id and product_qty, which
 * getParams sends when Add to bag is pressed.
 */
package net.peldebex.toyzone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Comparator;

import net.peldebex.toyzone.data.Item;
import net.peldebex.toyzone.data.StaticData;
import net.peldebex.toyzone.data.WaitDialogue;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailsFragment extends Fragment implements View.OnClickListener {

	/**
	 * The app's share text and subject, for a product's share and the menu's Tell a friend.
	 */
	static final String SHARE_TEXT = "Check out this cool app from @SampleStorePk #samplestoreapp https://play.google.com/store/apps/details?id=net.peldebex.toyzone";
	static final String SHARE_SUBJECT = "Sample Store Share";

	private ImageSliding tabs;
	private ViewPager pager;
	private ImageAdapter adapter;
	Item item;
	RadioGroup sizes;
	RadioGroup quantity;
	ImageView addToBag;
	ImageView share;
	int qty = 1;
	int sizeIndex = 0;
	Boolean isUp = false;
	LinearLayout menu;
	LinearLayout menuclick;

	ImageView buttonImage;
	TextView buttonText;

	String product_id;
	int product_qty = 1;
	/**
	 * Rows of the product's sizes: column 0 is sent as the product id and is the sort key, column
	 * 1 is the button label, column 2 is a numeric string giving the number of quantity choices.
	 */
	String[][] sizesArray;
	Double[][] sizesArray2;

	/**
	 * Applies the first size row as if its button were clicked; needs sizesArray and quantity from
	 * onCreateView, and an empty sizes array throws here.
	 */
	private void firstClick() {

		// Column 2 may carry a fraction; it is truncated, so "3.0" gives three quantity buttons.
		Double q  = Double.parseDouble(sizesArray[0][2]);
		int qt  = q.intValue();
		
		updateView(qt);
		product_id = sizesArray[0][0];
		
	}

	/**
	 * Rebuilds the quantity group with buttons 1..values, each with an id equal to its quantity
	 * and a label with a leading zero, e.g. 3 shows "03"; a value of 12 is capped and shows 01 to
	 * 05, and zero or less leaves the group empty.
	 */
	private void updateView(int values) {

		// at most five quantity choices are offered
		if (values > 5)
			values = 5;
		
		quantity.removeAllViews();
		
			DisplayMetrics metrics = getResources().getDisplayMetrics();
				for (qty = 1; qty <= values; qty++) {

			RadioButton b = new RadioButton(getActivity());
			b.setId(qty);
			b.setButtonDrawable(R.drawable.radio);
			b.setBackgroundResource(R.drawable.radio);
			b.setTextColor(getResources().getColor(R.color.white));
			b.setGravity(Gravity.CENTER);
			
			// 13 dp left and right and 7 dp top and bottom, converted to pixels for this screen's
			// density.
			b.setPadding(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							13, metrics),
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
							metrics),
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							13, metrics),
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
							metrics));

			b.setText("0"+(Integer.toString(qty)));
			// Copied into a final local so each listener keeps its own quantity while the qty
			// field moves on.
			final int selectedQty = qty;
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					product_qty = selectedQty;
				}
			});

			quantity.addView(b);
		}
			

		// Id 1 is the first quantity button, so it is marked checked and product_qty is reset to
		// match, whatever the previous size had selected.
		quantity.check(0);
		quantity.check(1);
		product_qty = 1;

		
	}

	/**
	 * Body of the addProduct.php post: the chosen size row's id and the chosen quantity as text.
	 */
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("id", product_id);
		params.put("qty", Integer.toString(product_qty));
		return params;
	}
	
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The menu starts closed; firstClick then builds the quantity buttons for the first size
		// row.
		isUp=false;
		firstClick();
	}
	

	@Override
	public void onClick(View v) {
		Log.e("TAG", "" + v.getId());
		switch (v.getId()) {
		case R.id.detail_menu_click:
			// isUp tracks the menu: when closed it slides up, is shown and the button reads Close;
			// when open it slides down, is hidden and the button reads Buy.
			if (!isUp) {
				Animation in = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slide_up);
				buttonImage.setImageDrawable(getResources().getDrawable(
						R.drawable.menu_up));
				buttonText.setText("Close");
				menu.setVisibility(View.VISIBLE);
				menu.startAnimation(in);
				isUp = true;
			} else {
				Animation in = AnimationUtils.loadAnimation(getActivity(),
						R.anim.slide_down);
				buttonImage.setImageDrawable(getResources().getDrawable(
						R.drawable.menu_down));
				buttonText.setText("Buy");
				menu.startAnimation(in);
				menu.setVisibility(View.INVISIBLE);
				isUp = false;
			}
			break;
		case R.id.add_to_bag:
			// Posts the current id and qty; the handler shows a WaitDialogue on start, keeps the
			// server's message on success or "connection error" on failure, and on finish closes
			// the dialog and toasts any non-empty message if the fragment still has an activity.
			WebServices.post("addProduct.php", getParams(),
					new AsyncHttpResponseHandler() {
						WaitDialogue d;

						String code;
						String message;

						@Override
						public void onStart() {
							d = new WaitDialogue(getActivity());
							d.ShowDialog();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] response) {
							// The reply must be UTF-8 JSON with both code and message; a parse
							// error leaves message null, so no toast is shown.
							String res = null;
							try {
								res = new String(response, "UTF-8");
								JSONObject jsonObj = new JSONObject(res);
								code = jsonObj.getString("code");
								message = jsonObj.getString("message");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] errorResponse, Throwable e) {
							message = "connection error";
						}

						@Override
						public void onFinish() {
							d.finishDialogue();
							if (message != null && message.length() > 0 && getActivity() != null)
								Toast.makeText(getActivity(), message,
										Toast.LENGTH_LONG).show();
						}
					});
			break;
		case R.id.share:

			final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		    String shareBody = SHARE_TEXT;
		    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, SHARE_SUBJECT);		    
		    sharingIntent.setType("image/*");
		    // The image is loaded off the UI thread; where it can't be had or stored, the text is
		    // shared without it.
		    StaticData.imageLoader.loadImage(item.getImages()[0], new SimpleImageLoadingListener() {
		    	@Override
		    	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    		if (getActivity() == null)
		    			return;
		    		// Stores the bitmap in the media store with the title "title"; a null result
		    		// means no stream is attached.
		    		String imagePath = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), loadedImage, "title", null);
		    		if (imagePath != null)
		    			sharingIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse(imagePath));
		    		startActivity(Intent.createChooser(sharingIntent, "Share using"));
		    	}

		    	@Override
		    	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		    		// A failed load reuses the completion path with a null bitmap, so the chooser
		    		// still opens.
		    		onLoadingComplete(imageUri, view, null);
		    	}
		    });
			
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_item_details,
				container, false);

		item = StaticData.item;
		pager = (ViewPager) rootView.findViewById(R.id.detail_pager);
		tabs = (ImageSliding) rootView.findViewById(R.id.tabs);
		menu = (LinearLayout) rootView.findViewById(R.id.detail_menu);
		addToBag = (ImageView) rootView.findViewById(R.id.add_to_bag);
		share = (ImageView) rootView.findViewById(R.id.share);
		buttonImage = (ImageView) rootView.findViewById(R.id.button_image);
		buttonText = (TextView) rootView.findViewById(R.id.button_text);
		share.setOnClickListener(this);
		addToBag.setOnClickListener(this);
		menu.setOnClickListener(this);
		menuclick = (LinearLayout) rootView
				.findViewById(R.id.detail_menu_click);
		menuclick.setOnClickListener(this);
		StaticData.mainHeading.setText("Product Details");
		StaticData.mainHeading.setVisibility(View.VISIBLE);
		adapter = new ImageAdapter(getChildFragmentManager(),
				item.getImages());
		pager.setAdapter(adapter);
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		tabs.setViewPager(pager, getActivity());
		tabs.setIndicatorColor(getResources().getColor(R.color.orange));

		TextView description = (TextView) rootView
				.findViewById(R.id.detail_description);
		description.setText(item.getDescription());
		TextView name = (TextView) rootView.findViewById(R.id.detail_name);
		name.setText(item.getItemName());
		TextView price = (TextView) rootView.findViewById(R.id.detail_price);
		price.setText(item.getPrice());

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		sizesArray = item.getSizes();

		// Rows are ordered by comparing column 0 as text, so "10" sorts before "9"; rows with
		// equal keys keep their order, because Arrays.sort on objects is stable.
		Arrays.sort(sizesArray, new Comparator<String[]>() {
			public int compare(String[] s1, String[] s2) {
				return s1[0].compareTo(s2[0]);
				// this will compare two rows based on value in 1st column
			}
		});

		
		sizes = (RadioGroup) rootView.findViewById(R.id.radio_size);
		// Each size button's id is its row index in sizesArray, and its listener reads that row
		// when clicked.
		for (sizeIndex = 0; sizeIndex < sizesArray.length; sizeIndex++) {
			
			RadioButton b = new RadioButton(getActivity());
			b.setId(sizeIndex);
			b.setButtonDrawable(R.drawable.button_normal);
			b.setBackgroundResource(R.drawable.radio);
			b.setTextColor(getResources().getColor(R.color.white));
			b.setGravity(Gravity.CENTER);
			b.setPadding(
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							13, metrics),
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
							metrics),
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							13, metrics),
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
							metrics));

			b.setText(sizesArray[sizeIndex][1]);
			// Each listener keeps its own row, as sizeIndex has moved on by the time it is clicked.
			final int row = sizeIndex;
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Double q  = Double.parseDouble(sizesArray[row][2]);
					int qt  = q.intValue();
					updateView(qt);
					product_id = sizesArray[row][0];
				}
			});
			sizes.addView(b);
		}
		quantity = (RadioGroup) rootView.findViewById(R.id.radio_quantity);
		// Read and sorted again with the same comparator, so row indices still match the size
		// button ids and the first row that firstClick uses.
		sizesArray = item.getSizes();
		Arrays.sort(sizesArray, new Comparator<String[]>() {
			public int compare(String[] s1, String[] s2) {
				return s1[0].compareTo(s2[0]);
				// this will compare two rows based on value in 1st column
			}
		});
		
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the shared heading that onCreateView showed.
		StaticData.mainHeading.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the shared slide view; ItemImageFragment.onResume shows it again.
		StaticData.slide.setVisibility(View.INVISIBLE);
	}

	/**
	 * Pager adapter whose page titles are the image strings themselves; FragmentPagerAdapter calls
	 * getItem only for positions it has not yet created.
	 */
	public class ImageAdapter extends FragmentPagerAdapter {
		private String tabs[] = null;

		public ImageAdapter(FragmentManager fm, String[] images) {
			super(fm);
			this.tabs = images;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs[position];
		}

		@Override
		public int getCount() {
			return tabs.length;
		}

		@Override
		public Fragment getItem(int position) {
			return ItemImageFragment.newInstance(position);
		}
	}

}
