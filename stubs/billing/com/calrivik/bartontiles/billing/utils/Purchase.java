/*
 * Stand-in for the app store's billing library, used because this build has no store. A Purchase
 * is one bought item as the store reports it in JSON; the stand-in never creates one, since no
 * purchase is ever paid.
 */
package com.calrivik.bartontiles.billing.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

	private final String mOriginalJson;
	private final String mSku;
	private final String mDeveloperPayload;

	/**
	 * Reads the store's purchase JSON, e.g. {"productId":"level_2","developerPayload":"..."}.
	 */
	public Purchase(String originalJson) throws JSONException {
		mOriginalJson = originalJson;
		JSONObject json = new JSONObject(originalJson);
		mSku = json.optString("productId");
		mDeveloperPayload = json.optString("developerPayload");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}
}
