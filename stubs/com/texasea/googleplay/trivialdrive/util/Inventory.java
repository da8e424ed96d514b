/* Stand-in for Google Play in-app billing: the owned purchases that a query found (see IabHelper). */
package com.texasea.googleplay.trivialdrive.util;

import java.util.List;

public class Inventory {

	private final List<Purchase> purchases;

	Inventory(List<Purchase> purchases) {
		this.purchases = purchases;
	}

	public List<Purchase> getAllPurchases() {
		return purchases;
	}
}
