/*
 * Holds a student's profile: names, birth date, age, address, school, grade, reading index and
 * profile image, plus a list of contacts.
 */
package com.calrivik.bartontiles.data;

import java.util.ArrayList;

public class StudentDetailsData {
	
	public int id = 0;
	public String createdDate = "";
	public String dateOfBirth = "";
	public String city = "";
	public String country = "";
	public String email = "";
	public String firstName = "";
	public String lastName = "";
	public String grade = "";
	public int age = 0;
	public String phone = "";
	public String profileImage = "";
	public String readingIndex = "";
	public String school = "";
	public String state = "";
	public String street = "";
	public String zip = "";
	/**
	 * Has no default and stays null until it is assigned, unlike the string fields, which start
	 * empty.
	 */
	public ArrayList<ContactData> contactList;
	public int wordPosition = 0;
	

}
