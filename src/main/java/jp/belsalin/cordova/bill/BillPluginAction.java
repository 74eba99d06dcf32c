package jp.belsalin.cordova.bill;

/**
 * 決済プラグインアクション実装用のインターフェースです.
 *
 */
public interface BillPluginAction {
	/**
	 * <p>決済情報受信アクション：チケット用.
	 */
	public static final String ACTION_RECEIVE_TICKET_PRODUCTLIST = "receiveTicketProductList";

	/**
	 * <p>決済情報受信アクション：ドラマ用.
	 */
	public static final String ACTION_RECEIVE_DRAMA_PRODUCTLIST = "receiveDramaProductList";
	/**
	 * <p>決済実行アクション.
	 */
	public static final String ACTION_PURCHASE = "purchase";

	/**
	 * <p>決済復元アクション.
	 */
	public static final String ACTION_RESTORE = "restore";
	
	/**
	 * <p>決済状態判定アクション.
	 */
	public static final String ACTION_ISPURCHASED = "isPurchased";
}
