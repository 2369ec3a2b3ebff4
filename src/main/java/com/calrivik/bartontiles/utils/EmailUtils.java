package com.calrivik.bartontiles.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class EmailUtils {

	/**
	 * Opens the user's email app with a new mail to the given addresses and subject. Only email
	 * apps answer a "mailto:" intent. With no email app installed, a short message says so.
	 */
	public static void sendEmailtoStudentContacts(Context context,
			String[] toAddress, String subject) {
		StringBuilder mailTo = new StringBuilder("mailto:");
		for (int i = 0; i < toAddress.length; i++) {
			if (i > 0) {
				mailTo.append(',');
			}
			mailTo.append(Uri.encode(toAddress[i], "@"));
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse(mailTo.toString()));
		// Some email apps read the addresses from the extra, others from the mailto address.
		intent.putExtra(Intent.EXTRA_EMAIL, toAddress);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "No email app is installed.",
					Toast.LENGTH_SHORT).show();
		}
	}
}
