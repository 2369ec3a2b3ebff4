/*
 * Stores and reads login credential rows in BartonApp.sqLiteDatabase. insert adds a row with user
 * name, password and device name. isAuthenticated treats the device as logged in once any row has
 * a non-empty device name, getLoginData returns the stored row, and deleteAll clears the table.
 */
package com.calrivik.bartontiles.db.access;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.data.LoginData;

public class LoginAccess {
    private static final String COLUMN_DEVICE_FRIENDLY_NAME = "ZDEVICEFRIENDLYNAME";
    private static final String COLUMN_ID = "Z_PK";
    private static final String COLUMN_PASSWORD = "ZPASSWORD";
    private static final String COLUMN_USER_NAME = "ZUSERNAME";
    private static final String TABLE_NAME = "ZLOGINCREDENTIALS";

    public static void insert(LoginData loginData) {
        ContentValues insertValues = new ContentValues();
        insertValues.put(COLUMN_USER_NAME, loginData.userName);
        insertValues.put(COLUMN_PASSWORD, loginData.password);
        insertValues.put(COLUMN_DEVICE_FRIENDLY_NAME, loginData.deviceFriendlyName);
        BartonApp.sqLiteDatabase.insert(TABLE_NAME, null, insertValues);
    }

    /**
     * Returns true as soon as one row has a device name of at least one character. An empty table
     * gives false.
     */
    public static boolean isAuthenticated() {
        String deviceName = null;
        boolean isAuthenticated = false;

        String sql = "select " + COLUMN_DEVICE_FRIENDLY_NAME + " from " + TABLE_NAME;
        Cursor c = BartonApp.sqLiteDatabase.rawQuery(sql,null);
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                // Column 0 is the only selected column, the device name.
                deviceName = c.getString(0);
                if (deviceName != null && deviceName.length() > 0) {
                    isAuthenticated = true;
                    break;
                }
            }
        }
        c.close();
        return isAuthenticated;
    }

    /**
     * Returns null when the table is empty. With several rows each pass overwrites the same
     * object, so the last row read wins.
     */
    public static LoginData getLoginData() {
        LoginData data = null;
        String sql = "select * from " + TABLE_NAME;
        Cursor c = BartonApp.sqLiteDatabase.rawQuery(sql,null);
        if (c != null && c.getCount() > 0)
        {
            data = new LoginData();
            while(c.moveToNext())
            {
                data.id = c.getInt(c.getColumnIndex(COLUMN_ID));
                data.password = c.getString(c.getColumnIndex(COLUMN_PASSWORD));
                data.userName = c.getString(c.getColumnIndex(COLUMN_USER_NAME));
                data.deviceFriendlyName = c.getString(c.getColumnIndex(COLUMN_DEVICE_FRIENDLY_NAME));
            }
        }
        c.close();
        return data;
    }

    /**
     * Removes every stored credential, after which isAuthenticated returns false and getLoginData
     * returns null.
     */
    public static void deleteAll() {
        BartonApp.sqLiteDatabase.execSQL("delete from " + TABLE_NAME);
    }
}
