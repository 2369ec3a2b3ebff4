/*
 * Drives the sign-in screens in a Robolectric landscape tablet configuration through the static
 * AppDriver helpers. Each test launches the app, taps views by id, types text and checks the text
 * of the alert that answers. Accounts come from registerAtService, whose returned password is the
 * one later typed, so no test hard-codes a password. The login test stands up a stub HTTP server
 * for one failing request and then calls AppDriver.server() before the real login. Each alert is
 * dismissed or confirmed before the next tap that should raise another.
 */
package com.calrivik.bartontiles;

import static com.calrivik.bartontiles.AppDriver.awaitAlert;
import static com.calrivik.bartontiles.AppDriver.click;
import static com.calrivik.bartontiles.AppDriver.confirmAlert;
import static com.calrivik.bartontiles.AppDriver.dismissAlert;
import static com.calrivik.bartontiles.AppDriver.logIn;
import static com.calrivik.bartontiles.AppDriver.mailedPassword;
import static com.calrivik.bartontiles.AppDriver.registerAtService;
import static com.calrivik.bartontiles.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.calrivik.bartontiles.constants.Constants;
import com.calrivik.bartontiles.data.LoginData;
import com.calrivik.bartontiles.db.access.LoginAccess;
import com.calrivik.bartontiles.ui.LoginActivity;
import com.calrivik.bartontiles.ui.PrivacyPolicyActivity;
import com.calrivik.bartontiles.ui.RegistrationActivity;
import com.calrivik.bartontiles.ui.StudentsDetailsActivity;


import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 3: login, forgot password, registration, privacy policy and exit, from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SignInTest {

	@Test
	public void loginChecksFieldsAndPasswordThenStoresAccountAndNextStartSkipsLogin() throws Exception {
		// The password the service issued for tutor1; the wrong-password step below appends one
		// character to it, so it differs by exactly one letter.
		String password = registerAtService("tutor1", "1");
		// With no stored account the launcher opens the login screen; the last line of this test
		// shows this changes once a login succeeds.
		Activity login = AppDriver.launch();
		assertEquals(LoginActivity.class, login.getClass());

		// Empty form: the user name is checked before the password, so the first alert is about
		// the user name.
		click(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.login_validation_username), awaitAlert());
		dismissAlert();
		type(login, R.id.etUsername, "tutor1");
		click(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.login_validation_password), awaitAlert());
		dismissAlert();
		// Both fields are filled but the password is wrong, so the alert comes from the service's
		// refusal rather than a local check.
		type(login, R.id.etPassword, password + "x");
		click(login, R.id.btnLogin);
		assertEquals("Invalid user name or password.", awaitAlert());
		dismissAlert();
		// A server answering with an error status: the login says so.
		HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		down.createContext("/", exchange -> {
			// A response length of -1 sends the 503 headers with no body.
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		down.start();
		// Points the standard http.proxyPort property at the stub's port, and the next login
		// attempt is expected to meet the 503 and report its code.
		System.setProperty("http.proxyPort", String.valueOf(down.getAddress().getPort()));
		click(login, R.id.btnLogin);
		assertEquals("The server could not answer (503).", awaitAlert());
		dismissAlert();
		// The stub is stopped and AppDriver.server() is called before the successful login below,
		// which needs the service to answer again.
		down.stop(0);
		AppDriver.server();

		Activity students = logIn(login, "tutor1", password);
		assertEquals(StudentsDetailsActivity.class, students.getClass());
		// The successful login stores the account locally, together with a device name the test
		// did not type.
		LoginData stored = LoginAccess.getLoginData();
		assertEquals("tutor1", stored.userName);
		assertEquals(password, stored.password);
		assertEquals("Device 1", stored.deviceFriendlyName);

		// A second launch goes straight to the students screen because an account is now stored.
		assertEquals(StudentsDetailsActivity.class, AppDriver.launch().getClass());
	}

	@Test
	public void forgotPasswordSwitchesControlsSendsAndCancels() {
		Activity login = AppDriver.launch();
		// Forgot-password mode hides the password, login and register controls and shows Send and
		// Cancel, keeping the user name field.
		click(login, R.id.tvForgotPwd);
		assertVisible(login, View.GONE, R.id.etPassword, R.id.btnLogin, R.id.tvForgotPwd, R.id.lnkRegisterBottom);
		assertVisible(login, View.VISIBLE, R.id.etUsername, R.id.btnSend, R.id.btnCancel);

		click(login, R.id.btnSend);
		assertEquals(login.getString(R.string.forgot_pwd_validation_username), awaitAlert());
		dismissAlert();
		// An unknown user name passes the local check and is refused by name.
		type(login, R.id.etUsername, "nobody");
		click(login, R.id.btnSend);
		assertEquals("No account found for the user name nobody.", awaitAlert());
		dismissAlert();

		// Cancel brings the login controls back and hides Send and Cancel again.
		click(login, R.id.btnCancel);
		assertVisible(login, View.VISIBLE, R.id.etUsername, R.id.etPassword, R.id.btnLogin, R.id.tvForgotPwd);
		assertVisible(login, View.GONE, R.id.btnSend, R.id.btnCancel);
	}

	@Test
	public void registrationAlertsInOrderThenServiceRefusesTakenName() throws Exception {
		// Registered first so the last step collides with it; the form uses Taken with a capital
		// letter and the refusal is still expected.
		registerAtService("taken", "1");
		Activity login = AppDriver.launch();
		click(login, R.id.tvRegistration);
		Activity reg = AppDriver.next(login);
		assertEquals(RegistrationActivity.class, reg.getClass());

		// Each expectAlert taps Register with one more field filled, so the sequence fixes the
		// order of checks: name, email, email format, street, city, state, zip, phone, user name,
		// level, then the characters in the user name.
		expectAlert(reg, R.string.reg_validation_name);
		type(reg, R.id.etName, "Ann Tutor");
		expectAlert(reg, R.string.reg_validation_email);
		type(reg, R.id.etEmail, "ann-at-example");
		expectAlert(reg, R.string.reg_validation_email_format);
		type(reg, R.id.etEmail, "ann@example.com");
		expectAlert(reg, R.string.reg_validation_street);
		type(reg, R.id.etStreet, "1 Main St");
		expectAlert(reg, R.string.reg_validation_city);
		type(reg, R.id.etCity, "Springfield");
		expectAlert(reg, R.string.reg_validation_state);
		type(reg, R.id.etState, "IL");
		expectAlert(reg, R.string.reg_validation_zip);
		type(reg, R.id.etZip, "62701");
		expectAlert(reg, R.string.reg_validation_phone);
		type(reg, R.id.etPhone, "555 0100");
		expectAlert(reg, R.string.reg_validation_user_name);
		// The semicolon is reported only after a level is ticked, so the character check runs
		// after the level check.
		type(reg, R.id.etUserName, "ann;tutor");
		expectAlert(reg, R.string.reg_validation_level);
		((CheckBox) reg.findViewById(R.id.cbLevel_2)).setChecked(true);
		expectAlert(reg, R.string.reg_validation_invalis_chars);

		type(reg, R.id.etUserName, "Taken");
		// With every local check passing, this refusal comes from the service.
		click(reg, R.id.btnRegister);
		assertEquals("The user name Taken is already taken. Please choose another one.", awaitAlert());
	}

	@Test
	public void registrationSuccessReturnsToLoginAndPrintedPasswordLogsIn() throws Exception {
		Activity login = AppDriver.launch();
		click(login, R.id.tvRegistration);
		Activity reg = AppDriver.next(login);
		type(reg, R.id.etName, "Bo Tutor");
		type(reg, R.id.etEmail, "bo@example.com");
		type(reg, R.id.etStreet, "2 Main St");
		type(reg, R.id.etCity, "Springfield");
		type(reg, R.id.etState, "IL");
		type(reg, R.id.etZip, "62701");
		type(reg, R.id.etPhone, "555 0101");
		type(reg, R.id.etUserName, "bo.tutor");
		((CheckBox) reg.findViewById(R.id.cbLevel_1)).setChecked(true);

		// mailedPassword runs the block and returns the password produced by the registration it
		// triggers; the last line logs in with it.
		String password = mailedPassword(() -> {
			click(reg, R.id.btnRegister);
			assertEquals(reg.getString(R.string.reg_success), awaitAlert());
		});
		// Confirming the success alert closes the registration screen and opens login again.
		confirmAlert();
		Activity loginAgain = AppDriver.next(reg);
		assertEquals(LoginActivity.class, loginAgain.getClass());
		assertTrue(reg.isFinishing());

		assertEquals(StudentsDetailsActivity.class, logIn(loginAgain, "bo.tutor", password).getClass());
	}

	@Test
	public void privacyPolicyLinkLoadsPolicyInDocumentViewer() {
		Activity login = AppDriver.launch();
		click(login, R.id.tvPrivacyPolicy);
		Activity policy = AppDriver.next(login);

		assertEquals(PrivacyPolicyActivity.class, policy.getClass());
		WebView webView = policy.findViewById(R.id.wvPrivacyPolicy);
		// The viewer is expected to load the docs prefix followed by the policy path.
		assertEquals(Constants.URL_GOOGLE_DOCS + Constants.PRIVACY_POLICY_URL, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void backOnLoginAsksBeforeExitAndOkFinishes() {
		Activity login = AppDriver.launch();
		// Back only asks; the screen keeps running until the alert is confirmed.
		login.onBackPressed();
		AppDriver.idle();

		assertEquals(login.getString(R.string.exit_app_confirmation_alert), AppDriver.alertText());
		assertFalse(login.isFinishing());
		confirmAlert();
		assertTrue(login.isFinishing());
	}

	/**
	 * Taps Register, compares the alert with the string resource and dismisses it, so the next tap
	 * can raise the next alert.
	 */
	private static void expectAlert(Activity activity, int message) {
		click(activity, R.id.btnRegister);
		assertEquals(activity.getString(message), awaitAlert());
		dismissAlert();
	}

	/**
	 * Checks every listed view against one visibility value; the view's resource entry name is the
	 * failure message, so a failure names the view.
	 */
	private static void assertVisible(Activity activity, int visibility, int... ids) {
		for (int id : ids) {
			assertEquals(activity.getResources().getResourceEntryName(id), visibility,
					activity.findViewById(id).getVisibility());
		}
	}
}
