/*
 * Reports whether a student can be reached by email, either through their own address or through
 * any of their contacts.
 */
package com.calrivik.bartontiles.data.utils;

import com.calrivik.bartontiles.data.ContactData;
import com.calrivik.bartontiles.data.StudentDetailsData;

public class StudentDataUtils {

	public static boolean hasEmail(StudentDetailsData studentData) {
		// An address made only of spaces counts as missing. When it is missing, contactList must
		// not be null.
		if (studentData.email != null && studentData.email.trim().length() > 0)
			return true;
		else {
			for (ContactData contact : studentData.contactList) {
				if (contact.email != null && contact.email.trim().length() > 0) {
					return true;
				}
			}
		}
		return false;
	}
}
