/*
 * Shows the contact-us layout as an untitled, transparent popup placed next to an anchor view. It
 * has no buttons or listeners and closes only by being dismissed or by a touch outside it.
 */
package com.calrivik.bartontiles.ui.dialogs;

import android.annotation.SuppressLint;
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

/**
 * The suppression allows the anchor-taking constructor, the only constructor this class declares.
 */
@SuppressLint("ValidFragment")
public class ContactUsDialog extends DialogFragment {
	private View dialogView;
	private View anchorView;
	 private float deviceDensity = 0;

	public ContactUsDialog(View anchorView) {
		this.anchorView = anchorView;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dialogView = inflater.inflate(R.layout.contact_us_dialog, container,
				false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// A density of 2.0 or more picks the _hdpi offsets below.
		deviceDensity = getActivity().getResources().getDisplayMetrics().density;
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		Rect rectLoc = new Rect();
		rectLoc.left = location[0];
		rectLoc.top = location[1];
		WindowManager.LayoutParams wmlp = getDialog().getWindow()
				.getAttributes();
		int xOffset=0;
		int yOffset=0;
		if(deviceDensity>=2.0){
			xOffset=getResources().getInteger(R.integer.contact_us_dialog_xoffset_hdpi);
		}else{
			xOffset=getResources().getInteger(R.integer.contact_us_dialog_xoffset);
		}
		 if(deviceDensity>=2.0){
			 yOffset=getResources().getInteger(R.integer.contact_us_dialog_yoffset_hdpi);
		}else{
			yOffset=getResources().getInteger(R.integer.contact_us_dialog_yoffset);
		}
		// TOP|LEFT gravity makes x and y absolute screen coordinates of the window's top-left
		// corner.
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		// Only half the anchor's width and height are used (integer division). Example: anchor at
		// (500, 300), 80 by 40, xOffset 10 and yOffset 20 give x = 500 - 40 - 10 = 450 and y = 300
		// + 20 - 20 = 300.
		wmlp.x = rectLoc.left - anchorView.getWidth()/2
				- xOffset;
		wmlp.y = rectLoc.top
				+ anchorView.getHeight()/2
				- yOffset;

		return dialogView;
	}
}
