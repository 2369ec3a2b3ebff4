/*
 * Walks the student add form through its save-time checks, tapping Save after each edit and
 * reading the alert, so the test fixes the order in which the checks run. It reuses the
 * students-screen helpers from StudentsScreenTest and ends by showing that no rejected save stored
 * a student.
 */
package com.calrivik.bartontiles;

import static com.calrivik.bartontiles.AppDriver.awaitAlert;
import static com.calrivik.bartontiles.AppDriver.click;
import static com.calrivik.bartontiles.AppDriver.dismissAlert;
import static com.calrivik.bartontiles.AppDriver.type;
import static com.calrivik.bartontiles.StudentsScreenTest.add;
import static com.calrivik.bartontiles.StudentsScreenTest.students;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calrivik.bartontiles.db.access.StudentDetailsAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Issue 4: the checks the add form makes before it saves, in their order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StudentRulesTest {

	@Test
	public void addFormValidationBranches() {
		Activity s = students("st.rules");
		// One stored student gives the duplicate-name check something to match.
		add(s, "Ann", "Older");
		click(s, R.id.btnAddStudent);
		expectAlert(s, R.string.add_student_validation_fn);
		type(s, R.id.etFirstName, "Ann");
		expectAlert(s, R.string.add_student_validation_ln);
		type(s, R.id.etLastName, "Older");
		type(s, R.id.etEmail, "ann-at-example");
		expectAlert(s, R.string.reg_validation_email_format);
		// A valid email must not skip the date check.
		type(s, R.id.etEmail, "ann@example.com");
		// Only two-digit month, two-digit day and four-digit year with slashes pass: 3/4/15 and
		// 03-04-2015 are both refused.
		type(s, R.id.etDOB, "3/4/15");
		expectAlert(s, R.string.date_example_msg);
		type(s, R.id.etDOB, "03-04-2015");
		expectAlert(s, R.string.date_example_msg);
		type(s, R.id.etDOB, "03/04/2015");
		// With a valid date the save reaches the name check, which matches the stored Ann Older.
		expectAlert(s, R.string.student_name_exists);
		type(s, R.id.etLastName, "Newer");
		// A contact's email is held to the same format rule as the student's.
		click(s, R.id.btnAddNewContact);
		type(s, R.id.etNewContactChild1Name, "Pat");
		type(s, R.id.etNewContactChild1Email, "pat-at-example");
		expectAlert(s, R.string.reg_validation_email_format);
		// Only Ann Older is stored, so none of the rejected saves wrote a student.
		assertEquals(1, StudentDetailsAccess.getStudentsCount());
	}

	private static void expectAlert(Activity s, int message) {
		click(s, R.id.btnSaveStudent);
		assertEquals(s.getString(message), awaitAlert());
		dismissAlert();
	}
}
