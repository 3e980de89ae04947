package net.peldebex.toyzone.data;

public class CartItems {
	
	private String name;
	private String id;
	private String qty;
	private String unitPrice;
	private String thumb;
	private String size;
	private String totalPrice;
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		// Drops everything from the first "(" on: "Ball (red)" gives "Ball " with the trailing
		// space kept.
		return name.split("\\(")[0];
	}
	/**
	 * @return the qty
	 */
	public String getQty() {
		return qty;
	}
	/**
	 * @return the unitPrice
	 */
	public String getUnitPrice() {
		// Keeps the text before the first dot without rounding: "12.99" gives "12".
		return unitPrice.split("\\.")[0];
	}
	/**
	 * @return the thumb
	 */
	public String getThumb() {
		return thumb;
	}
	/**
	 * @return the size
	 */
	public String getSize() {
		return size;
	}
	/**
	 * @return the totalPrice
	 */
	public String getTotalPrice() {
		return totalPrice;
	}
	
	
}
