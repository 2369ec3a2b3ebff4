/*
 * Reads pallete tile rows for a procedure from the ZPROCEDUREPALLETES table through
 * BartonApp.sqLiteStaticDatabase and turns them into lists. getPalletColors yields the procedure's
 * colors; a list like that can be passed to getPalletColorColumns for the widest row of each
 * color, while a single color goes to getCategories or the color overload of
 * getProcedurePalletesData. Every method opens its own cursor, copies the rows into a new list and
 * closes the cursor before returning, so calls share nothing but the static database handle. An
 * empty result set yields an empty list.
 */
package com.calrivik.bartontiles.db.access;

import android.database.Cursor;
import android.util.Log;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.data.PalleteData;
import com.calrivik.bartontiles.data.ProcedurePalleteData;
import com.calrivik.bartontiles.data.utils.ColorComparator;

import java.util.ArrayList;
import java.util.Collections;

public class ProcedurePalleteAccess {


    private static final String TABLE_NAME = "ZPROCEDUREPALLETES";
    private static final String COLUMN_ID = "Z_PK";
    private static final String COLUMN_INDEX = "ZINDEX";
    private static final String COLUMN_COLOR = "ZCOLOR";
    private static final String COLUMN_ROWINDEX = "ZROWINDEX";
    private static final String COLUMN_PROCEDURE = "ZPROCEDURE";
    private static final String COLUMN_LETTER = "ZLETTER";
    private static final String COLUMN_LETTER_CHARACTER = "ZLETTERCHARACTER";
    private static final String COLUMN_IS_CARD_TILE = "ZISCARDTILE";
    private static final String COLUMN_CATEGORY = "ZCATEGORY";

    /**
     * Returns each distinct category for one procedure and color, ordered by ZINDEX. The color is
     * bound as a query parameter. A null color becomes the text "null" through String.valueOf, so
     * it matches no row unless a color is stored as that text.
     */
    public static ArrayList<String> getCategories(int procedureId, String palletColor) {

        ArrayList<String> categoryList = new ArrayList<String>();

        String selectQuery = " select  distinct " + COLUMN_CATEGORY + " from "
                + TABLE_NAME + " where " + COLUMN_PROCEDURE + " =" + procedureId
                + " and " + COLUMN_COLOR + "=?  order by " + COLUMN_INDEX;

        Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(selectQuery, new String[]{String.valueOf(palletColor)});
        // With a null or empty cursor the loop is skipped and the empty list is returned.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                categoryList.add(cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY)));
            }
        }
        // A failure while closing is only logged, so the collected list is still returned.
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Log.e("ProcedurePalleteAccess", "Exception in closing cursor" + e.getMessage());
            }
        }

        return categoryList;

    }

    /**
     * Returns each distinct color used by the procedure, in the order ColorComparator gives rather
     * than the SQL order.
     */
    public static ArrayList<String> getPalletColors(int procedureId) {

        String selectQuery = " select distinct " + COLUMN_COLOR + " from "
                + TABLE_NAME + " where " + COLUMN_PROCEDURE + " =" + procedureId + " order by " + COLUMN_INDEX;

        ArrayList<String> palletList = new ArrayList<String>();

        Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                String color = cursor.getString(cursor.getColumnIndex(COLUMN_COLOR));

                palletList.add(color);
            }
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Log.e("ProcedurePalleteAccess", "Exception in closing cursor" + e.getMessage());
            }
        }

        // Collections.sort is stable, so colors the comparator treats as equal keep the ZINDEX
        // order the query produced.
        Collections.sort(palletList, new ColorComparator());

        return palletList;

    }

    /**
     * Builds one ProcedurePalleteData per distinct row of the procedure for one color, ordered by
     * row and then by index within the row, and returns them typed as PalleteData. DISTINCT spans
     * all eight selected columns, so rows that differ only in columns not selected, such as Z_PK,
     * collapse into one entry.
     */
    public static ArrayList<PalleteData> getProcedurePalletesData(String color, int procedureId) {

        String selectQuery = "select distinct " + COLUMN_INDEX + "," + COLUMN_COLOR + "," + COLUMN_ROWINDEX + "," + COLUMN_PROCEDURE + "," + COLUMN_LETTER + "," + COLUMN_LETTER_CHARACTER + "," +
                COLUMN_IS_CARD_TILE + "," + COLUMN_CATEGORY + " from " + TABLE_NAME + " where " + COLUMN_PROCEDURE + " =" + procedureId + " and " + COLUMN_COLOR + "=? order by " + COLUMN_ROWINDEX + "," + COLUMN_INDEX;

        ArrayList<PalleteData> palletData = new ArrayList<PalleteData>();

        // As in getCategories, a null color is bound as the text "null".
        Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(selectQuery, new String[]{String.valueOf(color)});
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                ProcedurePalleteData procedurePalleteData = new ProcedurePalleteData();

                procedurePalleteData.setIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_INDEX)));
                procedurePalleteData.setColor(cursor.getString(cursor.getColumnIndex(COLUMN_COLOR)));
                procedurePalleteData.setLetter(cursor.getString(cursor.getColumnIndex(COLUMN_LETTER)));
                procedurePalleteData.setLetterCharacter(cursor.getString(cursor.getColumnIndex(COLUMN_LETTER_CHARACTER)));
                procedurePalleteData.setRowIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_ROWINDEX)));
                procedurePalleteData.setCardTile(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_CARD_TILE)));
                procedurePalleteData.setCategory(cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY)));
                // The procedure id comes from the argument, which the where clause already makes
                // equal to the row's ZPROCEDURE.
                procedurePalleteData.setProcedureId(procedureId);

                palletData.add(procedurePalleteData);
            }
        }
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Log.e("ProcedurePalleteAccess", "Exception in closing cursor" + e.getMessage());
            }
        }

        return palletData;
    }

    /**
     * Returns one widest-row count per color, in the same order as the input list. Example: if a
     * color's rows hold 3, 5 and 2 tiles, the grouped counts sort as 5, 3, 2 and the limit keeps
     * 5. A color with no rows gives no result row and adds nothing, so the output is then shorter
     * than the input and positions stop lining up.
     */
    public static ArrayList<Integer> getPalletColorColumns(int procedureId, ArrayList<String> palletColorList) {
        ArrayList<Integer> columnList = new ArrayList<Integer>();

        for (String palleteColor : palletColorList) {
            // Largest number of tiles in any single row for this color
            String selectQuery = "SELECT  count(*)  as Result FROM " + TABLE_NAME + "  where " + COLUMN_PROCEDURE + "= " + procedureId + " and " + COLUMN_COLOR + "=?  group by " + COLUMN_ROWINDEX + " order by Result desc limit 1";
            // One query runs per color, and each cursor is closed before the next color's query.
            Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(selectQuery, new String[]{String.valueOf(palleteColor)});
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Column 0 is the Result count; with limit 1 the loop adds at most one value
                    // per color.
                    int count = cursor.getInt(0);
                    columnList.add(count);
                }
            }
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Log.e("ProcedurePalleteAccess", "Exception in closing cursor" + e.getMessage());
                }
            }
        }

        return columnList;


    }

    /**
     * Maps rows the same way as the color overload but across every color of the procedure.
     * Because ordering is by row and then index, tiles of different colors are interleaved within
     * each row.
     */
    public static ArrayList<PalleteData> getProcedurePalletesData(int procedureId) {

        String selectQuery = "select distinct " + COLUMN_INDEX + "," + COLUMN_COLOR + "," + COLUMN_ROWINDEX + "," + COLUMN_PROCEDURE + "," + COLUMN_LETTER + "," + COLUMN_LETTER_CHARACTER + "," +
                COLUMN_IS_CARD_TILE + "," + COLUMN_CATEGORY + " from " + TABLE_NAME + " where " + COLUMN_PROCEDURE + " =" + procedureId + " " + "  order by " + COLUMN_ROWINDEX + "," + COLUMN_INDEX;

        ArrayList<PalleteData> palletData = new ArrayList<PalleteData>();

        Cursor cursor = BartonApp.sqLiteStaticDatabase.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                ProcedurePalleteData procedurePalleteData = new ProcedurePalleteData();

                procedurePalleteData.setIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_INDEX)));
                procedurePalleteData.setColor(cursor.getString(cursor.getColumnIndex(COLUMN_COLOR)));
                procedurePalleteData.setLetter(cursor.getString(cursor.getColumnIndex(COLUMN_LETTER)));
                procedurePalleteData.setLetterCharacter(cursor.getString(cursor.getColumnIndex(COLUMN_LETTER_CHARACTER)));
                procedurePalleteData.setRowIndex(cursor.getInt(cursor.getColumnIndex(COLUMN_ROWINDEX)));
                procedurePalleteData.setCardTile(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_CARD_TILE)));
                procedurePalleteData.setCategory(cursor.getString(cursor.getColumnIndex(COLUMN_CATEGORY)));
                procedurePalleteData.setProcedureId(procedureId);

                palletData.add(procedurePalleteData);
            }
        }

        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                Log.e("ProcedurePalleteAccess", "Exception in closing cursor" + e.getMessage());
            }
        }
        return palletData;
    }
}
