/*
 * Holds the request code that identifies in-app purchase results.
 */
package jp.belsalin.activity;

public interface ActivityRequestCode {
	/** 購入リクエストコード */
	public static final int PURCHASE_REQUEST_CODE = 10001;
}
