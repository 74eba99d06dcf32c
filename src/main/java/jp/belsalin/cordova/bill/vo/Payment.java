/*
 * Holds one purchase record: order and product ids, developer payload, package name, purchase
 * time, token and a success marker. The class is Serializable, so the whole object can be turned
 * into bytes and read back later.
 */
package jp.belsalin.cordova.bill.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * 決済情報. 端末に暗号化して保存される。
 */
public class Payment implements Serializable {
	/**
	 * Data serialized under one number cannot be read back once this number changes, so keep it
	 * fixed while stored payments must stay readable.
	 */
	private static final long serialVersionUID = 2370187620365216917L;

	private String orderId;
	private String developerPayload;
	private String packageName;
	private String productId;
	/**
	 * Date is itself Serializable, so the purchase time is written out together with the other
	 * fields.
	 */
	private Date purchaseTime;
	private String purchaseToken;
	/** 決済成功の場合は"1" */
	private String succeed;

	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public void setPurchaseTime(Date purchaseTime) {
		this.purchaseTime = purchaseTime;
	}
	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}
	public String getSucceed() {
		return succeed;
	}
	public void setSucceed(String succeed) {
		this.succeed = succeed;
	}
}
