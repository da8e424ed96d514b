/* Stand-in for Google Play in-app billing: a product's details as Play lists them (see IabHelper). */
package com.texasea.googleplay.trivialdrive.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

	private final String json;
	private final String price;
	private final String priceCurrencyCode;

	/** json: Play's details, with price and price_currency_code. */
	public SkuDetails(String json) throws JSONException {
		JSONObject details = new JSONObject(json);
		this.json = json;
		price = details.getString("price");
		priceCurrencyCode = details.getString("price_currency_code");
	}

	public String getPrice() {
		return price;
	}

	public String getPriceCurrencyCode() {
		return priceCurrencyCode;
	}

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}
}
