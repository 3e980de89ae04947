package net.peldebex.toyzone.data;

import java.util.List;

/**
 * Only id, name and products have getters. The image field is never exposed.
 */
public class SubCategory {
	
	private String id,name,image;

	private List products;

	/**
	 * @return the products
	 */
	public List getProducts() {
		return products;
	}

	/**
	 * @return the id
	 */
	public String getSubCategoryId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getSubCategoryName() {
		return name;
	}

	
}
