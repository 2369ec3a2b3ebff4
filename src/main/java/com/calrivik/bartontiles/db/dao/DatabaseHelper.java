package com.calrivik.bartontiles.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrivik.bartontiles.constants.Constants;

/**
 * The user database (Constants.DB_NAME): login credentials, students with their contacts and
 * notes, and the level statuses last read from the web service. Column names follow the
 * db.access classes; ContactAccessClass binds its numbers as text, which INTEGER affinity turns
 * back into numbers.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String[] CREATE_TABLES = {
		"CREATE TABLE IF NOT EXISTS ZLOGINCREDENTIALS ("
				+ "Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "ZUSERNAME TEXT, ZPASSWORD TEXT, ZDEVICEFRIENDLYNAME TEXT)",
		"CREATE TABLE IF NOT EXISTS ZSTUDENTS ("
				+ "Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "ZFIRSTNAME TEXT, ZLASTNAME TEXT, ZPROFILEIMAGE TEXT, "
				+ "ZSTREET TEXT, ZCITY TEXT, ZSTATE TEXT, ZCOUNTRY TEXT, ZZIP TEXT, "
				+ "ZEMAIL TEXT, ZPHONE TEXT, ZSCHOOL TEXT, ZGRADE TEXT, ZDATEOFBIRTH TEXT, "
				+ "ZAGE INTEGER, ZREADINGINDEX TEXT, ZWORDPOSITION INTEGER, ZCREATEDDATE TEXT)",
		"CREATE TABLE IF NOT EXISTS ZCONTACTS ("
				+ "Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "ZSTUDENT INTEGER, ZISPRIMARY INTEGER, ZCREATEDATE TEXT, "
				+ "ZEMAIL TEXT, ZNAME TEXT, ZPHONE TEXT, ZRELATION TEXT)",
		"CREATE TABLE IF NOT EXISTS ZNOTES ("
				+ "Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "ZSTUDENT INTEGER, ZCREATEDDATE TEXT, ZNOTE TEXT)",
		// ZINDEX holds the level id; ZSTATUS the numeric status code of LevelAccess.
		"CREATE TABLE IF NOT EXISTS ZLEVELS ("
				+ "Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "ZINDEX INTEGER, ZSTATUS INTEGER, ZTITLE TEXT)"
	};

	public DatabaseHelper(Context context) {
		super(context, Constants.DB_NAME, null, Constants.dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * The tables only ever get added, so an upgrade creates the missing ones and keeps every
	 * stored row.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		for (String sql : CREATE_TABLES) {
			db.execSQL(sql);
		}
	}

	/**
	 * Opens the database for reading and writing, creating it on first use;
	 * SQLiteOpenHelper.close() releases it.
	 */
	public SQLiteDatabase openDataBase() {
		return getWritableDatabase();
	}

}
