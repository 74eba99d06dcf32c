/*
 * Wraps the Google Play in-app billing service bound to an activity. bindService connects, and the
 * ServiceConnection fills mService, which every query and purchase call uses, so the connection
 * must be up before they run. Product lists are fetched for fixed product ID lists, and restore
 * pages through owned purchases and overwrites PaymentRepository. purchase starts the buy flow and
 * blocks on this object's monitor until handlePurchaseResult, fed the activity result, records any
 * failure, sets purchaseFinished and notifies. Each operation maps service response codes to its
 * own BillException factories.
 */
package jp.belsalin.cordova.bill.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.belsalin.activity.ActivityRequestCode;
import jp.belsalin.cordova.bill.BillPlugin;
import jp.belsalin.cordova.bill.repository.PaymentRepository;
import jp.belsalin.cordova.bill.service.exception.BillException;
import jp.belsalin.cordova.bill.vo.Payment;
import jp.belsalin.cordova.bill.vo.Product;

import net.adways.appdriver.sdk.AppDriverTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 課金サービス.
 *
 */
public class BillService {
	/**
	 * アクティビティ.
	 */
	private Activity activity;
	
	/**
	 * Google PlayのAPIです.
	 */
	private IInAppBillingService mService;

	/**
	 * 購入リクエストに指定する開発者ペイロードです.
	 */
	private static String DEVELOPER_PAYLOAD = "YOUR_DEVELOPER_PAYLOAD";

	/**
	 * アクティビティに紐づけるサービスの接続オブジェクトです.
	 */
	private ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared when the connection drops, so calls made before onServiceConnected runs
			// again meet a null mService.
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Converts the raw binder into the AIDL interface used by every billing call.
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	/**
	 * <p>課金サービスインスタンス作成.
	 *
	 * @param activity 課金アクションを実行するアクティビティ
	 */
	public BillService(Activity activity) {
		this.activity = activity;
	}

	/**
	 * <p>バインドサービス.
	 */
	public void bindService(){
		// BIND_AUTO_CREATE starts the billing service if needed; the connection arrives later
		// through onServiceConnected, not during this call.
		this.activity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mServiceConn,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * <p>バインドサービスを解除する.
	 */
	public void unbindService(){
		// activity is null after this, so no method that uses activity, including a second
		// unbindService, may follow it.
		if (mServiceConn != null) {
			this.activity.unbindService(mServiceConn);
			this.activity = null;
		}
	}

	/**
	 * <p>課金商品情報受信：商品リスト.
	 *
	 * @return 商品リスト
	 * @throws BillException 商品情報の取得に失敗した場合
	 */
	public List<Product> receiveTicketProductList() throws BillException {
		ArrayList<String> ticketProductIdList = new ArrayList<String>();
		ticketProductIdList.add("jp.belsalin_ougai_ticket");
		return receiveProductList(ticketProductIdList);
	}

	/**
	 * <p>課金商品情報受信：商品リスト.
	 *
	 * @return 商品リスト
	 * @throws BillException 商品情報の取得に失敗した場合
	 */
	public List<Product> receiveDramaProductList() throws BillException {
		// Nine fixed IDs, drama01 to drama09, are sent in one getSkuDetails request.
		ArrayList<String> dramaProductIdList = new ArrayList<String>();
		dramaProductIdList.add("jp.belsalin_ougai_drama01");
		dramaProductIdList.add("jp.belsalin_ougai_drama02");
		dramaProductIdList.add("jp.belsalin_ougai_drama03");
		dramaProductIdList.add("jp.belsalin_ougai_drama04");
		dramaProductIdList.add("jp.belsalin_ougai_drama05");
		dramaProductIdList.add("jp.belsalin_ougai_drama06");
		dramaProductIdList.add("jp.belsalin_ougai_drama07");
		dramaProductIdList.add("jp.belsalin_ougai_drama08");
		dramaProductIdList.add("jp.belsalin_ougai_drama09");
		return receiveProductList(dramaProductIdList);
	}

	/**
	 * <p>商品IDを指定し、購入する.
	 *
	 * @param productId 商品ID
	 * @throws BillException 決済アクション実行に失敗した場合
	 */
	public synchronized void purchase(String productId) throws BillException {
		// Both fields are reset before the flow starts, so a result left from an earlier purchase
		// can neither end this wait nor be reported.
		this.purchaseException = null;
		this.purchaseFinished = false;
		this.sendPurchaseIntent(productId);
		// handlePurchaseResult から通知されるまで待つ
		while(!purchaseFinished)
		{
			try {
				// wait releases this object's monitor so the synchronized handlePurchaseResult can
				// run; it must run on another thread, and the loop goes on after an interrupt or a
				// wake-up that comes before purchaseFinished is set.
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 課金処理が終了したかどうか.
	 */
	private boolean purchaseFinished;
	/**
	 * 課金に失敗した場合の例外.
	 */
	private BillException purchaseException;

	/**
	 * <p>課金の失敗を取得する.
	 * <p>これはクライアントから購入処理後に状態取得を行うためのものです。
	 * <p>アクションは購入後の結果を非同期で呼んでいるため、クライアント側で状態が取れないことから
	 *   定義しています。
	 * @return 課金に失敗した場合の例外。正常処理の場合はnull。
	 */
	public BillException getPurchaseException() {
		// Read by BillPlugin once purchase returns; null means no failure was recorded for that
		// purchase.
		return purchaseException;
	}

	/**
	 * <p>購入アクション実行. 
	 * <p>購入処理は別プロセスで実行されるのでこのメソッド内では待ち合わせを行わない。
	 * <p>そのため、購入処理結果は通知メソッドとして実装するようにする。
	 *
	 * @param productId 商品ID
	 * @throws BillException 購入処理実行に失敗した場合
	 */
	private void sendPurchaseIntent(String productId) throws BillException {
		try {
			// APIを呼び出して購入シートを生成する.
			Bundle buyIntentBundle = getBuyIntentBundle(productId);
			// The BUY_INTENT is launched with PURCHASE_REQUEST_CODE, and the activity's result
			// must reach handlePurchaseResult, the only place that ends the wait in purchase.
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

			// 作成された購入シートをアクテビティの startIntentSenderForResult メソッドを呼び出して起動する.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), ActivityRequestCode.PURCHASE_REQUEST_CODE, new Intent(),
					0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			throw BillException.getPaymentSendIntentException(e);
		}
	}

	/**
	 * <p>購入シートを含むバンドルを取得する.
	 * @param productId 商品ID
	 * @return 課金購入ダイアログ(Android用)
	 * @throws BillException API呼び出しに失敗した場合。一般的なエラーとなる。
	 */
	private Bundle getBuyIntentBundle(String productId) throws BillException {
		try {
			// 選択した商品に対応するBillingクライアントAPIを呼び出し、購入シートを生成する.
			Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(), productId, "inapp",
					DEVELOPER_PAYLOAD);
			// A non-zero code becomes a purchase BillException, for example 7 gives the
			// already-owned exception; 0 maps to null and the bundle is returned.
			int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
			BillException e = this.getPurchaseExceptionByResponseCode(responseCode);
			if (e != null) {
				throw e;
			}
			return buyIntentBundle;
		} catch (RemoteException e) {
			throw BillException.getPaymentCannotConnectGooglePlayException(e);
		}
	}

	/**
	 * <p>課金復元アクション実行.
	 *
	 * @return 課金済みの情報一覧
	 * @throws BillException 課金復元実行に失敗した場合
	 */
	public List<Payment> restore() throws BillException {
		List<Payment> paymentList = new ArrayList<Payment>();
		String continuationToken = null;
		do {
			Bundle ownedItems;
			try {
				// The first request passes a null token, and each later page passes the token from
				// the previous response.
				ownedItems = mService.getPurchases(3, activity.getPackageName(), "inapp", continuationToken);
			} catch (RemoteException e) {
				throw BillException.getRestoreCannotConnectGooglePlayException(e);
			}

			int response = ownedItems.getInt("RESPONSE_CODE");
			// Any code other than 0 ends the restore before anything is saved.
			if (response != 0) {
				throw this.getRestoreExceptionByResponseCode(response);
			}
			ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			// A missing token ends the do-while loop once this page is processed.
			continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			if (purchaseDataList != null) {
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					try {
						Payment payment = this.changePaymentJsonToPayment(purchaseData);
						paymentList.add(payment);
					} catch (BillException ex) {
						// One unparsable entry aborts the whole restore.
						throw BillException.getRestoreParseJsonFailedException(ex);
					}
				}
			}
		} while (continuationToken != null);

		// 端末への保存
		PaymentRepository paymentRepository = PaymentRepository.getInstance();
		try {
			// The stored list is replaced as a whole by the purchases the service returned, so
			// local records not among them are dropped.
			paymentRepository.overWritePaymentList(paymentList);
		} catch (BillException ex) {
			throw BillException.getRestoreDataSaveFailedException(ex);
		}
		return paymentList;
	}

	/**
	 * <p>決済結果を処理する.
	 *
	 * @param resultCode 起動アクティビティ側が返された結果コード
	 * @param data インテントのデータ
	 */
	public synchronized void handlePurchaseResult(int resultCode, Intent data) {
		// RESULT_OK parses and saves the purchase, a null Intent counts as back or cancel, and any
		// other result maps its RESPONSE_CODE extra; a missing extra reads as 0, which maps to no
		// exception.
		if (resultCode == Activity.RESULT_OK) {
			try {
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				Payment payment = this.changePaymentJsonToPayment(purchaseData);

				// 端末への保存
				PaymentRepository paymentRepository = PaymentRepository.getInstance();
				// Saving happens before the tracking calls, so a save failure skips tracking and
				// becomes purchaseException.
				paymentRepository.save(payment);
				
				// AppDriverに送信
				completePaymentByAppDriver(payment);
				
				// Google Analytics
				Tracker tracker = EasyTracker.getTracker();
				// The analytics event is skipped when no tracker is available.
				if(tracker != null){
					tracker.sendEvent("item", "purchase", payment.getProductId(), null);
				}
			}catch(BillException e){
				purchaseException = e;
			}
		} else if (data == null) {
			purchaseException = BillException.getPaymentPressedBackOrCancelException();
		} else {
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			purchaseException = this.getPurchaseExceptionByResponseCode(responseCode);
		}
		
		// Set on every path, while the monitor is held and before notifyAll, so the waiting
		// purchase loop sees true and exits.
		purchaseFinished = true;
		notifyAll();
	}

	/**
	 * <p>商品リストを取得する.
	 *
	 * @param productIdList 商品IDリスト
	 * @return 商品リスト
	 * @throws BillException 情報受信に失敗した場合
	 */
	private List<Product> receiveProductList(ArrayList<String> productIdList) throws BillException {
		List<Product> productList = new ArrayList<Product>();
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", productIdList);
		Bundle productDetailsResponseBundle;
		try {
			productDetailsResponseBundle = mService.getSkuDetails(3, activity.getPackageName(), "inapp", querySkus);
		} catch (RemoteException e) {
			throw BillException.getReceiveProductListCannotConnectGooglePlayException(e);
		}

		int responseCode = productDetailsResponseBundle.getInt("RESPONSE_CODE");
		if (responseCode != 0) {
			throw this.getReceiveProductListExceptionByResponseCode(responseCode);
		}
		ArrayList<String> responseList = productDetailsResponseBundle.getStringArrayList("DETAILS_LIST");
		// Each DETAILS_LIST entry is one JSON object string; a missing field just leaves that
		// Product setter uncalled.
		for (String productJsonString : responseList) {
			JSONObject productJsonObject;
			try {
				productJsonObject = new JSONObject(productJsonString);
				Product product = new Product();
				if (productJsonObject.has("productId")) {
					product.setProductId(productJsonObject.getString("productId"));
				}
				if (productJsonObject.has("price")) {
					product.setPrice(productJsonObject.getString("price"));
				}
				if (productJsonObject.has("title")) {
					product.setTitle(productJsonObject.getString("title"));
				}
				if (productJsonObject.has("description")) {
					product.setDescription(productJsonObject.getString("description"));
				}
				productList.add(product);
			} catch (JSONException e) {
				throw BillException.getReceiveProductListParseJsonFailedException(e);
			}
		}
		return productList;
	}

	/**
	 * 商品情報リスト取得失敗理由.
	 * @param responseCode Google PlayのAPIの返すレスポンスコード
	 * @return 表示メッセージを内包したシステム用例外アイテム
	 */
	private BillException getReceiveProductListExceptionByResponseCode(int responseCode) {
		BillException e = null;
		// Only 3 and 6 have their own exceptions here; any other non-zero code gives the
		// unknown-error exception.
		switch (responseCode) {
		case 0:
			e = null;
			break;
		case 3:
			e = BillException.getReceiveProductListBillingUnavailableException();
			break;
		case 6:
			e = BillException.getReceiveProductListApiFatalErrorException();
			break;
		default:
			e = BillException.getReceiveProductListUnknowErrorException();
			break;
		}
		return e;
	}

	/**
	 * 決済失敗理由.
	 * @param responseCode Google PlayのAPIの返すレスポンスコード
	 * @return 表示メッセージを内包したシステム用例外アイテム
	 */
	private BillException getPurchaseExceptionByResponseCode(int responseCode) {
		BillException e = null;
		// Codes 1 and 3 to 7 have purchase-specific exceptions; 1 gives the back-or-cancel
		// exception, the same one used when the result Intent is null.
		switch (responseCode) {
		case 0:
			e = null;
			break;
		case 1:
			e = BillException.getPaymentPressedBackOrCancelException();
			break;
		case 3:
			e = BillException.getPaymentBillingUnavailableException();
			break;
		case 4:
			e = BillException.getPaymentItemUnavailableException();
			break;
		case 5:
			e = BillException.getPaymentDeveloperException();
			break;
		case 6:
			e = BillException.getPaymentApiFatalErrorException();
			break;
		case 7:
			e = BillException.getPaymentItemAlredayOwnedException();
			break;
		default:
			e = BillException.getPaymentUnknowErrorException();
			break;
		}
		return e;
	}

	/**
	 * 決済復元失敗理由.
	 * @param responseCode Google PlayのAPIの返すレスポンスコード
	 * @return 表示メッセージを内包したシステム用例外アイテム
	 */
	private BillException getRestoreExceptionByResponseCode(int responseCode) {
		BillException e = null;
		// Codes 3 and 4 both give the billing-unavailable restore exception.
		switch (responseCode) {
		case 0:
			e = null;
			break;
		case 3:
			e = BillException.getRestoreBillingUnavailableException();
			break;
		case 4:
			e = BillException.getRestoreBillingUnavailableException();
			break;
		case 6:
			e = BillException.getRestoreApiFatalErrorException();
			break;
		default:
			e = BillException.getRestoreUnknowErrorException();
			break;
		}
		return e;
	}

	/**
	 * <p>JSON形式の決済情報を決済データに変換する。
	 *
	 * @param purchaseData JSON形式データ
	 * @return データvoオブジェクト
	 * @throws BillException JSON形式からのオブジェクト作成に失敗した場合
	 */
	private Payment changePaymentJsonToPayment(String purchaseData) throws BillException {
		JSONObject purchaseJsonData;
		try {
			purchaseJsonData = new JSONObject(purchaseData);
			Payment payment = new Payment();
			if (purchaseJsonData.has("orderId")) {
				payment.setOrderId(purchaseJsonData.getString("orderId"));
			}
			if (purchaseJsonData.has("developerPayload")) {
				payment.setDeveloperPayload(purchaseJsonData.getString("developerPayload"));
			}
			if (purchaseJsonData.has("packageName")) {
				payment.setPackageName(purchaseJsonData.getString("packageName"));
			}
			if (purchaseJsonData.has("productId")) {
				payment.setProductId(purchaseJsonData.getString("productId"));
			}
			if (purchaseJsonData.has("purchaseTime")) {
				// purchaseTime is read as a long of milliseconds for Date.
				payment.setPurchaseTime(new Date(purchaseJsonData.getLong("purchaseTime")));
			}
			if (purchaseJsonData.has("purchaseToken")) {
				payment.setPurchaseToken(purchaseJsonData.getString("purchaseToken"));
			}
			if (purchaseJsonData.has("purchaseState")) {
				Integer purchaseState = purchaseJsonData.getInt("purchaseState");
				// A purchaseState of 0 sets succeed to "1", equal to PURCHASE_SUCCEED; a non-zero
				// state leaves succeed unset.
				if (purchaseState == 0) {
					payment.setSucceed("1");
					String orderId = null;
					String productId = null;
					if (purchaseJsonData.has("orderId")) {
						orderId = purchaseJsonData.getString("orderId");
					}
					if (purchaseJsonData.has("productId")) {
						productId = purchaseJsonData.getString("productId");
					}
				}
			} else {
				// Only a record with no purchaseState field gets PURCHASE_FAILED "0".
				payment.setSucceed(BillPlugin.PURCHASE_FAILED);
			}
			return payment;
		} catch (JSONException e) {
			throw BillException.getPaymentParseJsonFailedException(e);
		}
	}
	
	private void completePaymentByAppDriver(Payment payment){
		if(payment != null && payment.getProductId() != null){
			// Product IDs containing "ticket" report 700 and all others 99, for one unit in JPY; a
			// null payment or productId sends nothing.
			float converstionValue = payment.getProductId().contains("ticket") ? 700 : 99;
			AppDriverTracker.paymentComplete(
			    payment.getOrderId(),
			    payment.getProductId(),
			    converstionValue,
			    1,
			    "JPY"
			);
		}
	}
}
