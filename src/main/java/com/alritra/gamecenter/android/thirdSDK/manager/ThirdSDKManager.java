/*
 * Resolves a string resource through AloneSdk's context, which needs AloneSdk.init first.
 */
package com.alritra.gamecenter.android.thirdSDK.manager;

import com.alritra.alonesdk.AloneSdk;

public class ThirdSDKManager {

	public static String getString(int resId) {
		return AloneSdk.getContext().getString(resId);
	}
}
