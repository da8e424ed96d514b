/*
 * Sends info-level messages to Android's log under the tag SDKLog.
 */
package com.alritra.gamesdk.util;

import android.util.Log;

public class SDKLog {

	public static void i(String msg) {
		Log.i("SDKLog", msg);
	}
}
