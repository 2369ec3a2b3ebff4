/*
 * Lets the user pick a date in a DatePicker popup placed near an anchor view and reports it as an
 * MM/dd/yyyy string to OnDateSelectListener. The incoming string seeds the picker if it has a
 * valid shape; otherwise the picker starts at today. Every picker change rewrites selectedDate
 * through initializeDate. Done reports that value through the overridden dismiss, while Cancel and
 * outside-touch report the opening value instead. initialDate holds that opening value.
 */
package com.calrivik.bartontiles.ui.dialogs;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.interfaces.OnDateSelectListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("ValidFragment")
public class DateChooserDialog extends DialogFragment {

	private View dialogView;
	private View anchorView;
	private OnDateSelectListener onDateSelectListener = null;
	private DatePicker datePicker = null;
	/**
	 * Value handed to the listener when the dialog closes; empty when the incoming string was not
	 * a valid date and the user changed nothing.
	 */
	private String selectedDate = "";
	private String initialDate = "";
	private String dateString = "";
	private float deviceDensity=0;

	public DateChooserDialog(View anchorView,
			OnDateSelectListener onDateSelectListener, String dateString) {
		this.anchorView = anchorView;
		this.onDateSelectListener = onDateSelectListener;
		this.dateString = dateString;

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		dialogView = inflater.inflate(R.layout.date_chooser_dialog, container,
				false);
		datePicker = (DatePicker) dialogView.findViewById(R.id.datePicker);
		deviceDensity=getActivity().getResources().getDisplayMetrics().density;
		// The string is split as month/day/year, and the month is reduced by one because
		// DatePicker months are zero-based.
		if (dateString.length() > 0 && isValidDate()) {
			String[] date = dateString.split("/");
			datePicker.init(Integer.parseInt(date[2]),
					(Integer.parseInt(date[0]) - 1), Integer.parseInt(date[1]),
					onDateChangedListener);
		} else {
			datePicker.init(Calendar.getInstance().get(Calendar.YEAR),
					Calendar.getInstance().get(Calendar.MONTH), Calendar
							.getInstance().get(Calendar.DATE),
					onDateChangedListener);
		}
		// This sets selectedDate to today, but the next line overwrites it, so today only survives
		// until then.
		initializeDate(Calendar.getInstance().get(Calendar.YEAR), Calendar
				.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(
				Calendar.DATE));
		selectedDate = isValidDate() ? dateString : "";
		// initialDate keeps the opening value so that Cancel and outside-touch can restore it.
		initialDate = isValidDate() ? dateString : "";
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);

		Rect rectLoc = new Rect();
		rectLoc.left = location[0];
		rectLoc.top = location[1];
		int xOffset=0;
		int yOffset=0;
		WindowManager.LayoutParams wmlp = getDialog().getWindow()
				.getAttributes();
		// TOP|CENTER centres the window horizontally, so wmlp.x shifts it from the screen's centre
		// line rather than from the left edge.
		wmlp.gravity = Gravity.TOP | Gravity.CENTER;
		if(deviceDensity>=2.0){
			xOffset=getResources().getInteger(R.integer.date_chooser_dialog_xoffset_hdpi);
		}else{
			xOffset=getResources().getInteger(R.integer.date_chooser_dialog_xoffset);
		}
		 if(deviceDensity>=2.0){
			 yOffset=getResources().getInteger(R.integer.date_chooser_dialog_yoffset_hdpi);
		}else{
			yOffset=getResources().getInteger(R.integer.date_chooser_dialog_yoffset);
		}
		wmlp.x = rectLoc.left - anchorView.getWidth()
				+ xOffset;
		wmlp.y = rectLoc.top
				+ anchorView.getHeight()
				- yOffset;

		dialogView.findViewById(R.id.btnCancel).setOnClickListener(
				onClickListener);
		dialogView.findViewById(R.id.btnDone).setOnClickListener(
				onClickListener);

		// The fragment itself receives the dialog's dismiss events.
		getDialog().setOnDismissListener(this);
		return dialogView;
	}

	private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnCancel:
				// Restoring initialDate before dismiss makes the overridden dismiss report the
				// opening value, not the last picker change.
				selectedDate = initialDate;
				dismiss();
				break;
			case R.id.btnDone:
				dismiss();
				break;
			}
		}
	};

	private DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {

		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			initializeDate(year, monthOfYear, dayOfMonth);

		}
	};

	/**
	 * Reached on back press or outside touch; it reports initialDate, discarding any change made
	 * in the picker.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (onDateSelectListener != null) {
			selectedDate = initialDate;
			onDateSelectListener.onDateSelect(selectedDate);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (onDateSelectListener != null) {
			onDateSelectListener.onDateSelect(selectedDate);
		}
	}

	private void initializeDate(int year, int month, int day) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		// The deprecated Date constructor takes years counted from 1900, hence year - 1900. The
		// month passed in is already zero-based.
		selectedDate = sdf.format(new Date((year - 1900), month,
				day));

	}

	/**
	 * Only the shape is checked: no ".", at least one "/", at least three parts, and a
	 * four-character third part. For example, "3/7/99" fails because its year part has two
	 * characters.
	 */
	private boolean isValidDate() {
		if (dateString.contains(".") || !dateString.contains("/")
				|| dateString.split("/").length < 3
				|| dateString.split("/")[2].length() != 4) {
			return false;
		} else {
			return true;
		}
	}

}
