/* Stand-in for Google Play in-app billing: one purchase, read from Play's purchase data (see IabHelper). */
package com.texasea.googleplay.trivialdrive.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String json;
	private final String signature;
	private final String sku;
	private final String developerPayload;

	/** json: Play's INAPP_PURCHASE_DATA, with productId and developerPayload. */
	public Purchase(String json, String signature) throws JSONException {
		JSONObject data = new JSONObject(json);
		this.json = json;
		this.signature = signature;
		sku = data.getString("productId");
		developerPayload = data.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getSignature() {
		return signature;
	}

	public String toStringAll() {
		return json;
	}
}
