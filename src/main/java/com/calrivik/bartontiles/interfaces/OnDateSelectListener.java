/*
 * Callback interface that passes a chosen date on as a string.
 */
package com.calrivik.bartontiles.interfaces;

public interface OnDateSelectListener {

	public void onDateSelect(String date);
}
