/*
 * Writes events as one-line JSON through SDKLog.
 */
package com.alritra.alonesdk.log;

import com.alritra.gamesdk.util.SDKLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BiLogger {

	public void reportJson(String code) {
		reportJson(code, null);
	}

	/**
	 * Example: ("paid", "o1") logs {"code":"paid","orderId":"o1"}; with a null orderId the key is
	 * left out, and key order is not fixed.
	 */
	public void reportJson(String code, String orderId) {
		Map<String, String> record = new HashMap<>();
		record.put("code", code);
		if (orderId != null) {
			record.put("orderId", orderId);
		}
		SDKLog.i(new JSONObject(record).toString());
	}
}
