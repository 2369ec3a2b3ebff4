/*
 * Reads, adds and deletes the contact rows of students in BartonApp.sqLiteDatabase. Contacts are
 * tied to a student through the ZSTUDENT column. getContact and deleteContact therefore act on all
 * contacts of one student at once, not on a single contact.
 */
package com.calrivik.bartontiles.db.access;

import android.database.Cursor;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.data.ContactData;

import java.util.ArrayList;

public class ContactAccessClass {
	/**
	 * These are the column names of the contacts table, and getContact looks each one up by name,
	 * so they must match the schema exactly.
	 */
	public static final String COLUMN_CREATEDATE = "ZCREATEDATE";
	public static final String COLUMN_EMAIL = "ZEMAIL";
	public static final String COLUMN_ID = "Z_PK";
	public static final String COLUMN_ISPRIMARY = "ZISPRIMARY";
	public static final String COLUMN_NAME = "ZNAME";
	public static final String COLUMN_PHONE = "ZPHONE";
	public static final String COLUMN_RELATION = "ZRELATION";
	public static final String COLUMN_STUDENT_ID = "ZSTUDENT";
	public static final String TABLE_NAME = "ZCONTACTS";

	public static void insert(ContactData data) {
		// Z_PK is not part of the insert, and the seven placeholders line up with the seven listed
		// columns in order.
		String insertQuery = "insert into " + TABLE_NAME + " ("
				+ COLUMN_STUDENT_ID + "," + COLUMN_ISPRIMARY + ","
				+ COLUMN_CREATEDATE + "," + COLUMN_EMAIL + "," + COLUMN_NAME
				+ "," + COLUMN_PHONE + "," + COLUMN_RELATION + ")" + " values (?,?,?,?,?,?,?)";
		// values are bound as text
		BartonApp.sqLiteDatabase.execSQL(insertQuery, new Object[] {
				String.valueOf(data.studentId), String.valueOf(data.isPrimary),
				String.valueOf(data.createdDate), String.valueOf(data.email),
				String.valueOf(data.name), String.valueOf(data.phone),
				String.valueOf(data.relation) });
	}

	/**
	 * Maps each matching row, column by column, into a new ContactData and returns an empty list
	 * when the student has none.
	 */
	public static ArrayList<ContactData> getContact(int studentId) {
		ArrayList<ContactData> list = new ArrayList<ContactData>();
		String selectQuery = "select * from " + TABLE_NAME + " where "
				+ COLUMN_STUDENT_ID + " = " + studentId;
		Cursor c = BartonApp.sqLiteDatabase.rawQuery(selectQuery, null);
		if (c != null && c.getCount() > 0) {
			while (c.moveToNext()) {
				ContactData data = new ContactData();
				data.id = c.getInt(c.getColumnIndex(COLUMN_ID));
				data.createdDate = c.getString(c.getColumnIndex(COLUMN_CREATEDATE));
				data.email = c.getString(c.getColumnIndex(COLUMN_EMAIL));
				data.isPrimary = c.getInt(c.getColumnIndex(COLUMN_ISPRIMARY));
				data.name = c.getString(c.getColumnIndex(COLUMN_NAME));
				data.phone = c.getString(c.getColumnIndex(COLUMN_PHONE));
				data.relation = c.getString(c.getColumnIndex(COLUMN_RELATION));
				data.studentId = c.getInt(c.getColumnIndex(COLUMN_STUDENT_ID));

				list.add(data);
			}
		}
		// The cursor is closed after the loop, and the returned objects keep no reference to it.
		c.close();
		return list;
	}

	/**
	 * Removes every contact of the given student in one statement; a student without contacts is
	 * left unchanged.
	 */
	public static void deleteContact(int studentId) {
		String deleteQuery = "DELETE FROM "+TABLE_NAME+" WHERE "+COLUMN_STUDENT_ID+"=" + studentId;
		BartonApp.sqLiteDatabase.execSQL(deleteQuery);
	}
}
