/*
 * Login screen that checks a user name and password against the remote service, with a
 * forgot-password mode that uses the same layout. onClick routes each click by comparing the
 * clicked view with findViewById results. A login click copies the trimmed fields into userName
 * and password, validates them and starts a WebserviceTask tagged TASK_ID_LOGIN. Replies reach
 * onTaskCompleted, which unwraps the response; on success it stores the credentials locally and
 * opens the students screen. setControlsForLogin and setControlsForForgotPwd toggle visibility so
 * that only one mode's controls show at a time.
 */
package com.calrivik.bartontiles.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.common.BaseActivity;
import com.calrivik.bartontiles.data.LoginData;
import com.calrivik.bartontiles.db.access.LoginAccess;
import com.calrivik.bartontiles.task.WebserviceTask;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements WebserviceTask.WebserviceTaskListener, View.OnClickListener {

	private EditText etUserName, etPassword;
	/**
	 * Hold the values captured at the last login click; saveCredentialsToDb stores these rather
	 * than the current field contents.
	 */
	private String userName = "", password = "";
	/**
	 * The listener callbacks compare against these ids to tell login replies from forgot-password
	 * replies.
	 */
	private static final int TASK_ID_LOGIN = 1001;
	private static final int TASK_ID_FORGOT_PWD = 1002;
	private LinearLayout lnkRegisterBottom;
	private TextView mTextViewPrivacyPolicy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		initialization();
	}

	private void initialization() {
		etUserName = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		lnkRegisterBottom=(LinearLayout) findViewById(R.id.lnkRegisterBottom);
		
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.tvRegistration).setOnClickListener(this);
		mTextViewPrivacyPolicy=(TextView)findViewById(R.id.tvPrivacyPolicy);
		// OR-ing in the underline flag adds an underline while keeping the paint flags already
		// set.
		mTextViewPrivacyPolicy.setPaintFlags(mTextViewPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mTextViewPrivacyPolicy.setOnClickListener(this);
		findViewById(R.id.tvForgotPwd).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		findViewById(R.id.btnSend).setOnClickListener(this);

	}

	private void moveToRegistrationActivity() {
		Intent intent = new Intent(this, RegistrationActivity.class);
		startActivity(intent);
	}

	private boolean isValidated() {
		boolean valid = false;
		// The checks run in order, so only the first empty value is reported.
		if (userName.length() < 1) {
			showAlert(R.string.login_validation_username, this);
		} else if (password.length() < 1) {
			showAlert(R.string.login_validation_password, this);
		} else {
			valid = true;
		}
		return valid;
	}

	private boolean validateForgotPassword() {
		boolean valid = false;
		try {
			// Reads the field directly, because userName is only filled on a login click.
			if (etUserName.getText().length() < 1) {
				showAlert(R.string.forgot_pwd_validation_username, this);
			} else {
				valid = true;
			}
		} catch (Exception e) {
		}

		return valid;
	}

	private void doAuthentication() {
		WebserviceTask task = new WebserviceTask(this, this, getLoginUrl(), TASK_ID_LOGIN);
		task.execute();
	}

	private void forgotPasswordTask() {
		WebserviceTask task = new WebserviceTask(this, this, getForgotPwdUrl(), TASK_ID_FORGOT_PWD);
		task.execute();
	}

	@Override
	public boolean onBackKey() {
		return false;
	}

	@Override
	public void onTaskCompleted(JSONObject jsonObject, int taskId) {
		try {
			// Each key replaces jsonObject with its nested object, so a reply like
			// {"data":{"Result":true}} is reduced to {"Result":true}; a value that is not an
			// object gives null, and the null checks below then skip it.
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				jsonObject = jsonObject.optJSONObject(key);
			}
			if (taskId == TASK_ID_LOGIN) {
				if (jsonObject != null) {
					// getBoolean and getString throw JSONException when the key is missing, and
					// the catch below shows that message as an alert.
					boolean result = jsonObject.getBoolean("Result");
					if (result)
						saveCredentialsToDb(jsonObject);
					else {
						String errorMessage = jsonObject.getString("message");
						// An empty failure message produces no alert at all.
						if (errorMessage.length() > 0)
							showAlert(errorMessage, this);
					}
				}
			} else if (taskId == TASK_ID_FORGOT_PWD) {
				if (jsonObject != null) {
					boolean result = jsonObject.getBoolean("Result");
					// The server message is shown whether the result is true or false.
					String message = jsonObject.getString("message");
					showAlert(message, this);
				}
			}
		} catch (JSONException e) {
			showAlert(e.getMessage(), this);
		}
	}

	private void saveCredentialsToDb(JSONObject jsonObject) throws JSONException {
		// save login object in database
		String deviceFriendlyName = jsonObject.getString("DeviceFriendlyName");
		LoginData data = new LoginData();
		data.deviceFriendlyName = deviceFriendlyName;
		data.password = password;
		data.userName = userName;
		// Clearing comes before insert, so the new row is not removed along with the old ones.
		LoginAccess.deleteAll();// delete any existing row
		LoginAccess.insert(data);
		moveToStudentsDetails();
	}

	private void moveToStudentsDetails() {
		Intent intent = new Intent(this, StudentsDetailsActivity.class);
		startActivity(intent);
		// Finishing takes the login screen off the back stack, so Back from the students screen
		// does not return here.
		finish();

	}

	@Override
	public void onTaskError(int taskId, String errorMessage) {
		// Errors whose task id matches neither constant are ignored.
		if (taskId == TASK_ID_LOGIN || taskId == TASK_ID_FORGOT_PWD)
			showAlert(errorMessage, this);
	}

	@Override
	public String displayMessage(int taskId) {
		// Neither task supplies a progress message.
		return null;
	}

	private String getLoginUrl() {

		// Only the user name and password are URL-encoded; the device id from getAndroidId is
		// appended as it is.
		String queryString = "UserName=" + getEncodedString(etUserName.getText().toString().trim()) + "&Password="
				+ getEncodedString(etPassword.getText().toString().trim()) + "&Device=" +getAndroidId()
				+ "&Devicetype=1&Method=UserAuthentication";
		return "http://www.learning-app.example/Service/UserAuthentication.php?" + queryString;
	}

	private String getForgotPwdUrl() {
		String queryString = "UserName=" + getEncodedString(etUserName.getText().toString().trim()) + "&Device="
				+ getAndroidId() + "&Devicetype=1&Method=Forgotpassword";
		return "http://www.learning-app.example/Service/UserAuthentication.php?" + queryString;
	}

	@Override
	public void onClick(View v) {
		// Each click looks the views up again, and the comparison is by instance identity.
		if (v == findViewById(R.id.btnLogin)) {
			userName = etUserName.getText().toString().trim();
			password = etPassword.getText().toString().trim();
			if (isValidated())
				doAuthentication();

		} else if (v == findViewById(R.id.tvRegistration)) {
			moveToRegistrationActivity();
		} else if (v == findViewById(R.id.tvForgotPwd)) {
			// Switching modes only changes visibility, so text already typed in the fields is
			// kept.
			setControlsForForgotPwd();
		} else if (v == findViewById(R.id.btnCancel)) {
			setControlsForLogin();
		} else if (v == findViewById(R.id.btnSend)) {
			if (validateForgotPassword())
				forgotPasswordTask();
		} else if (v == findViewById(R.id.tvPrivacyPolicy)) {
			Intent intent = new Intent(this, PrivacyPolicyActivity.class);
			startActivity(intent);
		}
	}

	private void setControlsForLogin() {
		etUserName.setVisibility(View.VISIBLE);
		etPassword.setVisibility(View.VISIBLE);

		findViewById(R.id.tvAlreadyRegistered).setVisibility(View.VISIBLE);
		findViewById(R.id.btnLogin).setVisibility(View.VISIBLE);
		findViewById(R.id.tvForgotPwd).setVisibility(View.VISIBLE);

		findViewById(R.id.btnSend).setVisibility(View.GONE);
		findViewById(R.id.btnCancel).setVisibility(View.GONE);
		lnkRegisterBottom.setVisibility(View.VISIBLE);
		findViewById(R.id.spacingBottomText).setVisibility(View.GONE);
	}

	private void setControlsForForgotPwd() {
		etUserName.setVisibility(View.VISIBLE);
		etPassword.setVisibility(View.GONE);

		findViewById(R.id.tvAlreadyRegistered).setVisibility(View.GONE);
		findViewById(R.id.btnLogin).setVisibility(View.GONE);
		findViewById(R.id.tvForgotPwd).setVisibility(View.GONE);

		findViewById(R.id.btnSend).setVisibility(View.VISIBLE);
		findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
		lnkRegisterBottom.setVisibility(View.GONE);
		findViewById(R.id.spacingBottomText).setVisibility(View.VISIBLE);
	}

}
