/*
 * Reads a procedure's tiles and row numbers from ZTILES through BartonApp.sqLiteStaticDatabase and
 * answers lookups over a tile list already in memory. getTileData and getRowList each run one
 * query, log any failure and return what they gathered so far. getTileColor, getLetter and
 * isLetterFound scan the list in order and stop at the first match, so when two tiles share a key
 * the earlier one wins, which for a list from getTileData is the one with the lower ZINDEX. The
 * class keeps no state, so every instance gives the same results.
 */
package com.calrivik.bartontiles.db.access;

import android.database.Cursor;
import android.util.Log;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.data.TileData;

import java.util.ArrayList;

public class TileAccess {

    private static final String TABLE_NAME = "ZTILES";
    private static final String COLUMN_ID = "Z_PK";
    private static final String COLUMN_COLOR = "ZCOLOR";
    private static final String COLUMN_LETTER = "ZLETTER";
    private static final String COLUMN_PROCEDURE = "ZPROCEDURE";
    private static final String COLUMN_SHOWUNDERLINE = "ZSHOWUNDERLINE";
    private static final String COLUMN_ROWINDEX = "ZROWINDEX";
    private static final String COLUMN_LETTER_CHARACTER = "ZLETTERCHARACTER";
    private static final String COLUMN_HIDDEN = "ZHIDDEN";
    private static final String COLUMN_SUPPORTS_ROTATION = "ZSUPPORTSROTATION";
    private static final String COLUMN_ROTATED_ANGLE = "ZROTATEDANGLE";
    private static final String COLUMN_LETTER2 = "ZLETTER2";
    private static final String COLUMN_COLOR2 = "ZCOLOR2";
    private static final String COLUMN_SHOW_SECOND_LETTER = "ZSHOWSECONDLETTER";


    /**
     * Maps each tile of the procedure, ordered by ZINDEX, into a TileData; flag columns such as
     * hidden, showUnderline and showSecondLetter are copied as raw ints. If the query or a column
     * read throws, the outer catch logs it and the tiles read so far are returned.
     */
    public ArrayList<TileData> getTileData(int procedureId) {
        String selectQuery = "select " + COLUMN_ID + "," + COLUMN_COLOR + "," + COLUMN_LETTER + "," + COLUMN_ROWINDEX + "," +
                COLUMN_SHOWUNDERLINE + "," + COLUMN_LETTER_CHARACTER + "," + COLUMN_HIDDEN + "," + COLUMN_SUPPORTS_ROTATION + "," + COLUMN_ROTATED_ANGLE + "," + COLUMN_LETTER2 + "," + COLUMN_COLOR2 + "," + COLUMN_SHOW_SECOND_LETTER
                + " from " + TABLE_NAME + " where " + COLUMN_PROCEDURE + " =" + procedureId + " order by ZINDEX";

        ArrayList<TileData> tiles = new ArrayList<>();

        try {

            Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(selectQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    TileData tileData = new TileData();

                    tileData.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    tileData.color = cursor.getString(cursor.getColumnIndex(COLUMN_COLOR));
                    tileData.letter = cursor.getString(cursor.getColumnIndex(COLUMN_LETTER));
                    tileData.letterCharacter = cursor.getString(cursor.getColumnIndex(COLUMN_LETTER_CHARACTER));
                    tileData.rowIndex = cursor.getInt(cursor.getColumnIndex(COLUMN_ROWINDEX));
                    tileData.showUnderline = cursor.getInt(cursor.getColumnIndex(COLUMN_SHOWUNDERLINE));
                    tileData.hidden = cursor.getInt(cursor.getColumnIndex(COLUMN_HIDDEN));
                    // The procedure is taken from the argument, which the where clause makes equal
                    // to the row's ZPROCEDURE.
                    tileData.procedure = procedureId;
                    tileData.letter2 = cursor.getString(cursor.getColumnIndex(COLUMN_LETTER2));
                    tileData.color2 = cursor.getString(cursor.getColumnIndex(COLUMN_COLOR2));
                    tileData.supportRotation = cursor.getInt(cursor.getColumnIndex(COLUMN_SUPPORTS_ROTATION));
                    tileData.rotatedAngle = cursor.getInt(cursor.getColumnIndex(COLUMN_ROTATED_ANGLE));
                    tileData.showSecondLetter = cursor.getInt(cursor.getColumnIndex(COLUMN_SHOW_SECOND_LETTER));

                    tiles.add(tileData);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception cursorException) {
                    Log.e("TileAccess", "Exception in closing cursor" + cursorException.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("TileAccess", "Exception in getTileData()" + e.getMessage());
        }

        return tiles;
    }

    /**
     * Returns each row index used by the procedure once, in ascending order, for example 0, 1, 3
     * when tiles sit in rows 0, 1 and 3. On a query error the list gathered so far is returned
     * after logging.
     */
    public ArrayList<Integer> getRowList(int procedureId) {
        String selectQuery = "select  distinct " + COLUMN_ROWINDEX + " from " + TABLE_NAME + " where " + COLUMN_PROCEDURE + " =" + procedureId + " order by " + COLUMN_ROWINDEX;

        ArrayList<Integer> rowList = new ArrayList<>();

        try {

            Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(selectQuery, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    rowList.add(cursor.getInt(0));
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception cursorException) {
                    Log.e("TileAccess", "Exception in closing cursor" + cursorException.getMessage());
                }
            }
        } catch (Exception e) {
            Log.e("TileAccess", "Exception in getRowList()" + e.getMessage());
        }

        return rowList;
    }

    /**
     * Finds the color of the first tile whose letter equals the argument. Returns null on a null
     * argument or when nothing matches.
     */
    public String getTileColor(ArrayList<TileData> tileDataList, String letter) {

        String tileColor = null;

        if (tileDataList == null || letter == null)
            return tileColor;

        for (TileData tile : tileDataList) {
            // String.equals is case-sensitive, so "a" does not match a tile lettered "A".
            if (tile.letter != null && tile.letter.equals(letter)) {
                tileColor = tile.color;
                break;
            }
        }

        return tileColor;
    }

    /**
     * Maps a letterCharacter to its tile's letter, returning an empty string rather than null when
     * the list or argument is null or nothing matches; null tiles are skipped. A matching tile
     * whose letter is null still yields null.
     */
    public String getLetter(ArrayList<TileData> tileDataList, String letterChar) {

        String letter = "";

        if (tileDataList == null || letterChar == null)
            return letter;

        for (TileData tile : tileDataList) {
            if (tile != null && tile.letterCharacter != null && tile.letterCharacter.equals(letterChar)) {
                letter = tile.letter;
                break;
            }
        }

        return letter;
    }

    /**
     * Uses the same scan as getTileColor but only reports whether a tile with exactly this letter
     * exists, skipping null tiles; a null list or letter gives false.
     */
    public boolean isLetterFound(ArrayList<TileData> tileDataList, String letter) {

        boolean isLetterAvailable = false;

        if (tileDataList == null || letter == null)
            return isLetterAvailable;

        for (TileData tile : tileDataList) {
            if (tile != null && tile.letter != null && tile.letter.equals(letter)) {
                isLetterAvailable = true;
                break;
            }
        }

        return isLetterAvailable;
    }
}
