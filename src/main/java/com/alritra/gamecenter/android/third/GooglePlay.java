/*
 * Runs Google Play in-app billing for one order at a time. thirdSDKPay stores the order's fields
 * and calls startSetup. startSetup checks Play services, picks a public key and SKU list from a
 * preferences cache or from the order, creates an IabHelper and queries inventory. Owned purchases
 * found there are posted to the game server as "redelivery" and consumed before the requested
 * product's purchase flow launches; with none, the flow launches at once, and its result comes
 * back through onActivityResult, which posts a "verify" request and consumes on success. Many
 * failures call queryPayState, which reruns startSetup after a growing delay; init must run first
 * because _act and biLogger come from it.
 */
package com.alritra.gamecenter.android.third;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.texasea.googleplay.trivialdrive.util.IabHelper;
import com.texasea.googleplay.trivialdrive.util.IabResult;
import com.texasea.googleplay.trivialdrive.util.Inventory;
import com.texasea.googleplay.trivialdrive.util.Purchase;
import com.texasea.googleplay.trivialdrive.util.SkuDetails;
import com.alritra.alonesdk.AloneSdk;
import com.alritra.alonesdk.internal.config.Configs;
import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.data.server.ApiHelper;
import com.alritra.alonesdk.internal.exception.PayCancel;
import com.alritra.alonesdk.internal.exception.PayFailed;
import com.alritra.alonesdk.internal.login.AloneLoginStatus;
import com.alritra.alonesdk.internal.pay.PayResult;
import com.alritra.alonesdk.log.BiLogger;
import com.alritra.doudizhu.google.dj.R;
import com.alritra.gamecenter.android.thirdSDK.manager.ThirdSDKManager;
import com.alritra.gamesdk.util.SDKLog;
import com.alritra.gamesdk.util.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GooglePlay {

	/**
	 * Request code handed to launchPurchaseFlow; the host activity passes it back through
	 * onActivityResult to mHelper.handleActivityResult.
	 */
	private static final int RC_REQUEST = 10001;

	/**
	 * onDestroyActivity disposes and nulls it; the setup callback and onActivityResult return
	 * early when it is null.
	 */
	private IabHelper mHelper; // 商店对象，如果销毁需要置为null

	private String base64EncodedPublicKey;
	/**
	 * prodID is the SKU of the pending purchase; an empty string means none, so the inventory and
	 * consume listeners launch a purchase flow only while it is non-empty, and it is cleared on
	 * purchase failure or when the matching purchase is consumed.
	 */
	private String platformOrderId, prodID="", pIdBack; // 商品ID
	private int appId;
	private String clientId;
	private String authorCode;
	private String appInfo;
	private String userId;
	private Subscription subscription;
	/**
	 * Seconds before the next queryPayState retry; thirdSDKPay resets it to 10 and each timer
	 * firing raises it.
	 */
	private int payDelayTime = 10;
	/**
	 * Subscriber captured when the Observable from thirdSDKPay is subscribed; it gets onNext on a
	 * successful purchase and onError on failure or cancel. It is null before any order is
	 * subscribed, which the setup paths check.
	 */
	private Subscriber<? super PayResult> mPaySubscriber;
	private BiLogger biLogger;
	private String mOrderPlatformId;
	private OrderInfo mOrderInfo;
	/**
	 * Last purchase handed to the purchase-finished listener; onActivityResult and notifyServers
	 * compare its SKU with prodID before consuming or clearing prodID.
	 */
	private Purchase purchaseValue;
	private Activity _act = null;

	public void init(Activity act) {
		_act = act;
		biLogger = AloneSdk.getBiLogger();
	}

	// 初始化商店服务
	public void startSetup(final Activity activity,
			String publicKey, String prodID) {
		// 检查google play 服务可用性
		int errorCode = GoogleApiAvailability.getInstance()
				.isGooglePlayServicesAvailable(activity);
		// Without Play services no helper is created, and the pay subscriber, if any, gets a
		// PayFailed.
		if (errorCode != ConnectionResult.SUCCESS) {
			if (mPaySubscriber != null) {
				mPaySubscriber.onError(new PayFailed(mOrderPlatformId,
						"googleiab",
						"Your device does not support Google Play services"));
			}
			SDKLog.i("=========Your device does not support Google Play services========");
			return;
		}

		// 确保每次初始化之前是干净的销毁
		onDestroyActivity();
		// Cached values win when both key and SKU list are stored. Example: cache ("K", "a,b")
		// with arguments ("P", "c") gives skusStr "a,b" and key "K"; an empty cache with prodID
		// "c" gives skusStr "c" and key "P"; null or empty arguments keep the previous field
		// values, which is what queryPayState retries rely on.
		Pair<String, String> pair = getCache();
		if (!TextUtils.isEmpty(pair.first) && !TextUtils.isEmpty(pair.second)) {
			this.skusStr = pair.second;
			this.base64EncodedPublicKey = pair.first;
		} else {
			if (!TextUtils.isEmpty(prodID)) {
				this.skusStr = prodID;
				if (!TextUtils.isEmpty(publicKey)) {
					this.base64EncodedPublicKey = publicKey;
				}
			}
		}
		// Logs the publicKey argument, which can differ from the key the helper receives on the
		// next line.
		SDKLog.i("--base64EncodedPublicKey:--" + publicKey);
		mHelper = new IabHelper(activity, this.base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);

		// Setup finishes asynchronously; inside the listener, prodID means the method parameter,
		// not the field.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					biLogger.reportJson("113");
					if (mPaySubscriber != null) {
						mPaySubscriber
								.onError(new PayFailed(
										mOrderPlatformId,
										"googleiab",
										"**** TrivialDrive Error: Problem setting up in-app billing:"
												+ result));
					}
					SDKLog.i("**** TrivialDrive Error: Problem setting up in-app billing: "
							+ result);
					return;
				}
				// Returns if the helper was disposed between starting setup and this callback.
				if (mHelper == null)
					return;

				try {
					if (!TextUtils.isEmpty(prodID)) {
						biLogger.reportJson("111", prodID);
					}
					SDKLog.i("-----startSetup----");
					// The comma-separated list is split, so "a,b" becomes [a, b]; passing true
					// asks for SKU details, which getSkuDetail reads later to get prices.
					skusList = new ArrayList<>(Arrays.asList(skusStr.split(",")));
					mHelper.queryInventoryAsync(true, skusList, null,
							mGotInventoryListener);

				} catch (IabHelper.IabAsyncInProgressException e) {
					SDKLog.i("**** TrivialDrive Error: Error querying inventory. Another async operation in progress.");
				}
			}
		});
	}

	private ArrayList<String> skusList;

	private int count = 0;
	private int purchaseSize = 0;
	private String skusStr = "";
	// 查询完毕或者断网的监听
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// A failed query, such as one made while offline, schedules a retry instead of
			// reporting to the subscriber.
			if (result.isFailure()) {
				SDKLog.i("**** TrivialDrive Error: Failed to query inventory: "
						+ result);
				queryPayState();
				return;
			}
			SDKLog.i("inventory.getAllPurchases()："+inventory.getAllPurchases());

			if (!"".equals(prodID)){
				pIdBack = prodID;
			}

			List<Purchase> allPurchases = inventory.getAllPurchases();
			pIdBack = "";
			// 如果没数据要查询就停止
			if (allPurchases.size() == 0) {
				// No owned purchases means nothing is left to redeliver, so any pending retry
				// timer is cancelled.
				if(subscription!=null) {
					SDKLog.i("-------stopped-------");
					subscription.unsubscribe();
					subscription = null;
				}
			}
			// Owned purchases are settled first; the consume listeners then launch the pending
			// purchase. platformOrderId is sent as the developer payload, which later identifies
			// the order in redelivery and in the success-dialog check.
			if (allPurchases.size() > 0)
                notifyServers(allPurchases);
            else
                if(!"".equals(prodID)){
					try {
						mHelper.launchPurchaseFlow(_act, prodID, RC_REQUEST,
								mPurchaseFinishedListener, platformOrderId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		}
	};

	/**
	 * 消耗完成的监听
	 */
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Launches the pending purchase before looking at the consume result, so a failed consume
		// still starts the new purchase and also schedules a retry.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			SDKLog.i("**** onConsumeFinished");
			if (!"".equals(prodID)){
				try {
					mHelper.launchPurchaseFlow(_act, prodID, RC_REQUEST,
							mPurchaseFinishedListener, platformOrderId);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}

			if (result.isSuccess()) {
				SDKLog.i("----diamondId:----" + purchase.getSku());
				biLogger.reportJson("121",purchase.getDeveloperPayload());
			} else {
				queryPayState();
				SDKLog.i("**** TrivialDrive Error: Error while consuming: "
						+ result);
				biLogger.reportJson("122",purchase.getDeveloperPayload());
			}
		}
	};

	/**
	 * 批量消耗完成的监听
	 */
	private IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

		// results is read by the same index as purchases, one result per purchase; the purchase
		// flow launches after the whole batch is logged.
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {
			boolean isFailed = false;
			for (int i = 0; i < purchases.size(); i++) {
				if (results.get(i).isSuccess()) {
					try {
						biLogger.reportJson("121", purchases.get(i).getDeveloperPayload());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					SDKLog.i("**** TrivialDrive Error: Error while consuming: "
							+ results.get(i));
					try {
						biLogger.reportJson("122", purchases.get(i).getDeveloperPayload());
					} catch (Exception e) {
						e.printStackTrace();
					}
					isFailed = true;
				}
			}
			if (!"".equals(prodID)){
				try {
					mHelper.launchPurchaseFlow(_act, prodID, RC_REQUEST,
							mPurchaseFinishedListener, platformOrderId);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
			// One failed consume in the batch is enough to schedule a retry.
			if(isFailed){
				queryPayState();
			}
		}
	};

	/**
	 * 发起购买监听
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Assumes thirdSDKPay has set mPaySubscriber and mOrderInfo. On success the subscriber
		// gets its result here, but the purchase is consumed only after the server confirms it in
		// onActivityResult.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			purchaseValue = purchase;
			if (result.isFailure()) { // 通知cp失败了
				// Clearing prodID stops later inventory or consume callbacks from relaunching the
				// failed purchase.
				prodID = "";
				// -1005: 用户取消
				if(result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
					biLogger.reportJson("116", platformOrderId);
					mPaySubscriber.onError(new PayCancel(mOrderPlatformId,
							mOrderInfo.chargeType,
							"TrivialDrive Error: Error purchasing:"
									+ result));
				} else {
					biLogger.reportJson("115", platformOrderId);
					mPaySubscriber.onError(new PayFailed(mOrderPlatformId,
							mOrderInfo.chargeType,
							"TrivialDrive Error: Error purchasing:"
									+ result));
				}
				SDKLog.i("**** TrivialDrive Error: Error purchasing: " + result);
				return;
			} else { // 通知cp完成，然后消耗
				mPaySubscriber.onNext(PayResult.fromOrdeInfo(mOrderInfo));
				biLogger.reportJson("114",platformOrderId);
				SDKLog.i("**** TrivialDrive success purchasing: " + result);
			}
		}
	};

	/**
	 * 销毁
	 */
	public void onDestroy() {

	}

	/**
	 * Disposal can throw while another async helper operation runs; the field is nulled either
	 * way.
	 */
	private void onDestroyActivity() {
		if (mHelper != null)
			try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		mHelper = null;
	}

	private int payCount;
	/**
	 * 计时器
	 *
	 */
	private void queryPayState() {
		SDKLog.i("--payDelayTime--" + payDelayTime);
		if (subscription != null) {
			subscription.unsubscribe();
			subscription = null;
		}

		subscription = Observable.timer(payDelayTime, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnNext(new Action1<Long>() {
					@Override
					public void call(Long aLong) {
						payCount++;
						switch (payCount) {
							case 1:
								payDelayTime = 30;
								break;
							case 2:
								payDelayTime = 60;
								break;

							default:
								payDelayTime = 5 * 60;
								break;
						}
					}
				})
				.subscribe(new Action1<Long>() {

					@Override
					public void call(Long aLong) {
						try {
							startSetup(_act, null, null);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 接受返回值
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		SDKLog.i("-----onActivityResult------");
		if (mHelper == null)
			return;

		// A non-empty Bundle is taken as a finished purchase interaction carrying purchaseData and
		// dataSignature.
		Bundle result = mHelper.handleActivityResult(requestCode, resultCode,
				data);

		// 交互成功
		if (result != null && result.size() > 0) {
			try {
				String purchaseData = result.getString("purchaseData");
				String dataSignature = result.getString("dataSignature");
				String skuPrice = "";
				String skuPriceCode = "";
				try {
					// Price and currency come from the SKU details loaded by the inventory query;
					// they stay empty strings if details are missing or the lookup throws.
					if(!TextUtils.isEmpty(prodID)) {
						SkuDetails skuDetails = mHelper.getSkuDetail(prodID);
						if(skuDetails!=null) {
							skuPrice = skuDetails.getPrice();
							skuPriceCode = skuDetails.getPriceCurrencyCode();

							SDKLog.i("---skuDetails----" + skuDetails.toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Without purchaseData nothing is sent to the server.
				if (!TextUtils.isEmpty(purchaseData)) {
					Bundle params = new Bundle();
					params.putString("resultJson", result.toString());
					params.putString("platformOrderId", platformOrderId);
					params.putString("appId", appId + "");
					params.putString("authorCode", authorCode);
					params.putString("appInfo", appInfo);
					params.putString("clientId", clientId);
					params.putString("userId", userId + "");
					params.putString("action", "verify");
					params.putString("isNew", "1");
					params.putString("purchaseData", purchaseData);
					params.putString("dataSignature", dataSignature);
					params.putString("skuPrice", skuPrice);
					params.putString("skuPriceCode", skuPriceCode);
					String url = Configs.pkg().getServer() + "v1/pay/googleiab/callback";
					// Only an IOException schedules a retry; malformed-URL and file-not-found
					// errors are ignored.
					Util.sendMsg(url, params, true, new Util.RequestListener() {
						@Override
						public void onMalformedURLException(
								MalformedURLException e) {
						}

						@Override
						public void onIOException(IOException e) {
							biLogger.reportJson("118", platformOrderId);
							queryPayState();
						}

						@Override
						public void onFileNotFoundException(
								FileNotFoundException e) {
						}

						@Override
						public void onComplete(String url, String response) {
							try {
								biLogger.reportJson("117", platformOrderId);
								JSONObject jobj = new JSONObject(response);
								// Consumes only when the server reports "success" and the
								// purchased SKU matches the pending prodID; clearing prodID first
								// stops the consume listener from relaunching the purchase flow.
								if ("success".equals(jobj.get("state"))) {
									try {
										if (purchaseValue.getSku().equals(
												prodID)) {
											prodID = "";
											mHelper.consumeAsync(
													purchaseValue,
													mConsumeFinishedListener);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (JSONException e) {
								// An unparsable response is treated like a network failure: log
								// event and retry.
								e.printStackTrace();
								queryPayState();
								biLogger.reportJson("118", platformOrderId);
							}
						}
					}, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Resets the retry schedule for each new order. Observable.create is lazy, so the fields are
	 * filled and setup starts only when a caller subscribes, and each subscription overwrites the
	 * shared order state.
	 */
	public Observable<PayResult> thirdSDKPay(final OrderInfo orderInfo) {
		payCount = 0;
		payDelayTime = 10;
		return Observable.create(new Observable.OnSubscribe<PayResult>() {

			@Override
			public void call(final Subscriber<? super PayResult> subscriber) {
				SDKLog.i("thirdSDKPay start");
				mPaySubscriber = subscriber;
				mOrderInfo = orderInfo;
				try {
					// A missing chargeData key throws JSONException, which is printed, so the
					// subscriber then gets no event.
					JSONObject chargeData = orderInfo.chargeData;
					base64EncodedPublicKey = chargeData
							.getString("publicKey");
					platformOrderId = chargeData
							.getString("platformOrderId");
					prodID = chargeData.getString("orderGoogleIABCode");
					appId = orderInfo.appId;
					authorCode = AloneLoginStatus.get().getAuthCode();
					appInfo = orderInfo.appInfo;
					clientId = orderInfo.clientId;
					userId = orderInfo.uid + "";
					mOrderPlatformId = platformOrderId;
					biLogger.reportJson("110", platformOrderId);
					startSetup(_act, base64EncodedPublicKey, prodID); // 初始化加载
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 通知服务器
	 * @param purchases
	 */
	private void notifyServers(final List<Purchase> purchases) {

		// Each purchase becomes a pair of a server request Observable and the purchase, and each
		// request is subscribed on its own. purchaseSize picks the consume path: one purchase uses
		// the single consume, and with several, every response starts a batch consume of the whole
		// list.
		SDKLog.i("---notifyServers-----");
		userId = AloneLoginStatus.get().getUid();
		count = 0;
		purchaseSize = purchases.size();

		Observable.from(purchases)
				.map(new Func1<Purchase, Pair<Observable<JSONObject>, Purchase>>() {
					@Override
					public Pair<Observable<JSONObject>, Purchase> call(
							Purchase purchase) {

						String skuPrice = "";
						String skuPriceCode = "";
						try {
							SkuDetails skuDetails = mHelper.getSkuDetail(purchase.getSku());
							if(skuDetails!=null) {
								skuPrice = skuDetails.getPrice();
								skuPriceCode = skuDetails.getPriceCurrencyCode();
								SDKLog.i("---skuDetails----" + skuDetails.toString());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						Map<String, String> params = new HashMap<>();
						// The developer payload holds the platformOrderId given when that purchase
						// was launched.
						params.put("platformOrderId",
								purchase.getDeveloperPayload());
						params.put("appId", Configs.pkg().getAppId());
						params.put("authorCode", AloneLoginStatus.get()
								.getAuthCode());
						params.put("appInfo", Configs.pkg().getAppId());
						params.put("clientId", Configs.pkg().getClientId());
						params.put("userId", userId);
						params.put("action", "redelivery");
						params.put("purchaseData", purchase.toStringAll());
						params.put("dataSignature", purchase.getSignature());
						params.put("skuPrice", skuPrice);
						params.put("skuPriceCode", skuPriceCode);
						params.put("isNew", "1");
						String url = Configs.pkg().getServer() + "v1/pay/googleiab/callback";
						Observable<JSONObject> json = ApiHelper.get()
								.getJSON(url, params, true);
						return new Pair<>(json, purchase);
					}
				}).subscribe(new Action1<Pair<Observable<JSONObject>, Purchase>>() {

					@Override
					public void call(
							final Pair<Observable<JSONObject>, Purchase> pair) {
						Observable<JSONObject> json = pair.first;
						final Purchase purchase = pair.second;

						try {
							json.subscribeOn(Schedulers.io())
									.observeOn(AndroidSchedulers.mainThread())
									.doOnError(new Action1<Throwable>() {

										@Override
										public void call(Throwable throwable) {
											throwable.printStackTrace();
											try {
												if (purchaseValue != null
														&& purchaseValue.getSku().equals(prodID)) {
													prodID = "";
												}
												biLogger.reportJson("120", purchase.getDeveloperPayload());
												if (purchaseSize == 1) {
													mHelper.consumeAsync(
															purchase,
															mConsumeFinishedListener);
												} else {
													mHelper.consumeAsync(
															purchases,
															mConsumeMultiFinishedListener);
												}
												queryPayState();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}).subscribe(new Action1<JSONObject>() {
										@Override
										public void call(JSONObject jsonObj) {
											count++;
											try {
												SDKLog.i(jsonObj.toString());
												// optString gives an empty string for a missing
												// state, which counts as failure.
												if ("success".equals(jsonObj
														.optString("state"))) {
													try {
														SDKLog.i("---getDeveloperPayload--"
																+ purchase
																.getDeveloperPayload());
														SDKLog.i("--count="
																+ count
																+ "purchaseSize="
																+ purchaseSize);
														biLogger.reportJson("119", purchase.getDeveloperPayload());
													} catch (Exception e) {
														e.printStackTrace();
													}
												} else {
													// The failure dialog appears only when the
													// unconfirmed purchase belongs to the current order.
													if (purchase
															.getDeveloperPayload()
															.equals(platformOrderId)) {
														new AlertDialog.Builder(
																_act)
																.setTitle(
																		"Payment failed")
																.setMessage(
																		"Connecting error , Please contact with our customer service.")
																.setPositiveButton(
																		"YES",
																		null)
																.show();
													}
												}
												// The pending SKU is cleared if it was just
												// purchased, so consuming does not start a second
												// purchase flow for it.
												if (purchaseValue != null
														&& purchaseValue.getSku().equals(prodID)) {
													prodID = "";
												}
												if (purchaseSize == 1) {
													mHelper.consumeAsync(
															purchase,
															mConsumeFinishedListener);
												} else {
													mHelper.consumeAsync(
															purchases,
															mConsumeMultiFinishedListener);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	public String getPackage() {
		// Reads the package name from app resources, so init must have set _act.
		return _act.getString(R.string.pkgName);
	}

	/**
	 * Stores the list and key that getCache reads; apply writes them to storage asynchronously.
	 */
	private void saveCache(String publicKey, String prodId) {
		_act.getSharedPreferences("googleplay_cache", Context.MODE_PRIVATE).edit()
				.putString("googleplay_sku", prodId)
				.putString("googleplay_key", publicKey)
				.apply();

	}

	/**
	 * Returns (public key, SKU list), with empty strings for keys never saved, which startSetup
	 * treats as no cache.
	 */
	private Pair<String, String> getCache() {
		SharedPreferences sp = _act.getSharedPreferences("googleplay_cache", Context.MODE_PRIVATE);
		String publicKey = sp.getString("googleplay_key", "");
		String prodId = sp.getString("googleplay_sku", "");
		SDKLog.i("getCache:" + publicKey + ":" + prodId);
		return new Pair<>(publicKey, prodId);

	}

	/**
	 * Fetches the billing points for this app. On result code "0" it caches them and restarts
	 * setup with empty arguments, so startSetup uses the cache. Example: a result with
	 * billing_point "a,b" caches "a,b", and the restarted inventory query covers SKUs a and b.
	 */
	public void saveGoogleSkus() {
		userId = AloneLoginStatus.get().getUid();
		Bundle params = new Bundle();
		params.putString("appId", ThirdSDKManager.getString(R.string.ty_appId));
		params.putString("clientId", ThirdSDKManager.getString(R.string.ty_clientId));
		Util.getGoogleplaySkus(Configs.pkg().getServer() + "open/v6/user/getItemBillingPoint", params, true,
		new Util.RequestListener() {
			@Override
			public void onMalformedURLException(MalformedURLException e) {

			}

			@Override
			public void onIOException(IOException e) {

			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {

			}

			@Override
			public void onComplete(String url, String response) {
				try {
					JSONObject jobj = new JSONObject(response);
					JSONObject resultObj = jobj.optJSONObject("result");
					if ("0".equals(resultObj.optString("code"))) {
						try {
							String skus = resultObj.optString("billing_point");
							String publicKey = resultObj.optString("public_key");
							saveCache(publicKey, skus);
							startSetup(_act, "", "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
