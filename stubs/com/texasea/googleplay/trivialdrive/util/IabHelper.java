/*
 * Stand-in for Google Play in-app billing (the app's IabHelper over Play's billing service), which
 * can't be had here. It keeps the Play account's owned purchases and the products' details, and buys
 * nothing itself: a purchase is owned only once Play's OK result reaches handleActivityResult.
 * Answers come at once, on the caller's thread.
 */
package com.texasea.googleplay.trivialdrive.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/** The Play account's owned purchases, by SKU: they outlive each helper. */
	public static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
	/** The details of the app's products as Play lists them, by SKU. */
	public static final Map<String, SkuDetails> PRODUCTS = new HashMap<>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	private final Map<String, SkuDetails> skuDetails = new HashMap<>();
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** The stand-in logs nothing. */
	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void dispose() throws IabAsyncInProgressException {
		purchaseListener = null;
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
			List<String> moreSubsSkus, QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		if (querySkuDetails && moreItemSkus != null) {
			for (String sku : moreItemSkus) {
				if (PRODUCTS.containsKey(sku)) {
					skuDetails.put(sku, PRODUCTS.get(sku));
				}
			}
		}
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."),
				new Inventory(new ArrayList<>(OWNED.values())));
	}

	public SkuDetails getSkuDetail(String sku) {
		return skuDetails.get(sku);
	}

	/** Starts Play's purchase screen for the SKU, with extraData as the developer payload. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException {
		if (purchaseListener != null) {
			throw new IabAsyncInProgressException("A purchase of this helper is in progress.");
		}
		this.requestCode = requestCode;
		purchaseListener = listener;
		act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
				.putExtra("productId", sku).putExtra("developerPayload", extraData), requestCode);
	}

	/**
	 * Reads the purchase screen's result as Play returns it. Gives null for another request code,
	 * else a Bundle that holds purchaseData and dataSignature when the purchase went through.
	 */
	public Bundle handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode || purchaseListener == null) {
			return null;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		Bundle bundle = new Bundle();
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra("RESPONSE_CODE", 0);
		if (resultCode == Activity.RESULT_OK && response == 0) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			Purchase purchase;
			try {
				purchase = new Purchase(purchaseData, dataSignature);
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
						"Failed to parse purchase data."), null);
				return bundle;
			}
			OWNED.put(purchase.getSku(), purchase);
			bundle.putString("purchaseData", purchaseData);
			bundle.putString("dataSignature", dataSignature);
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(response != 0 ? response
					: IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Problem purchasing item."), null);
		}
		return bundle;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, consume(purchase));
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		List<IabResult> results = new ArrayList<>();
		for (Purchase purchase : purchases) {
			results.add(consume(purchase));
		}
		listener.onConsumeMultiFinished(purchases, results);
	}

	private static IabResult consume(Purchase purchase) {
		if (OWNED.remove(purchase.getSku(), purchase)) {
			return new IabResult(0, "Successful consume of sku " + purchase.getSku());
		}
		return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED,
				"Error consuming sku " + purchase.getSku());
	}
}
