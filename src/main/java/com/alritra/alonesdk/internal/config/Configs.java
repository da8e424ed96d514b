/*
 * Reads the SDK server, app id and client id from string resources through AloneSdk's context, so
 * AloneSdk.init must run before any getter is called.
 */
package com.alritra.alonesdk.internal.config;

import com.alritra.alonesdk.AloneSdk;
import com.alritra.doudizhu.google.dj.R;

/**
 * 应用的设置，读自字符串资源
 */
public class Configs {

	private static final Configs PKG = new Configs();

	public static Configs pkg() {
		return PKG;
	}

	/** SDK 服务器地址，以 / 结尾 */
	public String getServer() {
		return AloneSdk.getContext().getString(R.string.ty_server);
	}

	public String getAppId() {
		return AloneSdk.getContext().getString(R.string.ty_appId);
	}

	public String getClientId() {
		return AloneSdk.getContext().getString(R.string.ty_clientId);
	}
}
