/*
 * Robolectric tests that drive GooglePlay's payment flow against a local GameServer and the static
 * IabHelper maps. setUp runs IO-scheduler work inline and puts the computation scheduler on a
 * virtual clock. It installs the Play services package and initialises AloneSdk before GooglePlay.
 * Each test feeds Play's results through onActivityResult, then checks the forms the server
 * received, which purchases are still owned and which purchase screens were started. tearDown
 * stops the server and resets the RxJava hooks, so the next setUp can bind the same port.
 */
package com.alritra.gamecenter.android.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alritra.alonesdk.AloneSdk;
import com.alritra.alonesdk.internal.config.Configs;
import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.exception.PayCancel;
import com.alritra.alonesdk.internal.exception.PayFailed;
import com.alritra.alonesdk.internal.login.AloneLoginStatus;
import com.alritra.alonesdk.internal.pay.PayResult;
import com.alritra.gameserver.GameServer;
import com.texasea.googleplay.trivialdrive.util.IabHelper;
import com.texasea.googleplay.trivialdrive.util.Purchase;
import com.texasea.googleplay.trivialdrive.util.SkuDetails;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import rx.observers.TestSubscriber;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {

	/**
	 * Time on this scheduler moves only through advanceTimeBy, so the ten-second retry test runs
	 * without real waiting.
	 */
	private final TestScheduler clock = new TestScheduler();
	private Activity activity;
	private GameServer server;
	private GooglePlay googlePlay;

	@Before
	public void setUp() throws Exception {
		// Work on the IO scheduler runs on the test thread, so HTTP calls made there finish before
		// the next statement.
		RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
		RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
		// Both maps are static and outlive every helper and test, so each test starts with no
		// owned purchases and no product details.
		IabHelper.OWNED.clear();
		IabHelper.PRODUCTS.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// GoogleApiAvailability reports SUCCESS only while this package is installed, and one test
		// removes it to get PayFailed.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(activity.getPackageManager()).installPackage(playServices);
		// as the README's example sets the SDK up
		AloneSdk.init(activity);
		// The uid matches the uid that order() puts on every OrderInfo.
		AloneLoginStatus.get().set("u1", "auth1");
		googlePlay = new GooglePlay();
		googlePlay.init(activity);
		// The server takes the port of the configured SDK address, so requests built from
		// Configs.getServer() reach it.
		server = new GameServer(URI.create(Configs.pkg().getServer()).getPort());
	}

	@After
	public void tearDown() {
		// Frees the port so the next test's server can bind it.
		server.stop();
		RxJavaHooks.reset();
	}

	@Test
	public void payGivesTheOrderItsResultAndConsumesThePurchaseTheServerVerified() throws Exception {
		// The callback endpoint answers success only for orders passed to markPaid.
		server.markPaid("o1");
		OrderInfo order = order("o1", "sku1");
		TestSubscriber<PayResult> payer = new TestSubscriber<>();
		googlePlay.thirdSDKPay(order).subscribe(payer);
		assertPurchaseScreen("sku1", "o1");

		// IabHelper.handleActivityResult returns null unless 10001 equals the request code the
		// purchase screen was started with; this OK result adds sku1 to OWNED.
		googlePlay.onActivityResult(10001, Activity.RESULT_OK, playOk("sku1", "o1"));
		assertSame(order, payer.getOnNextEvents().get(0).orderInfo);
		assertEquals("verify", server.received.get(0).get("action"));
		// Empty OWNED means the verified purchase was consumed.
		assertTrue(IabHelper.OWNED.isEmpty());
	}

	@Test
	public void payErrorsReachTheSubscriberAndAnUnpaidPurchaseStaysOwned() throws Exception {
		TestSubscriber<PayResult> cancelled = new TestSubscriber<>();
		googlePlay.thirdSDKPay(order("o1", "sku1")).subscribe(cancelled);
		// A cancelled result with null data becomes IABHELPER_USER_CANCELLED in IabHelper.
		googlePlay.onActivityResult(10001, Activity.RESULT_CANCELED, null);
		cancelled.assertError(PayCancel.class);

		googlePlay.thirdSDKPay(order("o2", "sku2")).subscribe(new TestSubscriber<>());
		// o2 was never passed to markPaid, so the callback answers fail, and the test expects sku2
		// to stay owned.
		googlePlay.onActivityResult(10001, Activity.RESULT_OK, playOk("sku2", "o2"));
		assertEquals("o2", server.received.get(0).get("platformOrderId"));
		assertTrue(IabHelper.OWNED.containsKey("sku2"));

		shadowOf(activity.getPackageManager()).removePackage("com.google.android.gms");
		TestSubscriber<PayResult> noPlayServices = new TestSubscriber<>();
		googlePlay.thirdSDKPay(order("o3", "sku3")).subscribe(noPlayServices);
		noPlayServices.assertError(PayFailed.class);
	}

	@Test
	public void setupRedeliversAnOwnedPurchaseThenStartsThePendingOrder() throws Exception {
		server.markPaid("old1");
		// Simulates an earlier purchase that was never consumed; the test expects it to be
		// redelivered before the new order's screen opens.
		own("sku1", "old1");
		googlePlay.thirdSDKPay(order("o2", "sku2")).subscribe(new TestSubscriber<>());
		idle();
		Map<String, String> call = server.received.get(0);
		assertEquals("redelivery", call.get("action"));
		assertEquals("old1", call.get("platformOrderId"));
		assertTrue(IabHelper.OWNED.isEmpty());
		assertPurchaseScreen("sku2", "o2");
	}

	@Test
	public void setupRedeliversTwoOwnedPurchasesAsAListThenStartsThePendingOrder() throws Exception {
		server.markPaid("old1");
		server.markPaid("old2");
		own("sku1", "old1");
		own("sku2", "old2");
		googlePlay.thirdSDKPay(order("o3", "sku3")).subscribe(new TestSubscriber<>());
		idle();
		// One server call for each owned purchase, two in all, and both are consumed afterwards.
		assertEquals(2, server.received.size());
		assertTrue(IabHelper.OWNED.isEmpty());
		assertPurchaseScreen("sku3", "o3");
	}

	@Test
	public void anUnpaidRedeliveryShowsPaymentFailedOnlyForTheCurrentOrder() throws Exception {
		// old1 belongs to another order and is unpaid; no dialog is expected for it.
		own("sku1", "old1");
		googlePlay.thirdSDKPay(order("o2", "sku2")).subscribe(new TestSubscriber<>());
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The owned purchase's payload equals the current order o3, so the unpaid answer now shows
		// the failure dialog.
		own("sku3", "o3");
		googlePlay.thirdSDKPay(order("o3", "sku3")).subscribe(new TestSubscriber<>());
		idle();
		assertEquals("Payment failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void saveGoogleSkusCachesOnlyAnAnswerWithCodeZeroForTheNextSetup() throws Exception {
		SharedPreferences cache = activity.getSharedPreferences("googleplay_cache", Context.MODE_PRIVATE);
		// With no addApp the server answers code 1 and "unknown app", so one call is received and
		// nothing is cached.
		googlePlay.saveGoogleSkus();
		assertEquals(1, server.received.size());
		assertFalse(cache.contains("googleplay_sku"));

		IabHelper.PRODUCTS.put("sku2", new SkuDetails("{\"price\":\"$0.99\",\"price_currency_code\":\"USD\"}"));
		own("sku2", "old1");
		// The app key "1001/2001" matches the appId and clientId that the order request sends, and
		// the answer carries code 0, the SKUs and the key.
		server.addApp("1001", "2001", "sku1,sku2", "KEY");
		googlePlay.saveGoogleSkus();
		idle();
		assertEquals("sku1,sku2", cache.getString("googleplay_sku", null));
		assertEquals("KEY", cache.getString("googleplay_key", null));
		// the setup that follows queried the cached SKUs' details
		assertEquals("$0.99", server.received.get(2).get("skuPrice"));
	}

	@Test
	public void getPackageGivesTheAppsPackageName() {
		assertEquals("com.alritra.doudizhu.google.dj", googlePlay.getPackage());
	}

	@Test
	public void aFailedVerifyRunsSetupAgainAfterTenSeconds() throws Exception {
		googlePlay.thirdSDKPay(order("o1", "sku1")).subscribe(new TestSubscriber<>());
		// Stopping the server makes the verify request fail with a connection error.
		server.stop();
		googlePlay.onActivityResult(10001, Activity.RESULT_OK, playOk("sku1", "o1"));
		// A new server on the same port with o1 paid, so the retry can succeed.
		server = new GameServer(URI.create(Configs.pkg().getServer()).getPort());
		server.markPaid("o1");

		// Nine seconds is one short of the retry delay, so no request may reach the server yet.
		clock.advanceTimeBy(9, TimeUnit.SECONDS);
		idle();
		assertTrue(server.received.isEmpty());
		// The tenth second fires the retry; setup finds sku1 still owned, redelivers it and
		// consumes it.
		clock.advanceTimeBy(1, TimeUnit.SECONDS);
		idle();
		assertEquals("redelivery", server.received.get(0).get("action"));
		assertTrue(IabHelper.OWNED.isEmpty());
	}

	/**
	 * Builds a googleiab order whose chargeData carries the key, the order id used as payload and
	 * the SKU.
	 */
	private static OrderInfo order(String platformOrderId, String sku) throws Exception {
		OrderInfo order = new OrderInfo();
		order.chargeData = new JSONObject().put("publicKey", "KEY")
				.put("platformOrderId", platformOrderId).put("orderGoogleIABCode", sku);
		order.chargeType = "googleiab";
		order.appId = 1001;
		order.appInfo = "1001";
		order.clientId = "2001";
		order.uid = "u1";
		return order;
	}

	/**
	 * Example: ("sku1", "o1") gives {"productId":"sku1","developerPayload":"o1"}, the two fields
	 * Purchase reads.
	 */
	private static String purchaseData(String sku, String platformOrderId) throws Exception {
		return new JSONObject().put("productId", sku).put("developerPayload", platformOrderId).toString();
	}

	/** Google Play's result for a purchase that went through. */
	private static Intent playOk(String sku, String platformOrderId) throws Exception {
		// IabHelper treats RESULT_OK together with RESPONSE_CODE 0 as a completed purchase.
		return new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", purchaseData(sku, platformOrderId))
				.putExtra("INAPP_DATA_SIGNATURE", "signature");
	}

	/**
	 * Puts the purchase straight into the account's owned map, as if it had been bought before and
	 * never consumed.
	 */
	private static void own(String sku, String platformOrderId) throws Exception {
		IabHelper.OWNED.put(sku, new Purchase(purchaseData(sku, platformOrderId), "signature"));
	}

	private void assertPurchaseScreen(String sku, String platformOrderId) {
		// Takes the next recorded start-for-result, so consecutive calls check purchase screens in
		// the order they were started.
		Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(sku, screen.getStringExtra("productId"));
		assertEquals(platformOrderId, screen.getStringExtra("developerPayload"));
	}

	private static void idle() {
		// Runs everything queued on the main looper, so work posted there completes before the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
