/*
 * Keeps at most one spinner ProgressDialog for the whole process in a static field. show closes
 * any current dialog before making a new one, and close dismisses it and clears the field.
 * setMessage and isShowing act on whichever dialog is current.
 */
package com.calrivik.bartontiles.common;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressWindow {
	private static ProgressDialog progress = null;

	public static void show(Context context, String message) {
		show(context, message, false);
	}

	public static void show(Context context, String message, boolean isCancelable) {
		close();

		progress = new ProgressDialog(context);
		progress.setMessage(message);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setCancelable(isCancelable);
		progress.show();
	}

	public static void close() {
		if(progress !=null){
			try {
				progress.dismiss();
			}catch (RuntimeException e) {
				e.printStackTrace();
			}catch (Exception e) { 
				e.printStackTrace();
			}
			finally{
			progress=null;
			}
		}
	}

	public static void setMessage(String message) {
		if (progress != null) {
			progress.setMessage(message);
		}
	}

	public static boolean isShowing() {
		// True while a dialog is held, even if the user cancelled it rather than it being closed
		// through close().
		return (progress != null);
	}
}
