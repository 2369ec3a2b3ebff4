/*
 * Loads the procedures of one lesson from the static database in index order and attaches a color
 * palette to each one. For every row it copies the fields into ProcedureData. It then passes the
 * row id to ColorPalleteUtils.getProcedureColorPalleteInfo, which queries ProcedurePalleteAccess.
 * A procedure without palette colors gets null as its palette info.
 */
package com.calrivik.bartontiles.db.access;

import android.database.Cursor;
import android.util.Log;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.data.ProcedureData;
import com.calrivik.bartontiles.data.utils.ColorPalleteUtils;

import java.util.ArrayList;

public class ProcedureAccess {
    private static final String COLUMN_AUTOPULL = "ZAUTOPULLWORD";
    private static final String COLUMN_ID = "Z_PK";
    private static final String COLUMN_INDEX = "ZINDEX";
    private static final String COLUMN_LEFT_PALLETE_AVAILABLE = "ZLEFTPALLETEAVAILABLE";
    private static final String COLUMN_LESSON = "ZLESSON";
    private static final String COLUMN_RIGHT_PALLETE_AVAILABLE = "ZRIGHTPALLETEAVAILABLE";
    private static final String COLUMN_TITLE = "ZTITLE";
    private static final String TABLE_NAME = "ZPROCEDURES";

    /**
     * Needs an instance and returns an empty list when the lesson has no procedures. Exceptions
     * are not caught here, unlike the read methods of LessonAccess and LevelAccess.
     */
    public ArrayList<ProcedureData> getProcedureData(int lesson) {
        // The selected column names are written out literally and must match the constants read
        // below.
        String sql = "select Z_PK,ZINDEX,ZTITLE,ZAUTOPULLWORD,ZLEFTPALLETEAVAILABLE,ZRIGHTPALLETEAVAILABLE" +
                " from "+TABLE_NAME +
                " where "+COLUMN_LESSON+" ="+lesson +" order by "+COLUMN_INDEX;
        ArrayList<ProcedureData> dataList = new ArrayList<ProcedureData>();
        Cursor c = BartonApp.sqLiteStaticDatabase.rawQuery(sql,null);
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                ProcedureData data = new ProcedureData();
                data.id = c.getInt(c.getColumnIndex(COLUMN_ID));
                data.index = c.getInt(c.getColumnIndex(COLUMN_INDEX));
                data.title = c.getString(c.getColumnIndex(COLUMN_TITLE));
                data.autoPullWord = c.getInt(c.getColumnIndex(COLUMN_AUTOPULL));
                data.lesson = lesson;
                data.setLeftPalleteAvailable(c.getInt(c.getColumnIndex(COLUMN_LEFT_PALLETE_AVAILABLE)));
                data.setRightPalleteAvailable(c.getInt(c.getColumnIndex(COLUMN_RIGHT_PALLETE_AVAILABLE)));
                // These checks only log; the palette flags are already set on data above.
                if (c.getInt(c.getColumnIndex(COLUMN_LEFT_PALLETE_AVAILABLE)) == 1) {
                    Log.d("ProcedureAccess", "LeftPallete" + c.getInt(c.getColumnIndex(COLUMN_LEFT_PALLETE_AVAILABLE)));
                }
                if (c.getInt(c.getColumnIndex(COLUMN_RIGHT_PALLETE_AVAILABLE)) == 1) {
                    Log.d("ProcedureAccess", "RightPallete" + c.getInt(c.getColumnIndex(COLUMN_RIGHT_PALLETE_AVAILABLE)));
                }
                dataList.add(data);
                // Every row triggers further palette queries, so the cost grows with the number of
                // procedures in the lesson.
                data.setColorPalleteInfo(ColorPalleteUtils.getProcedureColorPalleteInfo(data.id));
            }
        }
        c.close();
        return dataList;
    }
}
