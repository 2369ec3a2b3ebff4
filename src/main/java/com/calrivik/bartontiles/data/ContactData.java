/*
 * Holds one contact of a student, with an int primary-contact flag.
 */
package com.calrivik.bartontiles.data;

public class ContactData {
	
	public int id;
	public int studentId;
	public String phone;
	public String name;
	public String relation;
	public String email;
	public String createdDate;
	public int isPrimary;
	
}
