/*
 * Stand-in for the Google Play app's in-app billing v3 service (a billing service, not rebuilt),
 * host side only. It answers unpaid: its catalogue and its purchases hold only what a test's own
 * call put there, and it pays nothing by itself.
 */
package jp.belsalin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, String> catalogue = new LinkedHashMap<String, String>();
	private final Map<String, String> purchases = new LinkedHashMap<String, String>();
	private int responseCode = 0;

	public PlayBillingStandIn(Context context) {
		this.context = context;
	}

	/** Serves the app's billing Intent with this stand-in, as Google Play does on a device. */
	public void bind(Application application) {
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), this);
	}

	public void addProduct(String productId, String price, String title) throws JSONException {
		catalogue.put(productId, new JSONObject().put("productId", productId).put("price", price).put("title", title).toString());
	}

	/** Makes every call answer this response code (0 is OK, 3 billing unavailable, ...). */
	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	/** The user buys the product on the purchase screen: it is owned from now on, and the screen's result data is returned. */
	public Intent buy(String productId) throws JSONException {
		String purchase = new JSONObject().put("orderId", "order." + (purchases.size() + 1)).put("packageName", context.getPackageName())
				.put("productId", productId).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("purchaseToken", "token." + productId).toString();
		purchases.put(productId, purchase);
		// The result carries no INAPP_DATA_SIGNATURE, which Google Play adds to a purchase result.
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase);
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle response = response(responseCode);
		ArrayList<String> details = new ArrayList<String>();
		for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(productId)) {
				details.add(catalogue.get(productId));
			}
		}
		response.putStringArrayList("DETAILS_LIST", details);
		return response;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle response = response(responseCode == 0 && purchases.containsKey(sku) ? 7 : responseCode);
		if (response.getInt("RESPONSE_CODE") == 0) {
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
			response.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
		}
		return response;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle response = response(responseCode);
		// Only the data list is filled; Google Play also gives item and signature lists, and this
		// ignores the type and continuation token.
		response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(purchases.values()));
		return response;
	}

	private static Bundle response(int responseCode) {
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", responseCode);
		return response;
	}
}
