package com.alritra.alonesdk.internal.data.info;

import org.json.JSONObject;

/**
 * 游戏交给 thirdSDKPay 的订单
 */
public class OrderInfo {

	/** publicKey, platformOrderId, orderGoogleIABCode（商品 SKU） */
	public JSONObject chargeData;
	public String chargeType;
	public int appId;
	public String appInfo;
	public String clientId;
	public String uid;
}
