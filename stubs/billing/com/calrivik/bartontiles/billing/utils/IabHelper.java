/*
 * Stand-in for the app store's billing library, used because this build has no store. It answers
 * the way the store's billing service would for a user who never pays: setup succeeds, the
 * inventory holds no purchase, a purchase flow ends unpaid (a failure result) and consuming a
 * purchase fails because the purchase is unknown. Nothing goes over the network. Like the
 * service, it answers later, on the main thread, never inside the call.
 */
package com.calrivik.bartontiles.billing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class IabHelper {

	/** Response codes carried by IabResult. */
	static final int RESPONSE_OK = 0;
	static final int RESPONSE_NOT_PAID = 1;
	static final int RESPONSE_ITEM_NOT_OWNED = 8;

	private static final String TAG = "IabHelper";

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private boolean mDisposed = false;
	/** Name of the asynchronous operation under way, or null. */
	private String mAsyncOperation = null;

	/**
	 * The key would verify the store's signatures; the stand-in receives nothing signed.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Connects to the billing service; the listener always gets a success result.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		checkNotDisposed();
		if (mSetupDone) {
			throw new IllegalStateException("IabHelper is already set up.");
		}
		logDebug("Starting setup for " + mContext.getPackageName());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDisposed) {
					return;
				}
				mSetupDone = true;
				if (listener != null) {
					listener.onIabSetupFinished(new IabResult(RESPONSE_OK,
							"Setup successful"));
				}
			}
		});
	}

	/**
	 * Marks the running asynchronous operation as over, so a new one may start.
	 */
	public void flagEndAsync() {
		logDebug("Ending async operation: " + mAsyncOperation);
		mAsyncOperation = null;
	}

	/**
	 * Lists what the user owns: always an empty inventory.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		flagStartAsync("query inventory");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				flagEndAsync();
				if (!mDisposed && listener != null) {
					listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK,
							"Inventory refresh successful"), new Inventory());
				}
			}
		});
	}

	/**
	 * Starts buying the SKU. No store screen opens and no payment is taken: the listener gets a
	 * failure result and no purchase.
	 */
	public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		flagStartAsync("launchPurchaseFlow");
		logDebug("Purchase of " + sku + " requested, request code " + requestCode);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				flagEndAsync();
				if (!mDisposed && listener != null) {
					listener.onIabPurchaseFinished(new IabResult(RESPONSE_NOT_PAID,
							"Payment not made for " + sku), null);
				}
			}
		});
	}

	/**
	 * Consumes a purchase. The store knows no purchase here, so the result is always a failure.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				flagEndAsync();
				if (!mDisposed && listener != null) {
					listener.onConsumeFinished(purchase, new IabResult(RESPONSE_ITEM_NOT_OWNED,
							"Unknown purchase: " + purchase.getSku()));
				}
			}
		});
	}

	/**
	 * Returns true if the activity result belongs to a purchase flow of this helper. The purchase
	 * flow answers without starting an activity, so no result is ever awaited: always false.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		logDebug("Activity result " + requestCode + "/" + resultCode + " not for billing");
		return false;
	}

	/**
	 * Releases the helper; answers still pending are dropped.
	 */
	public void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		mDisposed = true;
		mAsyncOperation = null;
		mHandler.removeCallbacksAndMessages(null);
	}

	private void flagStartAsync(String operation) {
		checkNotDisposed();
		if (!mSetupDone) {
			throw new IllegalStateException("IabHelper is not set up. Cannot perform " + operation);
		}
		if (mAsyncOperation != null) {
			throw new IllegalStateException("Cannot start " + operation + " because "
					+ mAsyncOperation + " is in progress.");
		}
		mAsyncOperation = operation;
		logDebug("Starting async operation: " + operation);
	}

	private void checkNotDisposed() {
		if (mDisposed) {
			throw new IllegalStateException("IabHelper was disposed of.");
		}
	}

	private void logDebug(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
