/*
 * Keeps level records in two places. BartonApp.sqLiteDatabase holds levels written by insertData
 * with an id, a status number and a title, while the static database is only read, for the levels
 * marked available. Status travels as text in LevelInfo and as a number from 1 to 5 in the table,
 * and getStatusValue and getStatusString convert each way. insertData only adds rows, so
 * deleteData is the way the whole stored set is cleared.
 */
package com.calrivik.bartontiles.db.access;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.data.LevelData;
import com.calrivik.bartontiles.data.LevelInfo;

import java.util.ArrayList;

public class LevelAccess {
    private static final String COLUMN_CREATED_DATE = "ZCREATEDDATE";
    /**
     * In this table the level id lives in ZINDEX, not in Z_PK.
     */
    private static final String COLUMN_ID = "ZINDEX";
    private static final String COLUMN_ISDEMO_LEVEL = "ZISDEMOLEVEL";
    private static final String COLUMN_IS_AVAILABLE = "ZISAVAILABLE";
    private static final String COLUMN_PRODUCT_CODE = "ZPRODUCTCODE";
    private static final String COLUMN_SHOW_STANDBY_AREA = "ZSHOWSTANDBYAREA";
    private static final String COLUMN_STATUS = "ZSTATUS";
    private static final String COLUMN_TITLE = "ZTITLE";
    private static final String TABLE_NAME = "ZLEVELS";

    /**
     * Only id, status and title are stored. levelinfo.status must not be null, and a status text
     * outside the known set is saved as 0.
     */
    public static void insertData(LevelInfo levelinfo) {
        ContentValues insertValues = new ContentValues();

        insertValues.put(COLUMN_ID, levelinfo.levelId);
        insertValues.put(COLUMN_STATUS, getStatusValue(levelinfo.status));
        insertValues.put(COLUMN_TITLE, levelinfo.levelName);
        BartonApp.sqLiteDatabase.insert(TABLE_NAME, null, insertValues);
    }

    /**
     * Removes every row, not a single level.
     */
    public static void deleteData() {
        String deleteQuery = "DELETE FROM " + TABLE_NAME;
        BartonApp.sqLiteDatabase.execSQL(deleteQuery);
    }

    /**
     * Reads the stored levels back and turns each status into text. On an exception it logs the
     * error and returns the rows read so far.
     */
    public static ArrayList<LevelInfo> getLevelsData() {
        ArrayList<LevelInfo> levelList = new ArrayList<LevelInfo>();
        try {
            String select = " SELECT * FROM " + TABLE_NAME;
            Cursor c = BartonApp.sqLiteDatabase.rawQuery(select, null);

            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    LevelInfo levelData = new LevelInfo();
                    levelData.levelId = c.getInt(c.getColumnIndex(COLUMN_ID));
                    // The conversion happens here, so LevelInfo carries text while the table holds
                    // a number.
                    levelData.status = getStatusString(c.getInt(c.getColumnIndex(COLUMN_STATUS)));
                    levelData.levelName = c.getString(c.getColumnIndex(COLUMN_TITLE));
                    levelList.add(levelData);
                }
            }
            c.close();
        } catch (Exception e) {
            Log.e("CHAT", "Exception in getLevelsData()" + e.getMessage());
        }
        return levelList;
    }

    /**
     * Maps 1 to Requested, 2 to Enabled, 3 to Purchased, 4 to Disabled and 5 to Purchased
     * Manually; any other number, such as 0, returns an empty string.
     */
    public static String getStatusString(int starus) {
        String status = "";
        if (starus == 1) {
            status = "Requested";
        } else if (starus == 2) {
            status = "Enabled";
        } else if (starus == 3) {
            status = "Purchased";
        } else if (starus == 4) {
            status = "Disabled";
        } else if (starus == 5) {
            status = "Purchased Manually";
        }
        return status;
    }

    /**
     * Reverses getStatusString with exact, case-sensitive matching, so Purchased gives 3 but
     * purchased gives 0. A null argument throws, since equals is called on it.
     */
    public static int getStatusValue(String starus) {
        int status = 0;
        if (starus.equals("Requested")) {
            status = 1;
        } else if (starus.equals("Enabled")) {
            status = 2;
        } else if (starus.equals("Purchased")) {
            status = 3;
        } else if (starus.equals("Disabled")) {
            status = 4;
        } else if (starus.equals("Purchased Manually")) {
            status = 5;
        }
        return status;
    }

    /**
     * Reads from the static database, not the one insertData writes, and keeps only rows whose
     * availability flag is 1. Status stays numeric in LevelData.
     */
    public static ArrayList<LevelData> getAllLevels() {
        ArrayList<LevelData> levelList = new ArrayList<LevelData>();
        try {
            String select = " select * from " + TABLE_NAME + " where " + COLUMN_IS_AVAILABLE + " = 1";
            Cursor c = BartonApp.sqLiteStaticDatabase.rawQuery(select, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    LevelData levelData = new LevelData();
                    levelData.createdDate = c.getString(c.getColumnIndex(COLUMN_CREATED_DATE));
                    levelData.isDemoLevel = c.getInt(c.getColumnIndex(COLUMN_ISDEMO_LEVEL));
                    levelData.isLevelAvailable = c.getInt(c.getColumnIndex(COLUMN_IS_AVAILABLE));
                    levelData.isShowStandbyArea = c.getInt(c.getColumnIndex(COLUMN_SHOW_STANDBY_AREA));
                    levelData.levelId = c.getInt(c.getColumnIndex(COLUMN_ID));
                    levelData.productCode = c.getString(c.getColumnIndex(COLUMN_PRODUCT_CODE));
                    levelData.status = c.getInt(c.getColumnIndex(COLUMN_STATUS));
                    levelData.title = c.getString(c.getColumnIndex(COLUMN_TITLE));
                    levelList.add(levelData);
                }
            }
            c.close();
        } catch (Exception e) {
            Log.e("LevelAccess", "Exception in getAllLevels()" + e.getMessage());
        }
        return levelList;
    }
}
