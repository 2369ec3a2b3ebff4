/*
 * Base for the app's activities. Subclasses tell through onBackKey whether they handled Back. If
 * they did not, the user is asked to confirm the exit, and OK runs cleanUp and finishes the
 * activity. It also offers helpers built on Alert: non-cancelable messages, and OK-only alerts
 * posted to the UI thread. Further helpers do URL encoding, switch to LoginActivity and read the
 * device's Android ID.
 */
package com.calrivik.bartontiles.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.ui.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BaseActivity extends FragmentActivity {

	private DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
		
	};
	
	/**
	 * Return true when the subclass handled Back itself; false brings up the exit confirmation.
	 */
	public abstract boolean onBackKey();

	@Override
	public void onBackPressed() {
		if (!onBackKey()) {
			confirmExit();
		}
	}
	
	public void displayMessage(String title, String message, String pMessage,
			OnClickListener pClick, String nMessage, OnClickListener nClick) {

		Alert alert = new Alert(title, message);
		alert.setMessage(message);
		
		// An empty button label leaves that button out of the dialog.
		if (pMessage.length() > 0) {
			alert.setPositiveButton(pMessage, pClick);
		}

		if (nMessage.length() > 0) {
			alert.setNegativeButton(nMessage, nClick);
		}

		alert.setCancelable(false).show(this);
	}
	
	/**
	 * Sets the ringer back to normal mode before asking, whether or not the user then exits. OK
	 * dismisses the dialog, calls cleanUp and finishes; Cancel only dismisses.
	 */
	private void confirmExit() {
		((AudioManager)getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		
		displayMessage(getString(R.string.dialog_title), getString(R.string.exit_app_confirmation_alert), getString(android.R.string.ok), new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cleanUp();
				finish();
			}
		}, getString(android.R.string.cancel), new OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
	}
	
	/**
	 * Does nothing here; because it is package-private, only subclasses in this package can
	 * override it.
	 */
	void cleanUp() { }
	
	/**
	 * Returns form-URL-encoded UTF-8 text, for example "a b&c" becomes "a+b%26c"; if encoding
	 * fails, the input comes back unchanged.
	 */
	protected String getEncodedString(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return str;
	}
	
	protected void showAlert(int message, final Context context) {
		final Alert alert = new Alert(getString(message));
		alert.setPositiveButton("OK", listener);
		alert.setTitle(getString(R.string.dialog_title));
		// The alert is built on the calling thread but shown on the UI thread, so this can be
		// called from a background thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				alert.show(context);
			}
		});
	}
	
	/**
	 * Unlike the int overload, no title is set, so the dialog shows only the message and OK.
	 */
	protected void showAlert(String msg, final Context context) {
		final Alert alert = new Alert(msg);
		alert.setPositiveButton("OK", listener);
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				alert.show(context);
			}
		});
	}
	
	protected void moveToLoginActivity() {
		// finish() takes this activity off the back stack, so Back from the login screen does not
		// return here.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	public String getAndroidId() {
		return Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
