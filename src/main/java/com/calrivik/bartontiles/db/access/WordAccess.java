/*
 * Reads the word rows of one procedure from the static SQLite database and turns each row into a
 * WordData object. The single query filters on ZPROCEDURE and sorts by ZINDEX, so the list comes
 * back in ascending index order. Exceptions are logged, not thrown, so the caller gets an empty or
 * partly filled list instead.
 */
package com.calrivik.bartontiles.db.access;

import android.database.Cursor;
import android.util.Log;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.data.WordData;

import java.util.ArrayList;

public class WordAccess {

	/**
	 * Each name must match a column in the select list below, because getColumnIndex returns -1
	 * for a column the query did not select.
	 */
	private static final String TABLE_NAME = "ZWORDS", COLUMN_ID = "Z_PK",
			COLUMN_INDEX = "ZINDEX", COLUMN_COLOR = "ZCOLOR",
			COLUMN_WORD = "ZWORDVALUE", COLUMN_INCLUDE_LABEL = "ZINCLUDELABELS",
			COLUMN_LABEL = "ZLABEL", COLUMN_ROWINDEX = "ZROWINDEX", COLUMN_WIDTH_TO_HIDE = "ZWIDTHTOHIDE",
			COLUMN_SHOW_TILES_IN_MULTIPLE_COLUMNS = "ZSHOWTILESINMULTIPLECOLUMNS",COLUMN_INCLUDES_DIGRAPHS="ZINCLUDESDIGRAPHS" ;

	/**
	 * Gets List of Words with respect to given Procedure
	 * 
	 * @param procedureId
	 */
	public ArrayList<WordData> getWordData(int procedureId) {
		// The procedure id is an int and is concatenated straight into the where clause, so no
		// bind arguments are needed.
		String getWordDataQuery = "select " + COLUMN_ID + "," + COLUMN_INDEX
				+ "," + COLUMN_COLOR + "," + COLUMN_ROWINDEX + "," + COLUMN_WORD
				+ "," + COLUMN_WIDTH_TO_HIDE +"," + COLUMN_INCLUDE_LABEL + "," + COLUMN_LABEL
				+ "," + COLUMN_INCLUDES_DIGRAPHS + "," + COLUMN_SHOW_TILES_IN_MULTIPLE_COLUMNS + " from "
				+ TABLE_NAME + " where ZPROCEDURE =" + procedureId + " order by "
				+ COLUMN_INDEX;
		ArrayList<WordData> wordDataList = new ArrayList<WordData>();
		try {

			Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(
					getWordDataQuery, null);

			// An empty result skips the loop and the method returns an empty list.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					WordData wordData = new WordData();
					wordData.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
					wordData.index = cursor.getInt(cursor.getColumnIndex(COLUMN_INDEX));
					wordData.color = cursor.getString(cursor.getColumnIndex(COLUMN_COLOR));
					wordData.word = cursor.getString(cursor.getColumnIndex(COLUMN_WORD));
					wordData.rowIndex = cursor.getInt(cursor.getColumnIndex(COLUMN_ROWINDEX));
					wordData.setLabel(cursor.getString(cursor.getColumnIndex(COLUMN_LABEL)));
					wordData.includeLabels = cursor.getInt(cursor.getColumnIndex(COLUMN_INCLUDE_LABEL));
					wordData.setWidthToHide(cursor.getString(cursor.getColumnIndex(COLUMN_WIDTH_TO_HIDE)));
					wordData.setShowTilesInMultipleColumns(cursor.getInt(cursor.getColumnIndex(COLUMN_SHOW_TILES_IN_MULTIPLE_COLUMNS)));
					wordData.setIncludesDigraphs(cursor.getInt(cursor.getColumnIndex(COLUMN_INCLUDES_DIGRAPHS)));

					// ZPROCEDURE is only a filter and is not selected, so the value is copied from
					// the argument instead of the cursor.
					wordData.procedure = procedureId;
					wordDataList.add(wordData);
				}

			}
			if (null != cursor) {
				try {
					cursor.close();
				} catch (Exception e) {
					Log.e("WordAccess",
							"Exception in closing cursor" + e.getMessage());
				}
			}
		
		} catch (final Exception e) {

			// The list is declared outside the try, so rows added before an exception are still
			// returned.
			Log.e("WordAccess", "Exception in getWordData()" + e.getMessage());
		} 
		return wordDataList;
	}

}
