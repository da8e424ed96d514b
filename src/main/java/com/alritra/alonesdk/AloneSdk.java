/*
 * Keeps one application Context and one shared BiLogger for the whole SDK; init must run first,
 * because getContext returns null until then.
 */
package com.alritra.alonesdk;

import android.content.Context;

import com.alritra.alonesdk.log.BiLogger;

public class AloneSdk {

	private static Context context;
	private static final BiLogger biLogger = new BiLogger();

	/**
	 * 在调用 SDK 其他方法之前传入应用的 Context
	 */
	public static void init(Context context) {
		// Stores the application context instead of the passed one, so the SDK does not hold on to
		// an Activity after it is gone.
		AloneSdk.context = context.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static BiLogger getBiLogger() {
		return biLogger;
	}
}
