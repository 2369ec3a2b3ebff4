/*
 * Runs a purchase of one SKU. The constructor checks the key and SKU and the Play Store version,
 * then starts the helper's setup. If setup succeeds, an inventory query runs. When the SKU is
 * already owned with a matching developer payload, the listener gets ALREADY_PURCHASED; otherwise
 * the purchase flow is launched with RC_REQUEST. Results come back through three callback objects
 * that report to the hosting Activity, which must implement InAppBillingListener. The host must
 * forward onActivityResult to handleOnActivityResult, and consumePurchasedItem works only on the
 * purchase recorded by the inventory query.
 */
package com.calrivik.bartontiles.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class InAppBilling {

	/**
	 * Request code the purchase flow is launched with; the host's activity result for it reaches
	 * the helper through handleOnActivityResult.
	 */
	public static final int RC_REQUEST = 10001;
	private IabHelper mHelper = null;
	private String SKU = "";
	private String mPayload = "";
	private Activity mContext = null;
	private final String GooglePlayStorePackageName = "com.google.vending";
	private final String GooglePlayStorePackageNameNew = "com.android.vending";
	/**
	 * Purchase found for SKU by the inventory query, or null when none is owned;
	 * consumePurchasedItem reads it.
	 */
	private Purchase purchaseStatus  = null;
	private InAppBillingListener mInAppBillingListener =null;
	
	public InAppBilling (Activity ctx, String base64PublicKey, String sku, String payload, 
			boolean enableDebugLog) throws Base64PublicKeyException, SkuException {
		mContext = ctx;
		// The cast requires the Activity to implement InAppBillingListener; otherwise a
		// ClassCastException is thrown here, before any argument check.
		mInAppBillingListener = (InAppBillingListener) ctx;
		
		// The empty key is checked first, so if both the key and the SKU are empty, only
		// Base64PublicKeyException is thrown.
		if (base64PublicKey.length() == 0 || sku.length() == 0) {
			if (base64PublicKey.length() == 0) {
				throw new Base64PublicKeyException("Base64PublicKey cannot be null.");
			} else if (sku.length() == 0) {
				throw new SkuException ("SKU cannot be null.");
			}
		} else {
			// Disposes any earlier helper; in a new instance mHelper is still null, so this only
			// resets the field.
			destroySubscriptionHelper();
			SKU = sku;
			mPayload = payload;
			// If the store check fails, the error has already gone to the listener and mHelper
			// stays null, so the callbacks and consumePurchasedItem then do nothing.
			if (checkGooglePlayVersion()) {
				mHelper = new IabHelper(mContext, base64PublicKey);
				mHelper.enableDebugLogging(enableDebugLog);
				mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							invokePurchaseError(ResponseCode.PROBLEM_SETTING_IN_APP, result.toString());
						} else {
							if (mHelper != null) {
								if (mHelper != null)
									mHelper.flagEndAsync();
								// Setup success leads straight to the inventory query; the
								// purchase flow starts only from that query's callback.
								mHelper.queryInventoryAsync(mGotInventoryListener);
							}
						}
					}
				});
			}
		}
	}
	
	public class SkuException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public SkuException (String message)
		{
			super(message);
		}
	}
	
	public class Base64PublicKeyException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public Base64PublicKeyException (String message)
		{
			super(message);
		}
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (mHelper != null) {
				if (result.isFailure()) {
					invokePurchaseError(ResponseCode.FAILED_TO_QUERY_INVENTORY, result.toString());
				} else {
					purchaseStatus  = inventory
							.getPurchase(SKU);
					// The item counts as owned only when its stored developer payload equals
					// mPayload; an owned item with another payload leads to a new purchase flow.
					boolean mIsPurchased = (purchaseStatus  != null && verifyDeveloperPayload(purchaseStatus ));
					if (mIsPurchased) {
						invokePurchaseError(ResponseCode.ALREADY_PURCHASED, "");
					} else {
						mHelper.launchPurchaseFlow(mContext, SKU,
								RC_REQUEST, mPurchaseFinishedListener, mPayload);
					}
				}
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result,
				Purchase purchase) {
			// Each callback ignores results that arrive after destroySubscriptionHelper has
			// cleared mHelper.
			if (mHelper != null) {
				if (result.isFailure()) {
					invokePurchaseError(ResponseCode.ERROR_PURCHASING, result.toString());
				} else if (!verifyDeveloperPayload(purchase)) {
					invokePurchaseError(ResponseCode.AUTHENTICATION_ERROR, "Error purchasing. Authenticity verification failed.");
				} else if (purchase.getSku().equals(SKU)) {
					if (mInAppBillingListener != null) {
						mInAppBillingListener.onPurchaseCompleted(ResponseCode.SUCCESS_PURCHASE, purchase.getOriginalJson());
					}
				}
			}
		}
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (mHelper != null) {
				if (!result.isSuccess()) {
					invokePurchaseError(ResponseCode.ERROR_WHILE_CONSUMING, result.toString());
				} else if (mInAppBillingListener != null) {
					// On success the listener gets SUCCESS_PURCHASE as its code, with the result
					// text as the message.
					mInAppBillingListener.onConsumeCompleted(ResponseCode.SUCCESS_PURCHASE, result.toString());
				}
			}
		}
	};

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		// Exact, case-sensitive match against the payload given to the constructor; a null payload
		// on the purchase gives false.
		return mPayload.equals(payload);
	}

	/**
	 * Free all the subscription purchase objects
	 */
	public void destroySubscriptionHelper() {
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
	}
	
	public void handleOnActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
		}
	}
	
	public boolean checkGooglePlayVersion (){
		boolean isOkay = true;
		
        // Any result other than 2 reports its own error code and returns false.
        if (isGoogelPlayInstalled(mContext) != 2) {
        	
        	if (isGoogelPlayInstalled(mContext) == 1) {
        		invokePurchaseError(ResponseCode.UPDATE_GOOGLE_PLAY, "");
                isOkay = false;				
			} else {
                invokePurchaseError(ResponseCode.GOOGLE_PLAY_NOT_INSTALLED, "");
                isOkay = false;
			}
        }
        return isOkay;
	}
	
	public void consumePurchasedItem() {
		if(mHelper != null) {
			if (purchaseStatus == null) {
				// With no purchase recorded by the inventory query, the listener gets
				// ERROR_WHILE_CONSUMING with an empty message.
				invokePurchaseError(ResponseCode.ERROR_WHILE_CONSUMING, "");
			} else {
				mHelper.consumeAsync(purchaseStatus, mConsumeFinishedListener);
			}
		}
	}
	
	void invokePurchaseError (int responeCode, String message)
	{
		if (mInAppBillingListener != null) {
			mInAppBillingListener.onPruchaseError(responeCode, message);
		}
	}
	
	/** Returns 2 if a recent enough Play Store is installed, 1 if it is outdated, 0 if missing. */
	public int isGoogelPlayInstalled(Context mcontext) {
		// GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept their data
		// directory, so such a store copy still counts as found.
		List<PackageInfo> mList = mcontext.getPackageManager()
				.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);

		for (PackageInfo packageInfo : mList) {

			if (packageInfo.packageName
					.equals(GooglePlayStorePackageNameNew)
					|| packageInfo.packageName
							.equals(GooglePlayStorePackageName)) {

				// The first package that matches either store name decides the result.
				String versionName = packageInfo.versionName.trim();
				String delimiter = "\\.";
				String[] temp = versionName.split(delimiter);
				// The parts are tested in order and the first passing test returns 2. For example,
				// "4.1.6" passes on the first part, "3.10.0" on the second, "3.9.20" on the third
				// (20 >= 16), and "3.9.15" gets 1.
				if (Integer.parseInt(temp[0]) > 3) {
					return 2;
				} else if (Integer.parseInt(temp[1]) > 9) {
					return 2;
				} else if (Integer.parseInt(temp[2]) >= 16) {
					return 2;
				} else
					return 1;
			}
		}
		return 0;
	}
	
	public interface InAppBillingListener 
	{
		public void onPurchaseCompleted (int responseCode, String responseMessage);
		public void onPruchaseError (int responseCode, String responseMessage);
		public void onConsumeCompleted (int responseCode, String responseMessage);
	}
}
