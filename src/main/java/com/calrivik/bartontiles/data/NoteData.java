/*
 * Holds one note's text and creation date, keyed by note id and student id.
 */
package com.calrivik.bartontiles.data;

public class NoteData {
	
	public int noteId = 0;
	public int studentId = 0;
	public String createdDate = "";
	public String note = "";

}
