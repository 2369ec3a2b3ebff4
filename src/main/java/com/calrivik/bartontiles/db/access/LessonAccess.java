/*
 * Loads the lessons of one level from BartonApp.sqLiteStaticDatabase, sorted by the index column.
 * The static method fills every LessonsData field, while the instance method selects only id,
 * title and index and takes the level id from its argument. Both catch any exception, log it, and
 * return whatever rows were added before it.
 */
package com.calrivik.bartontiles.db.access;

import android.database.Cursor;
import android.util.Log;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.data.LessonsData;

import java.util.ArrayList;

public class LessonAccess {
	private static final String COLUMN_CREATED_DATE = "ZCREATEDDATE";
	private static final String COLUMN_ID = "Z_PK";
	private static final String COLUMN_LEVEL_ID = "ZLEVEL";
	/**
	 * ZINDEX serves as the sort key and also fills both orderPosition and lessonIndex in each row.
	 */
	private static final String COLUMN_ORDER = "ZINDEX";
	private static final String COLUMN_TITLE = "ZTITLE";
	private static final String COLUMN_USE_TITLE = "ZUSETITLE";
	private static final String TABLE_NAME = "ZLESSONS";

	public static ArrayList<LessonsData> getAllLessonsByLevel(int levelId) {
		ArrayList<LessonsData> list = new ArrayList<LessonsData>();
		try {
			String select = "select * from " + TABLE_NAME + " where "
					+ COLUMN_LEVEL_ID + " = " + levelId + " order by "
					+ COLUMN_ORDER + " asc ";
			Cursor c = BartonApp.sqLiteStaticDatabase
					.rawQuery(select, null);
			// With no rows the list stays empty rather than null.
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					LessonsData data = new LessonsData();
					data.createdDate = c.getString(c
							.getColumnIndex(COLUMN_CREATED_DATE));
					data.isUseTitle = c.getInt(c
							.getColumnIndex(COLUMN_USE_TITLE));
					data.lessonId = c.getInt(c.getColumnIndex(COLUMN_ID));
					data.levelId = c.getInt(c
							.getColumnIndex(COLUMN_LEVEL_ID));
					data.orderPosition = c.getInt(c
							.getColumnIndex(COLUMN_ORDER));
					data.title = c.getString(c.getColumnIndex(COLUMN_TITLE));
					// lessonIndex is read from the same column as orderPosition, so the two values
					// always match.
					data.lessonIndex = c
							.getInt(c.getColumnIndex(COLUMN_ORDER));

					list.add(data);
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e("LessonAccess", "Exception in getAllLessonsByLevel()"
					+ e.getMessage());
		}
		return list;
	}

	/**
	 * Needs an instance, unlike getAllLessonsByLevel, and leaves createdDate and isUseTitle unset
	 * because those columns are not selected.
	 */
	public ArrayList<LessonsData> getLessonsByLevel(int levelId) {
		ArrayList<LessonsData> list = new ArrayList<LessonsData>();
		try {

			String select = "select "+COLUMN_ID+","+COLUMN_TITLE+","+COLUMN_ORDER+" from " + TABLE_NAME
					+ " where " + COLUMN_LEVEL_ID + " = " + levelId + " order by "+COLUMN_ORDER;
			Cursor c = BartonApp.sqLiteStaticDatabase.rawQuery(select, null);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					LessonsData data = new LessonsData();
					data.lessonId = c.getInt(c.getColumnIndex(COLUMN_ID));
					// The level id comes from the argument, which the where clause makes equal to
					// the row's own level.
					data.levelId = levelId;
					data.orderPosition = c.getInt(c.getColumnIndex(COLUMN_ORDER));
					data.title = c.getString(c.getColumnIndex(COLUMN_TITLE));
					data.lessonIndex = c.getInt(c.getColumnIndex(COLUMN_ORDER));
					list.add(data);
				}
			}
			c.close();
		} catch (Exception e) {
			Log.e("LessonAccess","Exception in getLessonsByLevel()"+e.getMessage());
		}
		return list;
	}
}
