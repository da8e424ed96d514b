/*
 * One shared holder for the logged-in player's uid and auth code; both getters return null until
 * set is called.
 */
package com.alritra.alonesdk.internal.login;

/**
 * 已登录玩家的状态，由游戏的登录设置
 */
public class AloneLoginStatus {

	private static final AloneLoginStatus INSTANCE = new AloneLoginStatus();
	private String uid;
	private String authCode;

	public static AloneLoginStatus get() {
		return INSTANCE;
	}

	/**
	 * Replaces both values together, so the uid and the auth code always come from the same call.
	 */
	public void set(String uid, String authCode) {
		this.uid = uid;
		this.authCode = authCode;
	}

	public String getUid() {
		return uid;
	}

	public String getAuthCode() {
		return authCode;
	}
}
