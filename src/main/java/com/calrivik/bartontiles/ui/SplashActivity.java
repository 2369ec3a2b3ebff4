/*
 * Startup screen that opens the app's databases and, after a two-second delay, routes by the
 * stored login. A stored record leads to the students screen and no record leads to the login
 * screen. The delayed decision reads only the local record through LoginAccess. The web service
 * callbacks check stored credentials against the server: a rejected login deletes the local record
 * and returns to login, and any error shows a network dialog that closes the splash screen.
 */
package com.calrivik.bartontiles.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.common.BaseActivity;
import com.calrivik.bartontiles.data.LoginData;
import com.calrivik.bartontiles.db.access.LoginAccess;
import com.calrivik.bartontiles.task.WebserviceTask;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements WebserviceTask.WebserviceTaskListener {
	private LoginData loginData;
	private static final int TASK_ID_LOGIN = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		initialization();
		((BartonApp) getApplication()).openStaticDatabase();

		// Check if user is logged in or not
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startAccountAuthentication();
			}
		}, 2000);
	}

	private void initialization() {
		((BartonApp) getApplication()).openDatabase();
	}

	private void moveToHomeScreen() {
		Intent intent = new Intent(this, StudentsDetailsActivity.class);
		startActivity(intent);
		finish();
	}

	private void startAccountAuthentication() {
		loginData = LoginAccess.getLoginData();
		// A null record means no login has been saved, so the user must sign in.
		if (loginData != null) {
			moveToHomeScreen();
		} else {
			moveToLoginActivity();
		}

	}

	@Override
	public void onTaskCompleted(JSONObject jsonObject, int taskId) {
		try {
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				jsonObject = jsonObject.optJSONObject(key);
			}
			if (taskId == TASK_ID_LOGIN) {
				if (jsonObject != null) {
					boolean result = jsonObject.getBoolean("Result");
					if (result)// valid user
						moveToHomeScreen();
					else {
						// The saved row is deleted before the move, so the next launch does not
						// skip the login screen with the rejected credentials.
						deleteLoginEntry();
						moveToLoginActivity();
					}
				}
			}

		} catch (JSONException e) {
			// An exception with an empty message is replaced by a network message so the alert is
			// never blank.
			if ("".equals(e.getMessage()))
				showAlert("No network connection", this);
			else
				showAlert(e.getMessage(), this);
		}

	}

	private void deleteLoginEntry() {
		LoginAccess.deleteAll();
	}

	@Override
	public void onTaskError(int taskId, String errorMessage) {
		// Task errors arrive off the UI thread; the fixed dialog text ignores errorMessage, and OK
		// closes the splash screen.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
				builder.setMessage("No network connection.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
						dialog.dismiss();
					}
				});
				builder.show();

			}
		});

	}

	@Override
	public String displayMessage(int taskId) {
		return null;
	}

	private String getLoginUrl() {
		String androidId = Settings.Secure.getString(this.getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		// Reads loginData, so it needs startAccountAuthentication to have loaded a non-null record
		// first.
		String queryString = "UserName=" + getEncodedString(loginData.userName) + "&Password="
				+ getEncodedString(loginData.password) + "&Device=" + androidId +"&Devicetype=1&Method=UserAuthentication";
		return "http://www.learning-app.example/Service/UserAuthentication.php?" + queryString;
	}

	@Override
	public boolean onBackKey() {
		return false;
	}
}
