package com.calrivik.bartontiles.common;

import android.util.Patterns;
import android.widget.EditText;

public class Utility {

	/**
	 * True if the field's trimmed text is an email address, e.g. "a.b@mail.com".
	 */
	public static boolean isValidEmail(EditText editText) {
		String email = editText.getText().toString().trim();
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
