/*
 * Loads the tiles of one word from ZWORDTILES into WordTileData objects. It also offers lookups
 * that either query the table or scan an already loaded tile list. getWordTileData, getRowList and
 * the two-argument isLetterFound taking an id query the database; they catch and log any exception
 * and then return an empty list or false. getTileColor, getLetter and the list-based isLetterFound
 * scan a list, such as the one returned by getWordTileData, and return the first match without
 * touching the database.
 */
package com.calrivik.bartontiles.db.access;

import android.database.Cursor;
import android.util.Log;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.data.WordTileData;

import java.util.ArrayList;
import java.util.Iterator;

public class WordTileAccess {
	/**
	 * These names must match the select list in getWordTileData, since each is looked up by
	 * getColumnIndex.
	 */
	private static final String TABLE_NAME = "ZWORDTILES", 
			COLUMN_INDEX = "ZINDEX", COLUMN_ROWINDEX = "ZROWINDEX", 
			COLUMN_COLOR = "ZCOLOR",COLUMN_LETTER = "ZLETTER", 
			COLUMN_UNDERLINE = "ZSHOWUNDERLINE", 
			COLUMN_LETTER_CHARACTER = "ZLETTERCHARACTER",
			COLUMN_WORD = "ZWORD", 
			COLUMN_ID = "Z_PK", 
			COLUMN_SUPPORTS_ROTATION = "ZSUPPORTSROTATION", 
			COLUMN_ROTATED_ANGLE = "ZROTATEDANGLE",
			COLUMN_LETTER2 = "ZLETTER2", COLUMN_COLOR2 = "ZCOLOR2", 
			COLUMN_HIDDEN = "ZHIDDEN", COLUMN_SHOW_SECOND_LETTER = "ZSHOWSECONDLETTER";

	/**
	 * Gets Information about the Tiles Words
	 * 
	 * @param wordId
	 */
	public ArrayList<WordTileData> getWordTileData(int wordId) {
		// Rows are sorted by ZINDEX only, not by ZROWINDEX, so tiles from different rows come back
		// interleaved by index.
		String getWordTilesQuery = "select " + COLUMN_ID + "," + COLUMN_INDEX
				+ "," + COLUMN_COLOR + "," + COLUMN_ROWINDEX + "," 
				+ COLUMN_LETTER + "," + COLUMN_LETTER_CHARACTER + "," 
				+ COLUMN_UNDERLINE + "," + COLUMN_HIDDEN + " ,"
				+ COLUMN_SUPPORTS_ROTATION + "," + COLUMN_ROTATED_ANGLE +"," 
				+ COLUMN_LETTER2 + "," + COLUMN_COLOR2 + "," 
				+ COLUMN_SHOW_SECOND_LETTER + " from "+ TABLE_NAME + " where " + COLUMN_WORD 
				+ " ="+ wordId + " order by " + COLUMN_INDEX;

		ArrayList<WordTileData> wordTileDataList = new ArrayList<WordTileData>();
		try {

			Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(getWordTilesQuery, null);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					WordTileData wordTile = new WordTileData();
					wordTile.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
					wordTile.index = cursor.getInt(cursor.getColumnIndex(COLUMN_INDEX));
					wordTile.color = cursor.getString(cursor.getColumnIndex(COLUMN_COLOR));
					wordTile.setLetter(cursor.getString(cursor.getColumnIndex(COLUMN_LETTER)));
					// Unlike the letter, letterCharacter is assigned directly and not through a
					// setter.
					wordTile.letterCharacter = cursor.getString(cursor.getColumnIndex(COLUMN_LETTER_CHARACTER));
					wordTile.rowIndex = cursor.getInt(cursor.getColumnIndex(
							COLUMN_ROWINDEX));
					wordTile.showUnderLine = cursor.getInt(
							cursor.getColumnIndex(COLUMN_UNDERLINE));
					wordTile.hidden = cursor.getInt(cursor.getColumnIndex(COLUMN_HIDDEN));
					wordTile.letter2 = cursor.getString(cursor.getColumnIndex(COLUMN_LETTER2));
					wordTile.color2 = cursor.getString(cursor.getColumnIndex(COLUMN_COLOR2));
					wordTile.supportRotation = cursor.getInt(cursor.getColumnIndex(
							COLUMN_SUPPORTS_ROTATION));
					wordTile.rotatedAngle = cursor.getInt(cursor.getColumnIndex(
							COLUMN_ROTATED_ANGLE));
					wordTile.showSecondLetter = cursor.getInt(cursor.getColumnIndex(
							COLUMN_SHOW_SECOND_LETTER));
					// ZWORD is not selected, so the word id is copied from the argument.
					wordTile.word = wordId;
					wordTileDataList.add(wordTile);
				}

			}
			if (null != cursor) {
				try {
					cursor.close();
				} catch (Exception e) {
					Log.e("WordTileAccess",
							"Exception in closing cursor" + e.getMessage());
				}
			}

			

		} catch (final Exception e) {

			
			Log.e("WordTileAccess",
					"Exception in getWordTileData()" + e.getMessage());
		} 

		return wordTileDataList;
	}

	public boolean isLetterFound(int wordId, String letter) {
		boolean found = false;

		// Any matching row makes the result true; the ordering has no effect on it.
		String isLetterFoundQuery = "select " + COLUMN_LETTER
				+ " from " +TABLE_NAME 
				+ " where "+ COLUMN_WORD + " = " + wordId
				+ "  and " + COLUMN_LETTER
				+ " = ? order by " + COLUMN_ROWINDEX;

		try {
			

			Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(
					isLetterFoundQuery, new String[] { letter });

			// A count above zero means at least one tile of this word has ZLETTER equal to the
			// given letter.
			if (cursor.getCount() > 0)
				found = true;

			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("WordTileAccess",
						"Exception in closing cursor" + e.getMessage());
			}
			
		} catch (Exception e) {
			
			// Any exception, including a failed query, is logged and the method returns false.
			Log.e("WordTileAccess",
					"Exception in isLetterFound()" + e.getMessage());
		} 

		return found;
	}

	/**
	 * Gets the List of RowIndexes with respect to word Id
	 * 
	 * @param wordId
	 */
	public  ArrayList<Integer> getRowList(int wordId) {
		ArrayList<Integer> rowList = new ArrayList<Integer>();
		// Returns each row index once, in ascending order. For example, tiles in rows 1, 0 and 1
		// give [0, 1].
		String getRowListQuery = "select  distinct " + COLUMN_ROWINDEX
				+ " from " +TABLE_NAME + " where "+ COLUMN_WORD + " =" + wordId
				+ " order by " + COLUMN_ROWINDEX;

		try {
			

			Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(
					getRowListQuery, null);

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// The query selects a single column, so column 0 holds the row index.
					rowList.add(cursor.getInt(0));
				}
			}

			if (null != cursor) {
				try {
					cursor.close();
				} catch (Exception e) {
					Log.e("WordTileAccess",
							"Exception in closing cursor" + e.getMessage());
				}
			}

		} catch (Exception e) {

			Log.e("WordTileAccess",
					"Exception in getRowList()" + e.getMessage());
		} 

		return rowList;

	}

	/**
	 * Gets the color of TileColor with respect to given tiles list and letter
	 * 
	 * @param tileList
	 * @param letter
	 */
	public String getTileColor(ArrayList<WordTileData> tileList, String letter) {
		// Returns null when either argument is null or no tile's letter matches. Otherwise it
		// returns the colour of the first matching tile in list order.
		String color = null;

		if (tileList != null && letter != null) {
			Iterator<WordTileData> iterator = tileList.iterator();
			while (iterator.hasNext()) {
				WordTileData tile = iterator.next();
				if (tile.getLetter() != null
						&& tile.getLetter().equals(letter)) {
					color = tile.color;
					break;
				}
			}
		}

		return color;
	}

	/**
	 * Gets the Letter with respect to given letterCharacter from TileList
	 * 
	 * @param tileList
	 * @param letterChar
	 */
	public  String getLetter(ArrayList<WordTileData> tileList, String letterChar) {
		// Maps a letterCharacter to its tile's letter. It returns an empty string when nothing
		// matches, but returns the tile's own letter, possibly null, when a match is found.
		String letter = "";

		if (tileList != null && letterChar != null) {
			try {
				for (WordTileData tile : tileList) {
					if (tile != null && tile.letterCharacter != null
							&& tile.letterCharacter.equals(letterChar)) {
						letter = tile.getLetter();
						break;
					}
				}

			} catch (Exception e) {

			}
		}

		return letter;
	}

	/**
	 * If a given letter is there in the list it give true else false
	 * 
	 * @param tileList
	 * @param letter
	 */
	public boolean isLetterFound(ArrayList<WordTileData> tileList, String letter) {
		// List-based version of the database isLetterFound. It compares getLetter against the
		// letter, skips null tiles and stops at the first match.
		boolean isFound = false;

		if (tileList != null && letter != null) {
			try {
				for (WordTileData tile : tileList) {
					if (tile != null && tile.getLetter() != null
							&& tile.getLetter().equals(letter)) {
						isFound = true;
						break;
					}
				}

			} catch (Exception e) {

			}
		}

		return isFound;
	}

}
