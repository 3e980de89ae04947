package net.peldebex.toyzone.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Item {
	
	private String product_id;
	private String sku;
	private String short_description;
	private String name;
	private String price;
	private String thumb;
	/**
	 * Returned as-is by getSizes.
	 */
	private String[][] sizes;
	private String color;
	
	private List images;
	
	/**
	 * @return the product_id
	 */
	public String getProductId() {
		return product_id;
	}
	/**
	 * @return the sku
	 */
	public String getSku() {
		return sku;
	}
	/**
	 * @return the short_description
	 */
	public String getDescription() {
		return short_description;
	}
	/**
	 * @return the name
	 */
	public String getItemName() {
		// "Ball (red)" gives "Ball ", with the trailing space kept.
		return name.split("\\(")[0];
	}
	/**
	 * @return the price
	 */
	public String getPrice() {
		// Truncates at the first dot: "499.99" gives "499".
		return price.split("\\.")[0];
	}
	/**
	 * @return the thumb
	 */
	public String getThumb() {
		return thumb;
	}
	
	/**
	 * The shape each images entry is read into. Only url is kept.
	 */
	private class Images 
	{
		private String url;

		/**
		 * @return the url
		 */
		public String getUrl() {
			return url;
		}
	}

	/**
	 * @return the image urls
	 */
	public String[] getImages() {
		
		// Converts the untyped images list to URL strings by writing it to JSON and reading it
		// back as Images. The result keeps list order, and an entry without url gives null at its
		// index.
		String[] arr = new String[images.size()];
		
		for(int i=0;i<images.size();i++)
		{
			Gson gson = new Gson();
			String json = gson.toJson(images);
			
			Type listType = new TypeToken<List<Item.Images>>(){}.getType();
			ArrayList<Item.Images> mList = gson.fromJson(json, listType);
			
			arr[i] = mList.get(i).getUrl();
		}
		
		return arr;
	}

	/**
	 * @return the sizes
	 */
	public String[][] getSizes() {
		return sizes;
	}
	/**
	 * @return the color
	 */
	public String getItemColor() {
		return color;
	}
	

}
