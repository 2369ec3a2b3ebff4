/*
 * Registration form that checks its fields on the device and then sends every value as a query
 * parameter of a GET request to the service. The register button runs isValidated, which stops at
 * the first failing check, shows that check's message and usually moves focus to the field. Only
 * when every check passes does doRegistration start a WebserviceTask. onTaskCompleted unwraps the
 * reply: success opens a dialog whose OK button moves to login, and a failure message from the
 * service is shown as an alert. Transport errors arrive in onTaskError, which builds its dialog on
 * the UI thread and closes the screen when OK is pressed.
 */
package com.calrivik.bartontiles.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.common.Alert;
import com.calrivik.bartontiles.common.BaseActivity;
import com.calrivik.bartontiles.task.WebserviceTask;

import java.util.Iterator;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends BaseActivity implements WebserviceTask.WebserviceTaskListener {

	private static final int TASK_ID_REGISTRATION = 1000;
	private EditText etName, etEmail, etStreet, etCity, etOrganization, etState, etZip, etPhone, etUserName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		
		initialization();
	}

	private void initialization() {
		etName = (EditText) findViewById(R.id.etName);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etCity = (EditText) findViewById(R.id.etCity);
		etOrganization = (EditText) findViewById(R.id.etOrganization);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etState = (EditText) findViewById(R.id.etState);
		etStreet = (EditText) findViewById(R.id.etStreet);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etZip = (EditText) findViewById(R.id.etZip);

		findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isValidated())
					doRegistration();
			}
		});
	}

	private boolean isValidEmail() {
		boolean isValidEmail = false;
		String email = etEmail.getText().toString().trim();
		if (email == null) {
			isValidEmail = false;
		} else {
			isValidEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches();
		}
		return isValidEmail;
	}

	private boolean isValidated() {
		boolean valid = false;
		// The organization field is never checked, so it is the only text field that may be left
		// empty.
		if (etName.getText().toString().trim().length() <= 0) {
			showAlert(R.string.reg_validation_name, this);
			etName.requestFocus();
		} else if (etEmail.getText().toString().trim().length() <= 0) {
			showAlert(R.string.reg_validation_email, this);
			etEmail.requestFocus();
		} else if (!isValidEmail()) {
			showAlert(R.string.reg_validation_email_format, this);
			etEmail.requestFocus();
		} else if (etStreet.getText().toString().trim().length() <= 0) {
			showAlert(R.string.reg_validation_street, this);
			etStreet.requestFocus();
		} else if (etCity.getText().toString().trim().length() <= 0) {
			showAlert(R.string.reg_validation_city, this);
			etCity.requestFocus();
		} else if (etState.getText().toString().trim().length() <= 0) {
			showAlert(R.string.reg_validation_state, this);
			etState.requestFocus();
		} else if (etZip.getText().toString().trim().length() <= 0) {
			showAlert(R.string.reg_validation_zip, this);
			etZip.requestFocus();
		} else if (etPhone.getText().toString().trim().length() <= 0) {
			showAlert(R.string.reg_validation_phone, this);
			etPhone.requestFocus();
		} else if (etUserName.getText().toString().trim().length() <= 0) {
			showAlert(R.string.reg_validation_user_name, this);
		} else if (getSelectedLevels().length() < 1) {
			showAlert(R.string.reg_validation_level, this);
		} else {
			
			// Runs only after every required field is known to be non-empty, and it tests the
			// untrimmed user name.
			if(!isValidUserName(etUserName.getText().toString())) {
				showAlert(R.string.reg_validation_invalis_chars, this);
			} else {
				valid = true;
			}
			
		}
		return valid;
	}
	
	private boolean isValidUserName(String userName) {
		// Passes only when the whole name is one or more characters, none of them ; # / % = | + \
		// " < >; e.g. "ann.lee" passes and "ann+lee" fails.
		if( Pattern.matches("[^;#/%=|+\\\\\"<>]+", userName) ) {
			return true;
		}
		return false;
	}

	private void doRegistration() {
		WebserviceTask registrationTask = new WebserviceTask(this, this, getRegistrationUrl(), TASK_ID_REGISTRATION);
		registrationTask.execute();
	}

	@Override
	public boolean onBackKey() {
		finish();
		return true;
	}

	private String getRegistrationUrl() {
		// Unlike validation, the values are sent untrimmed; the level list is not encoded and
		// holds only digits and hyphens.
		String queryStrings = "Username=" + getEncodedString(etUserName.getText().toString()) + "&Name="
				+ getEncodedString(etName.getText().toString()) + "&Email=" + getEncodedString(etEmail.getText().toString())
				+ "&Organization=" +getEncodedString(etOrganization.getText().toString()) + "&Street="
				+ getEncodedString(etStreet.getText().toString()) + "&City=" + getEncodedString(etCity.getText().toString())
				+ "&State=" + getEncodedString(etState.getText().toString()) + "&Zip="
				+ getEncodedString(etZip.getText().toString()) + "&Phone=" +getEncodedString(etPhone.getText().toString())
				+ "&Level=" + getSelectedLevels() + "&Devicetype=1&Method=Registration";

		return "http://www.learning-app.example/Service/UserAuthentication.php?" + queryStrings;
	}

	/**
	 * Builds a hyphen-separated list in box order; for example, boxes 2, 5 and 10 give "2-5-"
	 * "10-", and cutting the final character leaves "2-5-10". With no box checked the result is
	 * "".
	 */
	private String getSelectedLevels() {
		String selectedLevels="";
		
		if (((CheckBox) findViewById(R.id.cbLevel_1)).isChecked()) {
			selectedLevels+="1-";
		}
		if (((CheckBox) findViewById(R.id.cbLevel_2)).isChecked()) {
			selectedLevels+="2-";
		}
		if (((CheckBox) findViewById(R.id.cbLevel_3)).isChecked()) {
			selectedLevels+="3-";
		}
		if (((CheckBox) findViewById(R.id.cbLevel_4)).isChecked()) {
			selectedLevels+="4-";
		}
		if (((CheckBox) findViewById(R.id.cbLevel_5)).isChecked()) {
			selectedLevels+="5-";
		}
		if (((CheckBox) findViewById(R.id.cbLevel_6)).isChecked()) {
			selectedLevels+="6-";
		}
		if (((CheckBox) findViewById(R.id.cbLevel_7)).isChecked()) {
			selectedLevels+="7-";
		}
		if (((CheckBox) findViewById(R.id.cbLevel_8)).isChecked()) {
			selectedLevels+="8-";
		}
		if (((CheckBox) findViewById(R.id.cbLevel_9)).isChecked()) {
			selectedLevels+="9-";
		}
		if (((CheckBox) findViewById(R.id.cbLevel_10)).isChecked()) {
			selectedLevels+="10-";
		}
		// Every appended part is at least two characters long, so any non-empty list passes this
		// test and loses its trailing hyphen.
		if(selectedLevels.length()>1) {
			selectedLevels = selectedLevels.substring(0, selectedLevels.length()-1);
		}
		
		return selectedLevels;
	}

	@Override
	public void onTaskCompleted(JSONObject jsonObject, int taskId) {
		try {
			// Same unwrapping as in the login screen: each key replaces jsonObject with its nested
			// object, and a value that is not an object leaves null.
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				jsonObject = jsonObject.optJSONObject(key);
			}
			if (taskId == TASK_ID_REGISTRATION) {
				if (jsonObject != null) {
					boolean result = jsonObject.getBoolean("Result");
					if (result) {
						// On success the dialog's OK button leads to the login screen, and its
						// second button is left without a label or action.
						displayMessage(getString(R.string.dialog_title), getString(R.string.reg_success), "OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										moveToLoginActivity();
									}
								}, "", null);
					} else {
						String errorMessage = jsonObject.getString("message");
						if (errorMessage.length() > 0) {
							showAlert(errorMessage, this);
						}
					}
				}
			}

		} catch (JSONException e) {
			showAlert(e.getMessage(), this);
		}
		
	}

	@Override
	public void onTaskError(int taskId, final String errorMessage) {
		// This callback is made from the task's background thread, so the dialog is built on the
		// UI thread.
		runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				
					Alert al = new Alert(errorMessage);
					al.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Any transport error closes the registration screen once OK is
							// pressed, and the entered values are discarded.
							finish();
							dialog.dismiss();
						}
					});
					al.show(RegistrationActivity.this);
			}
		});

	}

	@Override
	public String displayMessage(int taskId) {
		// Supplies the wait text that the task shows in its progress window during registration.
		return getString(R.string.message_wait);
	}

	public void onBackButtonClick(View view) {
		finish();
	}
}
