package com.calrivik.bartontiles.utils;

import android.content.Context;

import com.calrivik.bartontiles.constants.Constants;

import java.io.File;

/**
 * Folders on the storage card that the app keeps its files in.
 */
public class DirectoryUtils {

	/**
	 * Full path of a profile photo, e.g. ".../files/Barton/ProfileImage/12.jpg". The folders are
	 * created when missing, so the caller can create the file itself. The app's own folder on the
	 * storage card is used, or internal storage when no card is mounted.
	 */
	public static String getProfileImagePath(Context context, String imageName) {
		File directory = new File(getBartonDirectory(context),
				Constants.DIRECTORY_PROFILE_IMAGE);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return new File(directory, imageName).getAbsolutePath();
	}

	private static File getBartonDirectory(Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			// No storage card mounted
			base = context.getFilesDir();
		}
		return new File(base, Constants.DIRECTORY_BARTON);
	}
}
