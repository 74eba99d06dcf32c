/*
 * Plain holder for one billed item's id, price, title and description. Unlike Payment it is not
 * Serializable, and price is kept as a String, so no amounts are computed here.
 */
package jp.belsalin.cordova.bill.vo;

/**
 * 課金商品情報.
 */
public class Product {
	private String productId;
	private String price;
	private String title;
	private String description;

	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * In this class the description can be set but has no getter.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
}
