/*
 * Shows a small untitled popup next to an anchor view that lets the user choose sorting by first
 * name or by last name. The current choice is read from the application object and marked by
 * showing one of two indicator views. A tap stores the new choice back on the application object,
 * notifies the listener given to the constructor, and closes the popup.
 */
package com.calrivik.bartontiles.ui.dialogs;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.interfaces.OnNameSortClickListener;

public class NameSortDialog extends DialogFragment {

	private View dialogView;
	private View anchorView;

	public NameSortDialog() {

	}

	/**
	 * Density of 2 or more selects the _hdpi offset resources.
	 */
	private float deviceDensity = 0;
	private OnNameSortClickListener onNameSortClickListener = null;

	public NameSortDialog(View view, OnNameSortClickListener onSortClickListener) {
		anchorView = view;
		onNameSortClickListener = onSortClickListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dialogView = inflater.inflate(R.layout.name_sort_dialog, container,
				false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Runs after the inflate because it looks up views in dialogView.
		setSearchStatus();
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		deviceDensity = getActivity().getResources().getDisplayMetrics().density;
		Rect rectLoc = new Rect();
		rectLoc.left = location[0];
		rectLoc.top = location[1];
		WindowManager.LayoutParams wmlp = getDialog().getWindow()
				.getAttributes();
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		int xOffset;
		int yOffset;
		if (deviceDensity >= 2) {
			xOffset = getResources().getInteger(R.integer.sort_dialog_xoffset_hdpi);
		} else {
			xOffset = getResources().getInteger(R.integer.sort_dialog_xoffset);
		}
		if (deviceDensity >= 2) {
			yOffset = getResources().getInteger(R.integer.sort_dialog_yoffset_hdpi);
		} else {
			yOffset = getResources().getInteger(R.integer.sort_dialog_yoffset);
		}
		// The window's left edge is half the anchor's width to the left of the anchor, plus an
		// offset. An anchor at x 300 that is 100 wide, with an offset of 20, gives x 270.
		wmlp.x = rectLoc.left - anchorView.getWidth() / 2 + xOffset;
		// The window's y is half the anchor's height below the anchor's top, plus an offset.
		wmlp.y = rectLoc.top + anchorView.getHeight() / 2 + yOffset;
		dialogView.findViewById(R.id.liFirstName)
				.setOnClickListener(onClickListener);
		dialogView.findViewById(R.id.liLastName)
				.setOnClickListener(onClickListener);
		return dialogView;
	}

	/**
	 * Function to set name search status.
	 */
	private void setSearchStatus() {
		// Exactly one indicator is visible: the first-name one when the application's flag is
		// true, otherwise the last-name one.
		if (((BartonApp) getActivity().getApplication()).isFirstName()) {
			dialogView.findViewById(R.id.ibFirstName).setVisibility(
					View.VISIBLE);
			dialogView.findViewById(R.id.ibLastName).setVisibility(View.GONE);
		} else {
			dialogView.findViewById(R.id.ibFirstName).setVisibility(View.GONE);
			dialogView.findViewById(R.id.ibLastName).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * Click event listener for dialog view
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both cases mirror each other: swap the indicators, store the flag on the application
			// object, notify the listener, then close.
			switch (v.getId()) {
			case R.id.liFirstName:
				dialogView.findViewById(R.id.ibFirstName).setVisibility(
						View.VISIBLE);
				dialogView.findViewById(R.id.ibLastName)
						.setVisibility(View.GONE);
				((BartonApp) getActivity().getApplication())
						.setFirstName(true);
				// With no listener, the choice is still stored but the popup stays open.
				if (onNameSortClickListener != null) {
					onNameSortClickListener.onNameSortClick();
					dismiss();
				}
				break;
			case R.id.liLastName:
				dialogView.findViewById(R.id.ibFirstName)
						.setVisibility(View.GONE);
				dialogView.findViewById(R.id.ibLastName).setVisibility(
						View.VISIBLE);
				((BartonApp) getActivity().getApplication())
						.setFirstName(false);
				if (onNameSortClickListener != null) {
					onNameSortClickListener.onNameSortClick();
					dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
}
