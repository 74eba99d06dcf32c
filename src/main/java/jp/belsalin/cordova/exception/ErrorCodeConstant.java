/*
 * Holds six-digit error codes returned to the JavaScript side. The first three digits pick the
 * area: 201 drama player, 202 billing, 203 user data, 204 common plugin errors and 205 movie. The
 * last three digits pick the case within it. Billing is split again by the fourth digit: 2020xx
 * for the product list, 2021xx for payment and 2022xx for restore. In the common, payment, product
 * list and restore groups, a final 99 marks the unknown or catch-all case.
 */
package jp.belsalin.cordova.exception;

public interface ErrorCodeConstant {
	// Drama Player Error : 201XXX
	public static final int DRAMA_FILE_NO_EXIT_ERROR = 201001;
	public static final int DRAMA_READ_FILE_ERROR = 201002;
	public static final int DRAMA_PLAYER_PLAY_ERROR = 201003;
	public static final int DRAMA_PLAYER_PAUSE_ERROR = 201004;
	public static final int DRAMA_PLAYER_STOP_ERROR = 201005;
	public static final int DRAMA_PLAYER_NO_PERMISSION_TO_PLAY = 201006;
	public static final int DRAMA_FILE_DECRYPT_FAILED = 201007;
	/**
	 * Drama file and player errors use 2010xx, while OBB mounting uses 2011xx.
	 */
	public static final int OBB_FILE_MOUNT_FAILED = 201101;
	
	// User Data Error : 203XXX
	public static final int USER_DATA_SAVE_ERROR = 203001;
	public static final int USER_DATA_LOAD_ERRROR = 203002;
	
	// Common 204XXX
	public static final int PLUGIN_PARAM_INVALID_ERRROR = 204001;
	/**
	 * Shares the catch-all 99 ending used by the billing groups.
	 */
	public static final int PLUGIN_ACTION_UNKNOW_ERRROR = 204099;
	
	// Movie 205XXX
	public static final int MOVIE_FILE_NO_EXIT_ERROR = 205001;
	
	// Bill Payment Process 202XXX 
	public static final int BILL_PAYMENT_PRESSED_BACK_OR_CANCEL = 202101;
	public static final int BILL_PAYMENT_BILLING_UNAVAILABLE = 202102;
	public static final int BILL_PAYMENT_ITEM_UNAVAILABLE = 202103;
	public static final int BILL_PAYMENT_DEVELOPER_ERROR = 202104;
	public static final int BILL_PAYMENT_API_FATAL_ERROR = 202105;
	public static final int BILL_PAYMENT_ITEM_ALREADY_OWNED = 202106;
	/**
	 * The values here are not in declaration order, since 202109 comes before 202108, so code
	 * should not rely on the order of the lines.
	 */
	public static final int BILL_PAYMENT_CANNOT_CONNECT_GOOGLEPLAY = 202109;
	public static final int BILL_PAYMENT_PARSE_JSON_FAILED = 202108;
	public static final int BILL_PAYMENT_SEND_INTENT_ERROR = 202110;
	public static final int BILL_PAYMENT_DATA_SAVE_FAILED = 202111;
	public static final int BILL_PAYMENT_DATA_LOAD_FAILED = 202112;
	public static final int BILL_PAYMENT_UNKNOW_ERROR = 202199;
	
	// Bill Product List Process 202XXX
	public static final int BILL_RECEIVE_PRODUCT_LIST_CANNOT_CONNECT_GOOGLEPLAY = 202001;
	public static final int BILL_RECEIVE_PRODUCT_LIST_BILLING_UNAVAILABLE = 202002;
	public static final int BILL_RECEIVE_PRODUCT_LIST_API_FATAL_ERROR = 202003;
	/**
	 * The product list and restore groups skip some numbers, for example 202004, so the codes are
	 * not contiguous.
	 */
	public static final int BILL_RECEIVE_PRODUCT_LIST_PARSE_JSON_FAILED = 202005;
	public static final int BILL_RECEIVE_PRODUCT_LIST_UNKNOW_ERROR = 202099;
	
	// Bill Restore Process 202XXX
	public static final int BILL_RESTORE_CANNOT_CONNECT_GOOGLEPLAY = 202201;
	public static final int BILL_RESTORE_BILLING_UNAVAILABLE = 202202;
	public static final int BILL_RESTORE_API_FATAL_ERROR = 202203;
	public static final int BILL_RESTORE_DATA_SAVE_FAILED = 202205;
	public static final int BILL_RESTORE_PARSE_JSON_FAILED = 202206;
	public static final int BILL_RESTORE_UNKNOW_ERROR = 202299;
	
}
