/*
 * Callback interface with one argument-free method, called when a name sort is clicked.
 */
package com.calrivik.bartontiles.interfaces;

public interface OnNameSortClickListener {
	
	public void onNameSortClick();

}
