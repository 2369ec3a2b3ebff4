/*
 * Adds, edits, deletes and lists students' notes in BartonApp.sqLiteDatabase. A note is tied to a
 * student through ZSTUDENT and addressed on its own by Z_PK. Z_PK is the id that deleteStudentNote
 * and updateStudentNote take and the noteId that getStudentNoteList fills in.
 */
package com.calrivik.bartontiles.db.access;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.data.NoteData;

import java.util.ArrayList;

public class NotesAccess {
	public static final String COLUMN_ID = "Z_PK";
	public static final String TABLE_NAME = "ZNOTES";
	public static final String COLUMN_STUDENT_ID = "ZSTUDENT";
	public static final String COLUMN_CREATED_DATE = "ZCREATEDDATE";
	public static final String COLUMN_NOTE = "ZNOTE";

	/**
	 * The note id is neither written nor returned here, so callers get it by reading the list
	 * back.
	 */
	public static void insertStudentNote(NoteData data) {
		ContentValues insertValues = new ContentValues();
		insertValues.put(COLUMN_STUDENT_ID, data.studentId);
		insertValues.put(COLUMN_CREATED_DATE, data.createdDate);
		insertValues.put(COLUMN_NOTE, data.note);

		BartonApp.sqLiteDatabase.insert(TABLE_NAME, null, insertValues);
	}

	public static void deleteStudentNote(int noteId) {
		String deleteQuery = "delete from " + TABLE_NAME + " where "
				+ COLUMN_ID + " = " + noteId;
		BartonApp.sqLiteDatabase.execSQL(deleteQuery);
	}

	/**
	 * Only the note text changes; the student and created date stay as stored, and the row is
	 * matched by data.noteId.
	 */
	public static void updateStudentNote(NoteData data) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(COLUMN_NOTE, data.note);
		BartonApp.sqLiteDatabase.update(TABLE_NAME, contentValues, COLUMN_ID
				+ "= ?", new String[] { String.valueOf(data.noteId) });
	}

	public static ArrayList<NoteData> getStudentNoteList(int studentId) {
		ArrayList<NoteData> noteList = new ArrayList<NoteData>();

		// The join to ZSTUDENTS is left outer and only n.* is selected, so the notes of the
		// student come back even when no matching student row exists.
		String selectQuery = " select n.* from " + TABLE_NAME + " n "
				+ " left outer join ZSTUDENTS s "
				+ "on s.Z_PK = n."
				+ COLUMN_STUDENT_ID + " where " + COLUMN_STUDENT_ID + " = "
				+ studentId;

		Cursor c = BartonApp.sqLiteDatabase.rawQuery(selectQuery, null);
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				NoteData noteData = new NoteData();
				// studentId is taken from the argument, since the where clause fixes it.
				noteData.studentId = studentId;
				noteData.noteId = c.getInt(c.getColumnIndex(COLUMN_ID));
				noteData.note = c.getString(c.getColumnIndex(COLUMN_NOTE));
				noteData.createdDate = c.getString(c
						.getColumnIndex(COLUMN_CREATED_DATE));
				noteList.add(noteData);
			}
		}
		c.close();
		return noteList;
	}
}
