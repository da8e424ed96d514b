/*
 * Turns a blocking Util.request call into an RxJava Observable that emits the response body parsed
 * as one JSONObject.
 */
package com.alritra.alonesdk.internal.data.server;

import com.alritra.gamesdk.util.Util;

import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import rx.Observable;

public class ApiHelper {

	private static final ApiHelper INSTANCE = new ApiHelper();

	public static ApiHelper get() {
		return INSTANCE;
	}

	/**
	 * 订阅时发出请求，发出解析后的 JSON；I/O 或 JSON 出错时走 onError
	 */
	public Observable<JSONObject> getJSON(final String url, final Map<String, String> params,
			final boolean post) {
		// fromCallable waits for a subscriber, so each subscription sends a new request on the
		// subscriber's thread unless subscribeOn moves it.
		return Observable.fromCallable(new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				return new JSONObject(Util.request(url, params, post));
			}
		});
	}
}
