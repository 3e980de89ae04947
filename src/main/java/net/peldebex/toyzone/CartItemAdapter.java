/*
 * Shows the shopping cart as list rows and keeps the total and checkout button in step with the
 * server. getView binds each row's name, unit price, quantity and thumbnail from the raw items
 * list, and wires the row's cross icon to removeItem. removeItem posts the item id to
 * removeProduct.php. When the reply carries code 100, updateCart posts cart.php and replaces
 * items, size, the total text and the checkout state, then redraws. The wait dialogue is created
 * in removeItem and closed again by updateCart, so updateCart relies on removeItem having run
 * first.
 */
package net.peldebex.toyzone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.peldebex.toyzone.data.Cart;
import net.peldebex.toyzone.data.CartItems;
import net.peldebex.toyzone.data.WaitDialogue;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CartItemAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater=null;
    private List items;
    /**
     * Row count reported by getCount. It is set from items.size() in the constructor and in
     * updateCart, and forced to 0 on an update error while items keeps its old contents.
     */
    int size;
    ImageLoader imageLoader=ImageLoader.getInstance();
    WaitDialogue wait;
	TextView total;
    FrameLayout checkOut;
	Cart cart;
    ImageLoaderConfiguration config ;
    DisplayImageOptions options;


    /**
     * imageLoader() must run here because getView passes the options it builds to every
     * displayImage call.
     */
    public CartItemAdapter(Activity a,TextView tv,List items,FrameLayout checkOut) {
        activity = a;
	    total=tv;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
	    size=items.size();
        this.checkOut =checkOut;
	    imageLoader();
    }

    /**
     * Returns the cached size, not items.size(), so setting size to 0 hides every row even though
     * items still holds entries.
     */
    public int getCount() {
        return size;
    }

    /**
     * Rows are reached by position in items, so no item object is exposed.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the row's child views and is stored as the row view's tag, so a recycled row skips
     * the findViewById lookups.
     */
    private static class ViewHolder{
        public TextView name,price,qty;
        public ImageView cross;
        public ImageView thumb_image;
        public ProgressBar spinner;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        ViewHolder holder;
        // A view is inflated only when the list has no recycled view to offer; otherwise the
        // holder is taken back from the tag.
        if(convertView==null){
            vi= inflater.inflate(R.layout.cart_list, null);
            holder=new ViewHolder();

            holder.name=(TextView)vi.findViewById(R.id.name);
            holder.price=(TextView)vi.findViewById(R.id.price);
	        holder.qty=(TextView)vi.findViewById(R.id.qty);
            holder.cross=(ImageView)vi.findViewById(R.id.cross);
            holder.thumb_image=(ImageView)vi.findViewById(R.id.thumb);
            holder.spinner=(ProgressBar)vi.findViewById(R.id.list_progressBar);
            vi.setTag( holder );
        }
        else
            holder=(ViewHolder)vi.getTag();

	    // Round-trips the raw items list through JSON to get typed CartItems, whatever element
	    // type items holds, as long as the fields match. This runs on every getView call, so its
	    // cost grows with the cart size for each row drawn.
	    Gson gson=new Gson();
	    String feeds=gson.toJson(items);
	    java.lang.reflect.Type listType = new TypeToken<List<CartItems>>(){}.getType();
	    ArrayList<CartItems> list=gson.fromJson(feeds, listType);



	    holder.name.setText(list.get(position).getName());
	    holder.price.setText(list.get(position).getUnitPrice());
	    holder.qty.setText(list.get(position).getQty());


	    // The spinner is copied into a final local so the listener can reach it. It is shown when
	    // loading starts and hidden on both failure and completion.
	    final ProgressBar spinner =holder.spinner;
	    // Uses the options from imageLoader(): an empty URI shows ic_empty, and a failed load
	    // shows ic_error.
	    imageLoader.displayImage(list.get(position).getThumb(),holder.thumb_image, options, new SimpleImageLoadingListener() {
		    @Override
		    public void onLoadingStarted(String imageUri, View view) {
			    spinner.setVisibility(View.VISIBLE);
		    }
		    @Override
		    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			    spinner.setVisibility(View.GONE);
		    }
		    @Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			    spinner.setVisibility(View.GONE);
		    }
	    });

	    // A new listener is set on each bind with the current final position, so a recycled row
	    // deletes the item it now shows. The list is parsed again at click time, so the id comes
	    // from items as they stand then.
	    holder.cross.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    {
				    Gson gson=new Gson();
				    String feeds=gson.toJson(items);
				    java.lang.reflect.Type listType = new TypeToken<List<CartItems>>(){}.getType();
				    ArrayList<CartItems> list=gson.fromJson(feeds, listType);
				    removeItem(list.get(position).getId());
			    }
		    }
	    });
        return vi;
    }

	/**
	 * The handler keeps code and message as fields because onSuccess or onFailure fills them, and
	 * onFinish reads them after either one.
	 */
	private void removeItem(String id) {
        // A new dialogue is created for each removal. updateCart closes this same instance.
        wait=new WaitDialogue(activity);
		WebServices.post("removeProduct.php", new RequestParams("id",id) ,new AsyncHttpResponseHandler() {
            String code;
            String message;
			@Override
			public void onStart() {
                wait.ShowDialog();
			}

			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// Decodes the body as UTF-8 and reads code and message. A parse error leaves both
				// null, so onFinish only closes the dialogue.
				try {
                    String response=new String(bytes,"UTF-8");
                    JSONObject json=new JSONObject(response);
                    code=json.getString("code");
                    message=json.getString("message");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
                    e.printStackTrace();
                }
			}
			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The body may be null on failure. In that case the toast reads "Connection error
                // : null".
                String response=null;
                try {
                    if (bytes != null)
                        response=new String(bytes,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Toast.makeText(activity, "Connection error : "+response, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFinish() {
					// Only code 100 triggers a cart reload. The dialogue is closed right after the
					// reload is started, and any server message is toasted whatever the code.
					if (code != null && Integer.parseInt(code) == 100) {
						updateCart();
					}
					wait.finishDialogue();
					if(message != null && message.length()>0)
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}
		});
	}
    /**
     * Posts cart.php with no parameters. The reply is either an error object or the Cart JSON, and
     * onFinish applies the result to the list, total and checkout button.
     */
    private  void updateCart(){
	    WebServices.post("cart.php", null, new AsyncHttpResponseHandler() {
            boolean isError;
            String code;
            String message;
		    @Override
		    public void onStart() {
		    }

		    @Override
		    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response=null;
                try {
                    response=new String(bytes,"UTF-8");
                    if(response==null){
                        isError=true;
                        return;
                    }
                    Log.d("cart",response);
                    // Any body containing the text "code" counts as an error. Its code and its
                    // "error" field are kept, and Cart parsing is skipped.
                    if(response.contains("code")){
                        JSONObject login=new JSONObject(response);
                        code=login.getString("code");
                        message=login.getString("error");
                        isError=true;
                        return;
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
		        // Reached for a normal cart body and also after a caught exception. isError then
		        // depends only on whether code was set.
		        GsonBuilder gsonb = new GsonBuilder();
		        gsonb.setDateFormat("M/d/yy hh:mm a");
		        Gson gson = gsonb.create();
		        cart=gson.fromJson(response, Cart.class);
                isError=code!=null;
		    }
		    @Override
		    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                message="Connection Error";
                isError=true;
		    }

		    @Override
		    public void onFinish() {
                // Closes the wait dialogue that removeItem created.
                wait.finishDialogue();
                if(isError){
                    checkOut.setEnabled(false);
                    // A null message throws inside the try and is swallowed, so no toast appears.
                    try {
                        if(message.length()>0)
                            Toast.makeText(activity,message,Toast.LENGTH_LONG).show();
                    }catch (Exception e){

                    }
                    // On error all rows disappear, the total reads "0" and checkout is disabled.
                    size=0;
                    total.setText("0");
                }else{
                    checkOut.setEnabled(true);
                    // On success, items is replaced by the cart's products and size is recounted
                    // before notifyDataSetChanged redraws the rows.
                    items=cart.getProducts();
                    size=items.size();
                    total.setText(cart.getTotal());
                }
				notifyDataSetChanged();
		    }
	    } );
    }
	/**
	 * Configures the shared ImageLoader. It uses a memory cache of 13% of the app's memory and a
	 * disc cache in the app cache directory, capped at 50 MB (50 × 1024 × 1024 = 52,428,800 bytes)
	 * and 100 files, with hash-code file names.
	 */
	void  imageLoader(){
		File cacheDir= StorageUtils.getCacheDirectory(activity);
		config= new ImageLoaderConfiguration.Builder(activity)
				.memoryCacheSizePercentage(13)
		        .discCache(new UnlimitedDiscCache(cacheDir))
		        .discCacheSize(50 * 1024 * 1024)
		        .discCacheFileCount(100)
		        .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(activity))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		imageLoader.init(config);
        // Images are cached in memory and on disc, scaled exactly to the view and decoded as
        // RGB_565 (2 bytes per pixel). EXIF orientation is applied, and each image fades in over
        // 300 ms.
        options = new DisplayImageOptions.Builder()
	            .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_error)
	            .resetViewBeforeLoading(false)
                .cacheOnDisc(true)
                .cacheInMemory(true)
	            .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

	}

}
