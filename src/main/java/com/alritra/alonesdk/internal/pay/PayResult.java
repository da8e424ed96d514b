/*
 * Immutable wrapper that hands back the exact OrderInfo it was built from, as the pay test checks
 * with assertSame.
 */
package com.alritra.alonesdk.internal.pay;

import com.alritra.alonesdk.internal.data.info.OrderInfo;

public class PayResult {

	public final OrderInfo orderInfo;

	private PayResult(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public static PayResult fromOrdeInfo(OrderInfo orderInfo) {
		return new PayResult(orderInfo);
	}
}
