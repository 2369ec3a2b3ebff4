/*
 * Base for fragments, with dialog helpers built on Alert. One shows an OK-only alert with the
 * app's dialog title on the host activity's UI thread. Another shows a non-cancelable message with
 * optional buttons. It also gives today's date as yyyy-MM-dd text.
 */
package com.calrivik.bartontiles.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.support.v4.app.Fragment;

import com.calrivik.bartontiles.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BaseFragment extends Fragment {

	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	protected void showAlert(int message, final Context context) {
		final Alert alert = new Alert(getString(message));
		alert.setPositiveButton("OK", listener);
		alert.setTitle(getString(R.string.dialog_title));
		// getActivity() is null while the fragment is detached, so call this only while it is
		// attached to an activity.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				alert.show(context);
			}
		});
	}

	protected String getCurrentDate() {
		// The pattern fixes the order as year-month-day; the day itself comes from the device's
		// default time zone.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}

	public void displayMessage(Context context, String title, String message,
			String pMessage, OnClickListener pClick, String nMessage,
			OnClickListener nClick) {

		Alert alert = new Alert(title, message);
		
		
		// Buttons with empty labels are left out; unlike the activity version, the caller passes
		// the Context to show on.
		if (pMessage.length() > 0) {
			alert.setPositiveButton(pMessage, pClick);
		}

		if (nMessage.length() > 0) {
			alert.setNegativeButton(nMessage, nClick);
		}

		alert.setCancelable(false).show(context);
	}
}
