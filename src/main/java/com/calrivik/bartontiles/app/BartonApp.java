/*
 * Application subclass that keeps process-wide state in static fields: the open handles to the two
 * SQLite databases, the selected student id and a screen size value. It also holds instance flags
 * and a level list. openDatabase and openStaticDatabase each build their helper, may first open
 * and close the file at a fixed path, and then store the helper's openDataBase() result in the
 * matching static field. Callers must run them before reading those fields, which start as null.
 */
package com.calrivik.bartontiles.app;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.calrivik.bartontiles.data.LevelInfo;
import com.calrivik.bartontiles.db.dao.DatabaseHelper;
import com.calrivik.bartontiles.db.dao.StaticDatabaseHelper;

import java.io.File;
import java.util.ArrayList;

public class BartonApp extends Application {
	
	public static SQLiteDatabase sqLiteDatabase = null;
	public static SQLiteDatabase sqLiteStaticDatabase = null;	
	/**
	 * -1 means no student is selected; nothing in this class changes it.
	 */
	public static int selectedStudentId = -1;
	public static int screenSize = 10;
	private final String dbPath = "/data/data/com.calrivik.bartontiles/databases/BartonTiles.sqlite";
	private final String staticDbPath = "/data/data/com.calrivik.bartontiles/databases/BartonStaticData.sqlite";
	private boolean isFirstName = false;
	private boolean isUpdate = false;
	public ArrayList<LevelInfo> levelsInfoLis = null;
	
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    public void openDatabase()
	{
		DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
				
		File dbFile = new File("/data/data/com.calrivik.bartontiles/databases/");		
		// When the databases directory exists, the file at dbPath is opened and then closed once,
		// so it exists on disk before the helper opens it; otherwise only the helper opens it.
		if (dbFile.exists()) {
			// CREATE_IF_NECESSARY: the directory may exist (the static database lives there) while
			// the file at dbPath does not yet.
			SQLiteDatabase dbBarton = SQLiteDatabase.openDatabase(
					dbPath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
			dbBarton.close();
			dbHelper.close();
			sqLiteDatabase = dbHelper.openDataBase();
		} else {
			sqLiteDatabase = dbHelper.openDataBase();
		} 
	}
    
    public void openStaticDatabase()
	{
    	StaticDatabaseHelper dbHelper = new StaticDatabaseHelper(getApplicationContext());
		
		File dbFile = new File("BartonStaticData.sqlite");		
		// The existence check here uses a bare file name, which resolves against the process
		// working directory. The open on this branch omits CREATE_IF_NECESSARY, so the file at
		// staticDbPath must already exist.
		if (dbFile.exists()) {
			SQLiteDatabase dbBarton = SQLiteDatabase.openDatabase(
					staticDbPath, null, SQLiteDatabase.OPEN_READWRITE);
			dbBarton.close();
			dbHelper.close();
			sqLiteStaticDatabase = dbHelper.openDataBase();
		} else {
			sqLiteStaticDatabase = dbHelper.openDataBase();
		}
	}
    
    public boolean isFirstName() {
		return isFirstName;
	}

	public void setFirstName(boolean isFirstName) {
		this.isFirstName = isFirstName;
	}

	/**
	 * @return the isUpdate
	 */
	public boolean isUpdate() {
		return isUpdate;
	}

	/**
	 * @param isUpdate the isUpdate to set
	 */
	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}
	

}
