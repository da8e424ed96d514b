/*
 * Checked exception that keeps only the message and hands it to Exception.
 */
package com.alritra.alonesdk.internal.exception;

public class PayFailed extends Exception {

	public PayFailed(String orderId, String chargeType, String message) {
		super(message);
	}
}
