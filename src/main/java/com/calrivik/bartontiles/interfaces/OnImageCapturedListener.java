/*
 * Callback interface that delivers a captured bitmap together with an integer status value.
 */
package com.calrivik.bartontiles.interfaces;

import android.graphics.Bitmap;

public interface OnImageCapturedListener {

	public void onImageCaptured(int ImageStatus, Bitmap capturedImage);

}
