package com.calrivik.bartontiles.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * Today as "yyyy-MM-dd", the form the created dates of students and contacts are saved in.
	 * Formatted with the default locale and the default time zone.
	 */
	public static String getCurrentDate() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		return dateFormat.format(new Date());
	}
}
