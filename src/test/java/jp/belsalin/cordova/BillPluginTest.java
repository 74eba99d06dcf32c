/*
 * Drives the Bill plugin against the test's billing service `play`, whose catalogue is filled
 * before each test. A purchase runs on a second thread because the plugin blocks until the
 * activity receives the purchase screen's result, which the test then delivers through
 * Robolectric. The checks cover the saved payment and its survival in preferences, the AppDriver
 * and analytics log lines, restore, and the error code for each job and each store response.
 */
package jp.belsalin.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Constructor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import jp.belsalin.AppTestSupport;
import jp.belsalin.activity.ActivityRequestCode;
import jp.belsalin.cordova.bill.repository.PaymentRepository;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class BillPluginTest extends AppTestSupport {
	private static final String TICKET = "jp.belsalin_ougai_ticket";
	private static final String DRAMA = "jp.belsalin_ougai_drama01";

	@Before
	public void fillCatalogue() throws Exception {
		play.addProduct(TICKET, "¥700", "ticket");
		play.addProduct(DRAMA, "¥99", "drama 1");
	}

	@Test
	public void productListsHoldTheAskedIdsThatTheStoreHas() throws Exception {
		// Each list asks the store only for its own ids, so the drama product in the catalogue
		// does not appear among the tickets.
		JSONArray tickets = new JSONArray(call("Bill", "receiveTicketProductList"));
		assertEquals(1, tickets.length());
		assertEquals(TICKET, tickets.getJSONObject(0).getString("productId"));
		assertEquals("¥700", tickets.getJSONObject(0).getString("price"));
		assertEquals("ticket", tickets.getJSONObject(0).getString("title"));
		JSONArray dramas = new JSONArray(call("Bill", "receiveDramaProductList"));
		assertEquals(1, dramas.length());
		assertEquals(DRAMA, dramas.getJSONObject(0).getString("productId"));
	}

	@Test
	public void purchaseSavesThePaymentAndAnswersOne() throws Exception {
		FutureTask<String> purchase = purchaseOffTheUiThread(TICKET);
		// Delivers the purchase screen's OK result carrying the store's purchase data, which
		// unblocks the waiting purchase call.
		shadowOf(activity).callOnActivityResult(ActivityRequestCode.PURCHASE_REQUEST_CODE, Activity.RESULT_OK, play.buy(TICKET));

		assertEquals("1", purchase.get(5, TimeUnit.SECONDS));
		assertEquals("1", call("Bill", "isPurchased", TICKET));
		// The store numbers orders by its purchase count, so the first purchase in a test is
		// "order.1".
		assertTrue(ShadowLog.getLogsForTag("AppDriver").stream().anyMatch(log -> log.msg.contains("paymentComplete order.1 " + TICKET)));
		assertTrue(ShadowLog.getLogsForTag("GAV2").stream().anyMatch(log -> log.msg.contains("item/purchase/" + TICKET)));
		// After a restart the store is loaded again from the preferences.
		Constructor<PaymentRepository> restart = PaymentRepository.class.getDeclaredConstructor();
		restart.setAccessible(true);
		assertEquals("1", restart.newInstance().loadPayment(TICKET).getSucceed());
	}

	@Test
	public void purchaseErrors() throws Exception {
		FutureTask<String> cancelled = purchaseOffTheUiThread(TICKET);
		// A cancelled screen returns no data; the failure comes back through the future as a
		// result string, not through errorCode.
		shadowOf(activity).callOnActivityResult(ActivityRequestCode.PURCHASE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
		assertTrue(cancelled.get(5, TimeUnit.SECONDS).contains("202101"));
		assertEquals("0", call("Bill", "isPurchased", TICKET));

		// Owning the product beforehand makes the store refuse the buy intent with response 7, and
		// the plugin maps that to 202106.
		play.buy(DRAMA);
		assertEquals(202106, errorCode("Bill", "purchase", DRAMA));
		// No product id at all gives 204001, the code the other plugin tests also expect for too
		// few arguments.
		assertEquals(204001, errorCode("Bill", "purchase"));
	}

	/** The pages' bridge calls plugins off the UI thread; purchase waits there for the purchase screen. */
	private FutureTask<String> purchaseOffTheUiThread(String productId) throws Exception {
		FutureTask<String> purchase = new FutureTask<String>(() -> call("Bill", "purchase", productId));
		new Thread(purchase).start();
		// Polls every 10 ms, failing after 5 seconds, until the plugin has launched the purchase
		// screen, so the result is sent only once the plugin is waiting for it.
		for (long end = System.currentTimeMillis() + 5000; shadowOf(activity).getLastIntentSenderRequest() == null;) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		assertEquals(ActivityRequestCode.PURCHASE_REQUEST_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		return purchase;
	}

	@Test
	public void restoreReplacesTheSavedPaymentsWithTheOwnedOnes() throws Exception {
		// Buying directly at the store does not touch the app's saved payments, so isPurchased
		// still says "0" until restore reads the owned purchases.
		play.buy(DRAMA);
		assertEquals("0", call("Bill", "isPurchased", DRAMA));

		JSONArray restored = new JSONArray(call("Bill", "restore"));
		assertEquals(1, restored.length());
		assertEquals(DRAMA, restored.getJSONObject(0).getString("productId"));
		assertEquals("1", restored.getJSONObject(0).getString("succeed"));
		assertEquals("1", call("Bill", "isPurchased", DRAMA));
	}

	@Test
	public void unavailableBillingGivesEachJobItsCode() throws Exception {
		// The store then answers every call with response 3; the expected codes differ by job and
		// change again under response 6.
		play.setResponseCode(3);
		assertEquals(202002, errorCode("Bill", "receiveTicketProductList"));
		assertEquals(202202, errorCode("Bill", "restore"));
		assertEquals(202102, errorCode("Bill", "purchase", TICKET));
		play.setResponseCode(6);
		assertEquals(202003, errorCode("Bill", "receiveDramaProductList"));
		assertEquals(202203, errorCode("Bill", "restore"));
	}
}
