/*
 * Holds shared constants: the JSON tag names read from server responses, the choice of server
 * endpoint, folder names, database file names and version, and preference keys.
 */
package com.calrivik.bartontiles.constants;

public interface Constants {
	// Student Result Table Column Indices
	public static final String TAG_READING_INDEX 	= "reading_index";
	
	// Server Response JSON Tags
	public static final String TAG_JSON_SUCCESS 	= "Result";
	public static final String TAG_JSON_MESSAGE 	= "message";
	public static final String TAG_JSON_DEVICE_FRIENDLY_NAME 	= "DeviceFriendlyName";
	
	// Server URL
	public static final boolean isProduction=true;
	/**
	 * Both endpoint strings end in '?' so that callers can append query parameters directly.
	 */
	public static final String URL_PRODUCTION		= "https://www.readingapp.example/App/UserAuthentication.php?";
	public static final String URL_STAGING			= "https://www.readingapp.example/AppStaging/UserAuthentication.php?";
	/**
	 * This is a compile-time constant. With isProduction true it equals URL_PRODUCTION, and
	 * setting the flag to false switches every user of URL_BARTON to URL_STAGING.
	 */
	public static final String URL_BARTON 			= (isProduction ? URL_PRODUCTION: URL_STAGING);
	public static final String URL_GOOGLE_DOCS 		= "http://docs.google.com/gview?embedded=true&url=";
	public static final String PRIVACY_POLICY_URL 	= "http://www.readingapp.example/App-Privacy-Policy.pdf";

	// Card Directory Path
	public static final String DIRECTORY_BARTON 	= "Barton";
	public static final String DIRECTORY_PROFILE_IMAGE    = "ProfileImage";

	// Database Constants
	public static final String DB_PATH="/data/data/com.calrivik.bartontiles/databases/";
	public static final String DB_NAME="BartonTiles.sqlite";
	public static final String STATIC_DB_NAME="BartonStaticData.sqlite";
	public static final int dbVersion=1;

	// Preferences Constants
	public static final String APP_PREFERENCES		= "BartonPref";
	public static final String IS_LEFT_HANDED = "leftHanded";
}
