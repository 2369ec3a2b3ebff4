/*
 * Stand-in for the app store's billing library, used because this build has no store. An
 * IabResult is the outcome of one billing step: a response code (0 is success) and a message.
 */
package com.calrivik.bartontiles.billing.utils;

public class IabResult {

	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.RESPONSE_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	/**
	 * e.g. "Payment not made (response 1)"; InAppBilling passes this text to its listener.
	 */
	@Override
	public String toString() {
		return mMessage + " (response " + mResponse + ")";
	}
}
