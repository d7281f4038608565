// Stand-in for the in-app billing helper's inventory (see IabHelper).
package com.dorvovex.moon.free;

import java.util.Set;

public class Inventory {

	private final Set<String> purchases;

	Inventory(Set<String> purchases) {
		this.purchases = purchases;
	}

	public boolean hasPurchase(String sku) {
		return purchases.contains(sku);
	}
}
