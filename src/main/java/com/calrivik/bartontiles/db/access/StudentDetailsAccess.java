/*
 * Stores and reads student records in ZSTUDENTS through BartonApp.sqLiteDatabase, with
 * getStudentDetail also joining the student's rows from ZCONTACTS. insert writes a new row without
 * setting Z_PK, getLastInsertedId reads the largest Z_PK back, and updateStudent and deleteStudent
 * find a row by that key. getStudentDetails and getStudentDetailsList fill only the id and names,
 * while getStudentDetail fills every column plus a contact list. checkStudentExists and
 * getStudentsCount answer questions from the same table without building records.
 */
package com.calrivik.bartontiles.db.access;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.data.ContactData;
import com.calrivik.bartontiles.data.StudentDetailsData;

import java.util.ArrayList;

public class StudentDetailsAccess {

    /**
     * These three names are public, unlike the rest, so code outside this class can refer to the
     * table, its key and its reading-index column.
     */
    public static final String TABLE_NAME = "ZSTUDENTS";
    public static final String COLUMN_ID = "Z_PK";
    public static final String COLUMN_READING_INDEX = "ZREADINGINDEX";
    private static final String COLUMN_FIRST_NAME = "ZFIRSTNAME";
    private static final String COLUMN_LAST_NAME = "ZLASTNAME";
    private static final String COLUMN_PROFILE_IMAGE = "ZPROFILEIMAGE";
    private static final String COLUMN_STREET = "ZSTREET";
    private static final String COLUMN_CITY = "ZCITY";
    private static final String COLUMN_STATE = "ZSTATE";
    private static final String COLUMN_COUNTRY = "ZCOUNTRY";
    private static final String COLUMN_ZIP = "ZZIP";
    private static final String COLUMN_EMAIL = "ZEMAIL";
    private static final String COLUMN_PHONE = "ZPHONE";
    private static final String COLUMN_SCHOOL = "ZSCHOOL";
    private static final String COLUMN_GRADE = "ZGRADE";
    private static final String COLUMN_DATE_OF_BIRTH = "ZDATEOFBIRTH";
    private static final String COLUMN_AGE = "ZAGE";
    private static final String COLUMN_WORD_POSITION = "ZWORDPOSITION";
    private static final String COLUMN_CREATED_DATE = "ZCREATEDDATE";

    /**
     * Copies every field, including readingIndex, into a new row; the key column is not put, so
     * the row's key is left to the database. The row id that insert returns is not used here.
     */
    public static void insert(StudentDetailsData studentDetailsData) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_AGE, studentDetailsData.age);
        contentValues.put(COLUMN_WORD_POSITION, studentDetailsData.wordPosition);
        contentValues.put(COLUMN_CREATED_DATE, studentDetailsData.createdDate);
        contentValues.put(COLUMN_DATE_OF_BIRTH, studentDetailsData.dateOfBirth);
        contentValues.put(COLUMN_CITY, studentDetailsData.city);
        contentValues.put(COLUMN_COUNTRY, studentDetailsData.country);
        contentValues.put(COLUMN_EMAIL, studentDetailsData.email);
        contentValues.put(COLUMN_FIRST_NAME, studentDetailsData.firstName);
        contentValues.put(COLUMN_GRADE, studentDetailsData.grade);
        contentValues.put(COLUMN_LAST_NAME, studentDetailsData.lastName);
        contentValues.put(COLUMN_PHONE, studentDetailsData.phone);
        contentValues.put(COLUMN_PROFILE_IMAGE, studentDetailsData.profileImage);
        contentValues.put(COLUMN_READING_INDEX, studentDetailsData.readingIndex);
        contentValues.put(COLUMN_SCHOOL, studentDetailsData.school);
        contentValues.put(COLUMN_STATE, studentDetailsData.state);
        contentValues.put(COLUMN_STREET, studentDetailsData.street);
        contentValues.put(COLUMN_ZIP, studentDetailsData.zip);

        BartonApp.sqLiteDatabase.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * Walks every student but fills one object, so it returns null for an empty table and
     * otherwise holds only the id and names of the last row visited. Without an order by clause,
     * which row comes last is up to SQLite.
     */
    public static StudentDetailsData getStudentDetails() {

        StudentDetailsData studentDetailsData = null;
        String selectQuery = "select * from " + TABLE_NAME;

        Cursor cursor = BartonApp.sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            studentDetailsData = new StudentDetailsData();
            while (cursor.moveToNext()) {

                studentDetailsData.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                studentDetailsData.firstName = cursor.getString(cursor.getColumnIndex(COLUMN_FIRST_NAME));
                studentDetailsData.lastName = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_NAME));

            }
        }
        cursor.close();
        return studentDetailsData;
    }

    /**
     * Loads one student with all fields and its contacts. The left outer join yields one row per
     * contact, or one row with empty contact columns when the student has none, and the student
     * columns repeat on every row. Returns null when no student has that id.
     */
    public static StudentDetailsData getStudentDetail(int id) {

        StudentDetailsData studentDetailsData = null;
        ArrayList<ContactData> contactList = new ArrayList<ContactData>();
        // Contact columns are aliased because ZCONTACTS shares names such as Z_PK, ZEMAIL and
        // ZPHONE with ZSTUDENTS; with the aliases, COLUMN_ID and the other student names read the
        // student's values.
        String selectQuery = "select s.*,c.Z_PK as contactId,c.ZISPRIMARY as isPrimary ,c.ZSTUDENT as studentId,c.ZCREATEDATE as contactCreatedDate,c.ZEMAIL as contactEmail,c.ZNAME as contactName,c.ZPHONE as contactPhone,c.ZRELATION as contactRelation from ZSTUDENTS s left outer join ZCONTACTS c on s.Z_PK = c.ZSTUDENT where s.Z_PK = " + id;


        Cursor cursor = BartonApp.sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                // A new object is made for each joined row, but each one is given the same
                // contactList, so the object kept from the last row carries all the contacts.
                // Example: a student with two contacts gives two rows; the second object is
                // returned and its list holds both contacts.
                studentDetailsData = new StudentDetailsData();
                studentDetailsData.age = cursor.getInt(cursor.getColumnIndex(COLUMN_AGE));
                studentDetailsData.city = cursor.getString(cursor.getColumnIndex(COLUMN_CITY));
                studentDetailsData.country = cursor.getString(cursor.getColumnIndex(COLUMN_COUNTRY));
                studentDetailsData.createdDate = cursor.getString(cursor.getColumnIndex(COLUMN_CREATED_DATE));
                studentDetailsData.dateOfBirth = cursor.getString(cursor.getColumnIndex(COLUMN_DATE_OF_BIRTH));
                studentDetailsData.email = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL));
                studentDetailsData.firstName = cursor.getString(cursor.getColumnIndex(COLUMN_FIRST_NAME));
                studentDetailsData.grade = cursor.getString(cursor.getColumnIndex(COLUMN_GRADE));
                studentDetailsData.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                studentDetailsData.lastName = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_NAME));
                studentDetailsData.phone = cursor.getString(cursor.getColumnIndex(COLUMN_PHONE));
                studentDetailsData.profileImage = cursor.getString(cursor.getColumnIndex(COLUMN_PROFILE_IMAGE));
                studentDetailsData.readingIndex = cursor.getString(cursor.getColumnIndex(COLUMN_READING_INDEX));
                studentDetailsData.school = cursor.getString(cursor.getColumnIndex(COLUMN_SCHOOL));
                studentDetailsData.state = cursor.getString(cursor.getColumnIndex(COLUMN_STATE));
                studentDetailsData.street = cursor.getString(cursor.getColumnIndex(COLUMN_STREET));
                studentDetailsData.wordPosition = cursor.getInt(cursor.getColumnIndex(COLUMN_WORD_POSITION));
                studentDetailsData.zip = cursor.getString(cursor.getColumnIndex(COLUMN_ZIP));
                // Left outer join: rows without a contact have no contactId
                int contactId = cursor.getInt(cursor.getColumnIndex("contactId"));

                // Only rows with a positive contact key add a ContactData.
                if (contactId > 0) {

                    int isPrimary = cursor.getInt(cursor.getColumnIndex("isPrimary"));
                    String createdDate = cursor.getString(cursor.getColumnIndex("contactCreatedDate"));
                    String email = cursor.getString(cursor.getColumnIndex("contactEmail"));
                    String name = cursor.getString(cursor.getColumnIndex("contactName"));
                    String phone = cursor.getString(cursor.getColumnIndex("contactPhone"));
                    String relation = cursor.getString(cursor.getColumnIndex("contactRelation"));

                    ContactData contactData = new ContactData();
                    contactData.createdDate = createdDate;
                    contactData.email = email;
                    contactData.isPrimary = isPrimary;
                    contactData.name = name;
                    contactData.phone = phone;
                    contactData.relation = relation;
                    // The argument equals the row's ZSTUDENT value because the join matches on it.
                    contactData.studentId = id;

                    contactList.add(contactData);
                }

                studentDetailsData.contactList = contactList;
            }
        }
        cursor.close();

        return studentDetailsData;
    }

    /**
     * Returns students whose first or last name starts with search, with only id and names filled.
     * The bound pattern is search plus "%", so "Jo" becomes "Jo%" and matches "John" and "joan",
     * since SQLite's LIKE ignores ASCII case by default. A % or _ in search also acts as a
     * wildcard, and a null search becomes "null%" through string concatenation.
     */
    public static ArrayList<StudentDetailsData> getStudentDetailsList(String search, boolean isFirstName) {

        String queryCondition = search + "%";
        String condition;

        if (isFirstName) {
            // Sorting on LOWER keeps "adam" next to "Adam" instead of placing it after every
            // capitalised name.
            condition = " WHERE " + COLUMN_FIRST_NAME + " LIKE ? ORDER BY LOWER(" + COLUMN_FIRST_NAME + ") ASC";
        } else {
            condition = " WHERE " + COLUMN_LAST_NAME + " LIKE ?  ORDER BY LOWER(" + COLUMN_LAST_NAME + ") ASC";
        }

        ArrayList<StudentDetailsData> studentDetailsList = new ArrayList<>();
        String selectQuery = "select * from ZSTUDENTS" + condition;

        Cursor cursor = BartonApp.sqLiteDatabase.rawQuery(selectQuery, new String[]{queryCondition});
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                StudentDetailsData studentDetailsData = new StudentDetailsData();
                studentDetailsData.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                studentDetailsData.firstName = cursor.getString(cursor.getColumnIndex(COLUMN_FIRST_NAME));
                studentDetailsData.lastName = cursor.getString(cursor.getColumnIndex(COLUMN_LAST_NAME));

                studentDetailsList.add(studentDetailsData);
            }
        }
        cursor.close();

        return studentDetailsList;
    }

    /**
     * Removes only the ZSTUDENTS row with that key; this method leaves ZCONTACTS untouched. An id
     * that matches no row deletes nothing.
     */
    public static void deleteStudent(int studentId) {
        String deleteQuery = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + "=" + studentId;
        BartonApp.sqLiteDatabase.execSQL(deleteQuery);
    }

    /**
     * Returns the largest Z_PK in the table, which is the key of the row insert just wrote only
     * while new rows get the highest key. The MAX aggregate yields one row, which the single
     * moveToNext reaches.
     */
    public static int getLastInsertedId() {
        int lastId = 0;
        String selectQuery = "SELECT MAX(" + COLUMN_ID + ") FROM " + TABLE_NAME;

        Cursor cursor = BartonApp.sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToNext();
            lastId = cursor.getInt(0);
        }
        cursor.close();
        return lastId;
    }

    /**
     * Writes back the same fields as insert except readingIndex, so ZREADINGINDEX keeps its stored
     * value. The row is found by studentDetailsData.id bound as text; an id with no row updates
     * nothing.
     */
    public static void updateStudent(StudentDetailsData studentDetailsData) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_AGE, studentDetailsData.age);
        contentValues.put(COLUMN_WORD_POSITION, studentDetailsData.wordPosition);
        contentValues.put(COLUMN_CREATED_DATE, studentDetailsData.createdDate);
        contentValues.put(COLUMN_DATE_OF_BIRTH, studentDetailsData.dateOfBirth);
        contentValues.put(COLUMN_CITY, studentDetailsData.city);
        contentValues.put(COLUMN_COUNTRY, studentDetailsData.country);
        contentValues.put(COLUMN_EMAIL, studentDetailsData.email);
        contentValues.put(COLUMN_FIRST_NAME, studentDetailsData.firstName);
        contentValues.put(COLUMN_GRADE, studentDetailsData.grade);
        contentValues.put(COLUMN_LAST_NAME, studentDetailsData.lastName);
        contentValues.put(COLUMN_PHONE, studentDetailsData.phone);
        contentValues.put(COLUMN_PROFILE_IMAGE, studentDetailsData.profileImage);
        contentValues.put(COLUMN_SCHOOL, studentDetailsData.school);
        contentValues.put(COLUMN_STATE, studentDetailsData.state);
        contentValues.put(COLUMN_STREET, studentDetailsData.street);
        contentValues.put(COLUMN_ZIP, studentDetailsData.zip);

        BartonApp.sqLiteDatabase.update(TABLE_NAME, contentValues, COLUMN_ID + "= ?", new String[]{String.valueOf(studentDetailsData.id)});
    }

    /**
     * count(*) returns one row even for an empty table, so the first branch supplies the result,
     * including 0 when there are no students.
     */
    public static int getStudentsCount() {

        String selectQuery = "select count(*)  from " + TABLE_NAME;
        Cursor cursor = BartonApp.sqLiteDatabase.rawQuery(selectQuery, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                // The cursor is closed here because this early return skips the close below.
                cursor.close();
                return count;
            }
        }
        cursor.close();
        return 0;
    }

    /**
     * True when at least one row has exactly this first and last name. The = comparison is
     * case-sensitive under SQLite's default collation, so "ann" and "Ann" count as different
     * names.
     */
    public static boolean checkStudentExists(String firstName, String lastName) {

        String condition = " WHERE " + COLUMN_FIRST_NAME + "= ?  AND " + "  " + COLUMN_LAST_NAME + "= ?";
        String selectQuery = "SELECT " + COLUMN_ID + " FROM " + TABLE_NAME + condition;

        Cursor cursor = BartonApp.sqLiteDatabase.rawQuery(selectQuery, new String[]{firstName, lastName});

        boolean exists = cursor != null && cursor.getCount() > 0;
        cursor.close();
        return exists;
    }
}
