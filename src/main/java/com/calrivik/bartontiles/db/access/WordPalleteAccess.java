/*
 * Static queries over the ZWORDPALLETES table for one word id: the distinct colours, the distinct
 * categories within a colour, the widest row per colour, and the full pallete rows for one colour
 * or for all colours. Colour and category values are passed as ? bind arguments, while the int
 * word id is concatenated into the SQL. The colours returned by getPalletColors can be passed to
 * getPalletColorColumns, which runs one count query per colour. None of these methods catches
 * exceptions from rawQuery, so a query failure reaches the caller, unlike the other access
 * classes.
 */
package com.calrivik.bartontiles.db.access;

import android.database.Cursor;
import android.util.Log;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.data.PalleteData;
import com.calrivik.bartontiles.data.WordPalleteData;
import com.calrivik.bartontiles.data.utils.ColorComparator;

import java.util.ArrayList;
import java.util.Collections;

public class WordPalleteAccess {

	private static final String TABLE_NAME = "ZWORDPALLETES",
			COLUMN_INDEX = "ZINDEX", COLUMN_ROWINDEX = "ZROWINDEX",
			COLUMN_COLOR = "ZCOLOR", COLUMN_LETTER = "ZLETTER",
			COLUMN_IS_CARD_TILE = "ZISCARDTILE",
			COLUMN_LETTER_CHARACTER = "ZLETTERCHARACTER",
			COLUMN_WORD = "ZWORD", COLUMN_ID = "Z_PK",
			COLUMN_CATEGORY = "ZCATEGORY";

	/**
	 * Returns the distinct ZCATEGORY values for rows of this word in one colour, sorted by ZINDEX.
	 * The colour goes through String.valueOf, so a null colour is bound as the text "null" and
	 * matches only rows holding that text, not SQL NULL.
	 */
	public static ArrayList<String> getCategories(int wordId,String color) {
	
		ArrayList<String> categories = new ArrayList<String>();

		String getWordPalletesQuery = "select "+" distinct "+COLUMN_CATEGORY+" from "
				+ TABLE_NAME
				+ " where "+COLUMN_WORD +" ="
				+ wordId +" and "+COLUMN_COLOR + "=? order by "+ COLUMN_INDEX;

		// Writes the SQL text to the debug log under the tag "SQL"; the bound colour is not part
		// of that text.
		Log.d("SQL",getWordPalletesQuery);
		Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(
				getWordPalletesQuery, new String[] { String.valueOf(color) });

		
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				categories.add(cursor.getString(cursor.getColumnIndex(
						COLUMN_CATEGORY)));
			}
		}

		if (null != cursor) {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("WordPalleteAccess",
						"Exception in closing cursor" + e.getMessage());
			}
		}

		return categories;
	}
	/**
	 * Gets list of Pallets Colors with respect to word
	 * 
	 * @param wordId
	 */
	public static ArrayList<String> getPalletColors(int wordId) {
		// Each colour appears once even if many tiles use it.
		String getWordPalletesQuery = "select distinct " +COLUMN_COLOR + " from "
				+ TABLE_NAME
				+ " where " +COLUMN_WORD + " ="
				+ wordId+" order by " + COLUMN_INDEX;

		ArrayList<String> colorDataList = new ArrayList<String>();
		Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(
				getWordPalletesQuery, null);

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String color = cursor.getString(cursor.getColumnIndex(COLUMN_COLOR));
				colorDataList.add(color);
			}
		}

		if (null != cursor) {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("WordPalleteAccess",
						"Exception in closing cursor" + e.getMessage());
			}
		}

		// ColorComparator decides the final order, so the ZINDEX ordering from the query does not
		// survive this sort.
		Collections.sort(colorDataList, new ColorComparator());
		
		return colorDataList;
	}

	/**
	 * Gets list of Pallet Colors Columns with respect to word
	 * 
	 * @param wordId
	 * @param colors
	 */
	public static ArrayList<Integer> getPalletColorColumns(int wordId,
			ArrayList<String> colors,String category) {
		// Holds one entry per colour that has at least one matching row, in the order of the
		// colours list.
		ArrayList<Integer> maxColumns = new ArrayList<Integer>();
		for (String color : colors) {
			// Counts the tiles of this colour in each ZROWINDEX group and keeps only the largest
			// count. For example, two tiles in row 0 and one in row 1 give groups of 2 and 1, so
			// the result is 2.
			String pallateColumnQuery = "SELECT  count(*)  as Result FROM "
					+ TABLE_NAME + "  where " +COLUMN_WORD + "= " + wordId + " and " + COLUMN_COLOR +
					"=?"+"  group by " + COLUMN_ROWINDEX + " order by Result desc limit 1";
			String[] queryArgs = new String[] { String.valueOf(color) };
			
			// The category filter is added only for a non-null, non-empty category. Otherwise
			// tiles of every category are counted together.
			if(category != null && !category.equals("")){
				 pallateColumnQuery = "SELECT  count(*)  as Result FROM "
						+ TABLE_NAME + "  where " +COLUMN_WORD + "= " + wordId + " and " + COLUMN_COLOR +
						"=?"+" and "+COLUMN_CATEGORY+"=?"+ " group by " + COLUMN_ROWINDEX
						+ " order by Result desc limit 1";
				 queryArgs = new String[] { String.valueOf(color), category };
				 
			}
			

		
			Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(
					pallateColumnQuery, queryArgs);

			// A colour with no rows produces no group and so adds nothing. The result is then
			// shorter than colors, and entry i lines up with colors.get(i) only when every colour
			// has rows.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					int maxColumnCount = cursor.getInt(0);
					maxColumns.add(maxColumnCount);
				}
			}

			if (null != cursor) {
				try {
					cursor.close();
				} catch (Exception e) {
					Log.e("WordPalleteAccess",
							"Exception in closing cursor" + e.getMessage());
				}
			}
		}
		return maxColumns;

	}

	/**
	 * Gets information about pallet within particular color
	 * 
	 * @param wordId
	 * @param palletColor
	 */

	public static ArrayList<PalleteData> getWordPalletesData(String palletColor, int wordId) {

		// DISTINCT covers all selected columns and Z_PK is not among them, so fully identical rows
		// collapse into one. Sorting by row and then index returns the tiles row by row, left to
		// right.
		String getWordPalletesQuery = "select distinct " + COLUMN_INDEX + ","
				+ COLUMN_COLOR + "," + COLUMN_ROWINDEX + "," + COLUMN_WORD + ","
				+ COLUMN_LETTER + "," + COLUMN_LETTER_CHARACTER + ","
				+ COLUMN_IS_CARD_TILE + "," + COLUMN_CATEGORY + " from "
				+ TABLE_NAME + " where " + COLUMN_WORD + " ="
				+ wordId + " and " + COLUMN_COLOR + "=?"
				+ " order by ZROWINDEX," + COLUMN_INDEX;

		ArrayList<PalleteData> palletDataList = new ArrayList<PalleteData>();
		Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(getWordPalletesQuery,
				new String[] { String.valueOf(palletColor) });

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				// Each entry is created as a WordPalleteData but stored in a list of PalleteData.
				WordPalleteData palletData = new WordPalleteData();
				palletData.setIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_INDEX)));
				palletData.setColor(cursor.getString(cursor.getColumnIndex(COLUMN_COLOR)));
				palletData.setLetter(cursor.getString(cursor.getColumnIndex(COLUMN_LETTER)));
				palletData.setLetterCharacter(cursor.getString(cursor.getColumnIndex(COLUMN_LETTER_CHARACTER)));
				palletData.setRowIndex(cursor.getInt(cursor.getColumnIndex(
						COLUMN_ROWINDEX)));
				palletData.setCardTile(cursor.getInt(cursor.getColumnIndex(
						COLUMN_IS_CARD_TILE)));
				palletData.setCategory(cursor.getString(cursor.getColumnIndex(
						COLUMN_CATEGORY)));
				// ZWORD is selected but not read back; the word id comes from the argument.
				palletData.setWordId(wordId);
				palletDataList.add(palletData);
			}
		}

		if (null != cursor) {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("WordPalleteAccess",
						"Exception in closing cursor" + e.getMessage());
			}
		}


		return palletDataList;
	}
	
	/**
	 * Same query and mapping as the colour-filtered overload, but without the colour condition, so
	 * tiles of all colours are interleaved in row and index order.
	 */
	public static ArrayList<PalleteData> getWordPalletesData(int wordId) {

		
		
		String getWordPalletesQuery = "select distinct " 
				+ COLUMN_INDEX + "," + COLUMN_COLOR + ","
				+ COLUMN_ROWINDEX + "," + COLUMN_WORD + "," 
				+ COLUMN_LETTER + "," + COLUMN_LETTER_CHARACTER + ","
				+ COLUMN_IS_CARD_TILE + "," + COLUMN_CATEGORY 
				+ " from "+ TABLE_NAME + " where " + COLUMN_WORD + " ="
				+ wordId + "   order by ZROWINDEX," + COLUMN_INDEX;

		ArrayList<PalleteData> palletDataList = new ArrayList<PalleteData>();
		Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(getWordPalletesQuery, null);

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				WordPalleteData palletData = new WordPalleteData();
				palletData.setIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_INDEX)));
				palletData.setColor(cursor.getString(cursor.getColumnIndex(COLUMN_COLOR)));
				palletData.setLetter(cursor.getString(cursor.getColumnIndex(COLUMN_LETTER)));
				palletData.setLetterCharacter(cursor.getString(cursor.getColumnIndex(COLUMN_LETTER_CHARACTER)));
				palletData.setRowIndex(cursor.getInt(cursor.getColumnIndex(
						COLUMN_ROWINDEX)));
				palletData.setCardTile(cursor.getInt(cursor.getColumnIndex(
						COLUMN_IS_CARD_TILE)));
				palletData.setCategory(cursor.getString(cursor.getColumnIndex(
						COLUMN_CATEGORY)));
				palletData.setWordId(wordId);
				palletDataList.add(palletData);
			}
		}

		if (null != cursor) {
			try {
				cursor.close();
			} catch (Exception e) {
				Log.e("WordPalleteAccess",
						"Exception in closing cursor" + e.getMessage());
			}
		}


		return palletDataList;
	}

}
