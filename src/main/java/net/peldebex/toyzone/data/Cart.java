package net.peldebex.toyzone.data;

import java.util.List;

/**
 * getTotal returns grand_total unchanged, unlike the trimmed price getters in CartItems.
 */
public class Cart {
	
	private String grand_total;
	private List products;

	/**
	 * @return the products
	 */
	public List getProducts() {
		return products;
	}
	/**
	 * @return the grand_total
	 */
	public String getTotal() {
		return grand_total;
	}
	

}
