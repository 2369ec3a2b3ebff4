/*
 * Stand-in for the app store's billing library, used because this build has no store. The
 * inventory lists what the user owns; with no store, nothing is ever bought, so it is empty.
 */
package com.calrivik.bartontiles.billing.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	/** Owned purchases by SKU; no purchase is ever added. */
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	/**
	 * The purchase of the SKU, or null when it is not owned (always, here).
	 */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
