/*
 * Dispatches Cordova billing actions to the BillService supplied by the host activity, which must
 * implement InAppBillingable; otherwise execute returns null. The product-list and restore actions
 * turn the service's lists into JSON array strings. purchase blocks inside BillService.purchase
 * until the result arrives, then rethrows any failure the service stored. isPurchased asks a new
 * PaymentService. A BaseException becomes an ERROR result with its code and message, JSON argument
 * errors become a parameter-invalid error, and success returns OK with the string built for the
 * action.
 */
package jp.belsalin.cordova.bill;

import android.app.Activity;

import java.util.List;

import jp.belsalin.cordova.bill.service.BillService;
import jp.belsalin.cordova.bill.service.PaymentService;
import jp.belsalin.cordova.bill.vo.Payment;
import jp.belsalin.cordova.bill.vo.Product;
import jp.belsalin.cordova.exception.CordovaException;
import jp.belsalin.cordova.exception.CordovaExceptionHandler;
import jp.belsalin.exception.BaseException;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 決済のCordovaプラグイン.
 * 
 *
 */
public class BillPlugin extends Plugin implements BillPluginAction {
	/**
	 * <p>決済成功値.
	 */
	public static final String PURCHASE_SUCCEED = "1";

	/**
	 * <p>決済失敗値.
	 */
	public static String PURCHASE_FAILED = "0";

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		CordovaException exception = null;
		String returnValue = "success";

		PluginResult result = null;
		Activity activity = cordova.getActivity();
		// isAssignableFrom on the runtime class works as an instanceof test; if the activity does
		// not implement InAppBillingable, result stays null and null is returned.
		if (InAppBillingable.class.isAssignableFrom(activity.getClass())) {
			BillService billService = ((InAppBillingable) activity).getBillService();
			try {
				if (ACTION_RECEIVE_TICKET_PRODUCTLIST.equals(action)) {
					// 課金アイテム取得
					List<Product> productList = billService.receiveTicketProductList();
					returnValue = convertProductList2Json(productList);
				} else if (ACTION_RECEIVE_DRAMA_PRODUCTLIST.equals(action)) {
					// 課金アイテム取得
					List<Product> productList = billService.receiveDramaProductList();
					returnValue = convertProductList2Json(productList);
				} else if (ACTION_PURCHASE.equals(action)) {
					// 課金実施
					if (args.length() < 1) {
						exception = CordovaException.getPluginParamInvalidException(null);
						return new PluginResult(PluginResult.Status.ERROR, CordovaExceptionHandler.handleException(exception));
					}
					String productId = args.getString(0);
					billService.purchase(productId);
					// purchase reports failure only through getPurchaseException, so it is read
					// after the wait ends and thrown into the BaseException handler below.
					BaseException purchaseException = billService.getPurchaseException();
					if (purchaseException != null) {
						throw purchaseException;
					}
					returnValue = PURCHASE_SUCCEED;
				} else if (ACTION_RESTORE.equals(action)) {
					// 課金復元
					List<Payment> payments = billService.restore();
					returnValue = convertPaymentList2Json(payments);
				} else if (ACTION_ISPURCHASED.equals(action)) {
					// 課金情報判定
					if (args.length() < 1) {
						exception = CordovaException.getPluginParamInvalidException(null);
						return new PluginResult(PluginResult.Status.ERROR, CordovaExceptionHandler.handleException(exception));
					}
					String productId = args.getString(0);
					PaymentService paymentService = new PaymentService();
					Boolean isPurchased = paymentService.isPurchased(productId);
					// The Boolean is unboxed here; true gives PURCHASE_SUCCEED "1" and false gives
					// PURCHASE_FAILED "0".
					if (isPurchased) {
						returnValue = PURCHASE_SUCCEED;
					} else {
						returnValue = PURCHASE_FAILED;
					}
				} else {
					exception = CordovaException.getPluginUnknowActionException();
				}
			} catch (BaseException e) {
				// Service failures return at once, keeping the original exception's code and
				// message and the exception itself as the cause.
				exception = new CordovaException(e.getCode(), e.getMessage(), e);
				return new PluginResult(PluginResult.Status.ERROR, CordovaExceptionHandler.handleException(exception));
			} catch (JSONException ex) {
				// A failed argument read or JSON conversion lands here and falls through to the
				// ERROR result below.
				exception = CordovaException.getPluginParamInvalidException(ex);
			}

			if (exception != null) {
				result = new PluginResult(PluginResult.Status.ERROR, CordovaExceptionHandler.handleException(exception));
			} else {
				result = new PluginResult(PluginResult.Status.OK, returnValue);
			}
		}
		return result;
	}

	/**
	 * <p>課金アイテム一覧JSON文字列化.
	 *
	 * @param productList 課金アイテムリスト
	 * @return 文字列
	 * @throws JSONException 文字列化に失敗した場合
	 */
	private String convertProductList2Json(List<Product> productList) throws JSONException {
		JSONArray productListJsonArray = new JSONArray();
		// A null list gives "[]", the same as an empty list.
		if (productList != null) {
			for (Product product : productList) {
				JSONObject productJsonObject = new JSONObject();
				productJsonObject.put("productId", product.getProductId());
				// Only productId, price and title are copied; the description that BillService may
				// fill in is left out.
				productJsonObject.put("price", product.getPrice());
				productJsonObject.put("title", product.getTitle());
				productListJsonArray.put(productJsonObject);
			}
		}
		return productListJsonArray.toString();
	}

	/**
	 * <p>決済一覧JSON文字列化.
	 *
	 * @param paymentList 決済リスト
	 * @return 文字列
	 * @throws JSONException 文字列化に失敗した場合
	 */
	private String convertPaymentList2Json(List<Payment> paymentList) throws JSONException {
		JSONArray paymentListJsonArray = new JSONArray();
		if (paymentList != null) {
			for (Payment payment : paymentList) {
				JSONObject paymentJsonObject = new JSONObject();
				paymentJsonObject.put("productId", payment.getProductId());
				// succeed is the string set from the purchase state when BillService parsed the
				// payment.
				paymentJsonObject.put("succeed", payment.getSucceed());
				paymentListJsonArray.put(paymentJsonObject);
			}
		}
		return paymentListJsonArray.toString();
	}
}
