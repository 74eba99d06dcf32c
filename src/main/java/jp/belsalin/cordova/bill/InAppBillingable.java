package jp.belsalin.cordova.bill;

import jp.belsalin.cordova.bill.service.BillService;

/**
 * 課金対応アプリクラスに実装するインターフェースです.
 * 
 <p>Cordovaプラグイン実行時に、課金サービス{@link BillService}を取得するための
 * インターフェースとなります。
 *
 */
public interface InAppBillingable {
	/**
	 * <p>課金サービス{@link BillService}を取得する.
	 * @return 課金サービス{@link BillService}
	 */
	BillService getBillService();
}
