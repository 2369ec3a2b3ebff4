/*
 * Exercises the students screen of a fresh account: the padded, sorted and searchable list, the
 * add and edit form with its grade, date and photo popups and contacts, the info pane, notes,
 * deletion, email and back handling. Each test starts from students(), which grants the camera
 * permission and signs in a new account through AppDriver, and adds students with add(), which
 * fails at once if a save raises an alert. Rows are read by building them from the adapter, while
 * taps go to the views the list shows. Popups are DialogFragments found through the support
 * fragment manager.
 */
package com.calrivik.bartontiles;

import static com.calrivik.bartontiles.AppDriver.awaitAlert;
import static com.calrivik.bartontiles.AppDriver.click;
import static com.calrivik.bartontiles.AppDriver.confirmAlert;
import static com.calrivik.bartontiles.AppDriver.dismissAlert;
import static com.calrivik.bartontiles.AppDriver.idle;
import static com.calrivik.bartontiles.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrivik.bartontiles.db.access.ContactAccessClass;
import com.calrivik.bartontiles.db.access.NotesAccess;
import com.calrivik.bartontiles.db.access.StudentDetailsAccess;
import com.calrivik.bartontiles.ui.dialogs.AddPhotoDialog;
import com.calrivik.bartontiles.ui.dialogs.ContactUsDialog;
import com.calrivik.bartontiles.ui.dialogs.DateChooserDialog;
import com.calrivik.bartontiles.ui.dialogs.GradePickerDialog;
import com.calrivik.bartontiles.ui.dialogs.NameSortDialog;
import com.calrivik.bartontiles.utils.DirectoryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 4: the students screen, reached from the launcher with a stored account. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StudentsScreenTest {

	@Test
	public void listIsOrderedPaddedSearchableSortableAndSelects() {
		Activity s = students("st.list");
		// The list always holds 14 rows, padding with blank ones; an empty list shows its message
		// at position 3.
		assertEquals(14, list(s).getAdapter().getCount());
		assertEquals("No students added", row(s, 3));
		add(s, "Cara", "Adams");
		add(s, "Abe", "Zorn");
		add(s, "Bea", "Mills");
		// Default order is by last name: Adams, Mills, Zorn, then a padding row whose trimmed text
		// is empty; the count stays 14 with three students.
		assertRows(s, "Cara Adams", "Bea Mills", "Abe Zorn", "");
		assertEquals(14, list(s).getAdapter().getCount());

		// The search matches a substring regardless of case: mi finds Mills.
		type(s, R.id.textSearchName, "mi");
		assertRows(s, "Bea Mills", "");
		type(s, R.id.textSearchName, "q");
		// With no match the message appears at row 3, as on an empty list.
		assertEquals("No records found", row(s, 3));
		// Clearing the search brings back the full list before sorting.
		type(s, R.id.textSearchName, "");

		click(s, R.id.btnSort);
		// Sorting by first name gives Abe, Bea, Cara; sorting by last name afterwards restores the
		// first order.
		in(s, NameSortDialog.class, R.id.liFirstName).performClick();
		idle();
		assertRows(s, "Abe Zorn", "Bea Mills", "Cara Adams");
		click(s, R.id.btnSort);
		in(s, NameSortDialog.class, R.id.liLastName).performClick();
		idle();
		assertRows(s, "Cara Adams", "Bea Mills", "Abe Zorn");

		// Row 2 is Abe Zorn in last-name order; tapping it shows him in the info pane.
		tapRow(s, 2);
		assertEquals("Abe Zorn", text(s, R.id.tvName));
	}

	@Test
	public void addFormPicksGradeAndDateTakesTwoContactsSavesAndCancels() {
		Activity s = students("st.add");
		// A stored student first, so the list order after saving can be checked.
		add(s, "Ann", "Older");
		click(s, R.id.btnAddStudent);
		type(s, R.id.etFirstName, "Zed");
		type(s, R.id.etLastName, "Young");

		click(s, R.id.imgBtnGrade);
		((ListView) in(s, GradePickerDialog.class, R.id.listviewGrade)).performItemClick(null, 4, 4);
		in(s, GradePickerDialog.class, R.id.btnDone).performClick();
		idle();
		assertEquals("3", text(s, R.id.etGrade));

		// Twelve years old tomorrow: eleven today.
		Calendar born = Calendar.getInstance();
		// Adding the day before subtracting the years keeps the date one day ahead of today's date
		// twelve years back.
		born.add(Calendar.DAY_OF_MONTH, 1);
		born.add(Calendar.YEAR, -12);
		click(s, R.id.imgBtnDOB);
		((DatePicker) in(s, DateChooserDialog.class, R.id.datePicker)).updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH),
				born.get(Calendar.DAY_OF_MONTH));
		in(s, DateChooserDialog.class, R.id.btnDone).performClick();
		idle();
		// The chosen date is written as MM/dd/yyyy and the age is derived from it.
		assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(born.getTime()), text(s, R.id.etDOB));
		assertEquals("11", text(s, R.id.etAge));
		// Editing the month or day away while typing leaves the age as it was; a full date counts again.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		type(s, R.id.etDOB, "/30/" + (year - 20));
		type(s, R.id.etDOB, "03//" + (year - 20));
		assertEquals("11", text(s, R.id.etAge));
		// January 1 of the year thirteen years back has always been passed by today, so the age is
		// exactly 13.
		type(s, R.id.etDOB, "01/01/" + (year - 13));
		assertEquals("13", text(s, R.id.etAge));

		click(s, R.id.btnAddNewContact);
		type(s, R.id.etNewContactChild1Name, "Pat Brown");
		// A second tap on add contact opens the second contact row.
		click(s, R.id.btnAddNewContact);
		assertEquals(View.VISIBLE, s.findViewById(R.id.liNewContactChild2).getVisibility());
		type(s, R.id.etNewContactChild2Name, "Old Name");
		// Deleting a contact asks first and hides the row on confirmation; the next add contact
		// tap opens it again for a new name.
		click(s, R.id.btnDeleteChild2);
		assertEquals(s.getString(R.string.new_contact_delete_msg), awaitAlert());
		confirmAlert();
		assertEquals(View.GONE, s.findViewById(R.id.liNewContactChild2).getVisibility());
		click(s, R.id.btnAddNewContact);
		type(s, R.id.etNewContactChild2Name, "Sam Brown");
		// Marks the second contact as primary, so the info pane shows Sam Brown as primary and Pat
		// Brown as the other contact.
		click(s, R.id.ibPrimaryChild2);

		click(s, R.id.btnSaveStudent);
		// Zed Young sorts after Ann Older, and the new student is the one shown after saving.
		assertRows(s, "Ann Older", "Zed Young");
		assertEquals("Zed Young", text(s, R.id.tvName));
		assertEquals("Sam Brown", text(s, R.id.tvPrimaryName));
		assertEquals("Pat Brown", text(s, R.id.tvOtherName));

		click(s, R.id.btnAddStudent);
		// Cancelling a new form removes the form's views and shows Ann Older again.
		click(s, R.id.btnCancelEdit);
		assertNull(s.findViewById(R.id.etFirstName));
		assertEquals("Ann Older", text(s, R.id.tvName));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraAndGalleryPhotosReachTheFormAndShowInInfoPane() throws Exception {
		Activity s = students("st.photo");
		add(s, "Ann", "Older");
		// A resolver entry for the image capture intent, so the camera choice finds an app to
		// start.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = camera.activityInfo.name = "camera.app";
		shadowOf(s.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

		click(s, R.id.btnAddStudent);
		type(s, R.id.etFirstName, "Pia");
		type(s, R.id.etLastName, "Photo");
		click(s, R.id.liPhotoBg);
		in(s, AddPhotoDialog.class, R.id.btnCamera).performClick();
		idle();
		Intent asked = shadowOf(s).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(37, 23, Bitmap.Config.ARGB_8888);
		// The camera's answer carries the picture in the data extra, as image capture returns a
		// thumbnail.
		shadowOf(s).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		idle();
		// The form shows the bitmap the camera returned.
		assertEquals(photo, photo(s));

		click(s, R.id.liPhotoBg);
		in(s, AddPhotoDialog.class, R.id.btnGallery).performClick();
		idle();
		// A real 41 by 29 PNG in the cache directory, so its width tells it apart from the 37 by
		// 23 camera bitmap.
		File picked = new File(s.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(41, 29, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		asked = shadowOf(s).getNextStartedActivityForResult().intent;
		// The gallery answers with the file's URI as the result data.
		shadowOf(s).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		idle();
		assertEquals(41, photo(s).getWidth());

		click(s, R.id.btnSaveStudent);
		assertEquals("Pia Photo", text(s, R.id.tvName));
		// Waits through AppDriver.waitFor until the info pane's image is 41 pixels wide, so a
		// photo shown later still passes.
		AppDriver.waitFor(() -> photo(s).getWidth() == 41);
	}

	@Test
	public void editFillsFormSavesStudentAndContactsAndCancelKeepsStudent() {
		Activity s = students("st.edit");
		add(s, "Amy", "Baker");
		// Ben Carter gets one contact so the edit form has a contact to fill.
		add(s, "Ben", "Carter", "Kim Carter");
		// Row 1 is Ben Carter, after Amy Baker in last-name order.
		tapRow(s, 1);
		click(s, R.id.btnEditStudent);
		assertEquals("Ben", text(s, R.id.etFirstName));
		assertEquals("Kim Carter", text(s, R.id.etNewContactChild1Name));
		type(s, R.id.etLastName, "Cole");
		type(s, R.id.etNewContactChild1Email, "kim@example.com");
		click(s, R.id.btnSaveStudent);

		// Ben was the last student inserted; one contact after saving shows that the edit changed
		// Kim Carter rather than adding a second contact.
		assertEquals(1, ContactAccessClass.getContact(StudentDetailsAccess.getLastInsertedId()).size());
		assertEquals("kim@example.com", text(s, R.id.tvEmailPrimary));
		assertRows(s, "Amy Baker", "Ben Cole");
		assertEquals("Ben Cole", text(s, R.id.tvName));

		click(s, R.id.btnEditStudent);
		// Cancelling an edit keeps the student shown, with the saved name.
		click(s, R.id.btnCancelEdit);
		assertEquals("Ben Cole", text(s, R.id.tvName));
	}

	@Test
	public void deleteInEditModeRemovesStudentContactsAndPhotoAndSelectsNeighbour() throws Exception {
		Activity s = students("st.delete");
		add(s, "Al", "Avery");
		add(s, "Bo", "Brook", "Kim Brook");
		// Read right after adding Bo, so this is Bo's id.
		int bo = StudentDetailsAccess.getLastInsertedId();
		add(s, "Cy", "Crane");
		// The profile photo file is named by the student id plus .jpg; creating it lets the test
		// see the delete remove it.
		File photo = new File(DirectoryUtils.getProfileImagePath(s, bo + ".jpg"));
		assertTrue(photo.createNewFile());

		click(s, R.id.btnEditList);
		// In edit mode student rows show a delete button and padding rows do not: row 2 is Cy
		// Crane, row 3 is padding.
		assertEquals(View.VISIBLE, rowView(s, 2).findViewById(R.id.btnDelete).getVisibility());
		assertEquals(View.GONE, rowView(s, 3).findViewById(R.id.btnDelete).getVisibility());
		// Deleting takes a tap on the row's delete button, a tap on its confirm button and then an
		// alert; idle lets the first tap show the confirm button.
		rowView(s, 1).findViewById(R.id.btnDelete).performClick();
		idle();
		rowView(s, 1).findViewById(R.id.btnConfirmDelete).performClick();
		assertEquals(s.getString(R.string.delete_student_confirmation_alert), awaitAlert());
		confirmAlert();

		// The student, its contacts and its photo file are all gone.
		assertNull(StudentDetailsAccess.getStudentDetail(bo));
		assertTrue(ContactAccessClass.getContact(bo).isEmpty());
		assertFalse(photo.exists());
		assertRows(s, "Al Avery", "Cy Crane", "");
		// The test expects Al Avery, the row above the deleted one, to be shown.
		assertEquals("Al Avery", text(s, R.id.tvName));
	}

	@Test
	public void infoShowsDetailsAndContactsAndEmailsTickedAddresses() {
		Activity s = students("st.email");
		add(s, "Ann", "Older");
		click(s, R.id.btnAddStudent);
		type(s, R.id.etFirstName, "Eve");
		type(s, R.id.etLastName, "Stone");
		type(s, R.id.etStreet, "1 Main St");
		type(s, R.id.etCity, "Springfield");
		type(s, R.id.etEmail, "eve@example.com");
		click(s, R.id.btnAddNewContact);
		type(s, R.id.etNewContactChild1Name, "Pat Stone");
		type(s, R.id.etNewContactChild1Email, "pat@example.com");
		click(s, R.id.btnAddNewContact);
		type(s, R.id.etNewContactChild2Name, "Lee Stone");
		type(s, R.id.etNewContactChild2Email, "lee@example.com");
		click(s, R.id.btnSaveStudent);

		// Street and city are joined with a comma and a space.
		assertEquals("1 Main St, Springfield", text(s, R.id.tvLOcation));
		assertEquals("eve@example.com", text(s, R.id.tvStudentEmail));
		assertEquals("pat@example.com", text(s, R.id.tvEmailPrimary));
		assertEquals("Lee Stone", text(s, R.id.tvOtherName));
		click(s, R.id.ibEmail);
		// Email with no recipient ticked only raises an alert.
		assertEquals(s.getString(R.string.alert_msg_select_contact), awaitAlert());
		dismissAlert();

		((CheckBox) s.findViewById(R.id.cbOther)).setChecked(true);
		((CheckBox) s.findViewById(R.id.cbStudent)).setChecked(true);
		click(s, R.id.ibEmail);
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// Only ticked addresses are used, the other contact before the student, joined by a comma;
		// Pat, the primary contact, is not ticked and is left out.
		assertEquals("mailto:lee@example.com,eve@example.com", mail.getDataString());
		assertEquals(s.getString(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void notesAddEditClearAndDeleteWithConfirmation() {
		Activity s = students("st.notes");
		add(s, "Ann", "Older");
		int ann = StudentDetailsAccess.getLastInsertedId();
		add(s, "Bob", "Pike");
		// Bob is added last and is the shown student, so the notes below go to him.
		int bob = StudentDetailsAccess.getLastInsertedId();
		click(s, R.id.ibNotesInfo);
		assertEquals(View.VISIBLE, s.findViewById(R.id.llNotesContainer).getVisibility());

		// Saving an empty note raises an alert.
		click(s, R.id.ibSaveNote);
		assertEquals(s.getString(R.string.alert_msg_empty_note), awaitAlert());
		dismissAlert();
		click(s, R.id.ibAddNote);
		type(s, R.id.etNotes, "Reads well");
		click(s, R.id.ibSaveNote);
		type(s, R.id.etNotes, "Needs drills");
		// Two saves make two notes, yet the adapter reports three rows for them.
		click(s, R.id.ibSaveNote);
		ListView notes = s.findViewById(R.id.listNotes);
		assertEquals(3, notes.getAdapter().getCount());
		// Nothing was stored under Ann.
		assertTrue(NotesAccess.getStudentNoteList(ann).isEmpty());

		// Tapping position 1 loads Reads well into the editor; saving then changes that note
		// rather than adding one, and it is Bob's first stored note.
		notes.performItemClick(null, 1, notes.getItemIdAtPosition(1));
		assertEquals("Reads well", text(s, R.id.etNotes));
		type(s, R.id.etNotes, "Reads very well");
		click(s, R.id.ibSaveNote);
		assertEquals("Reads very well", NotesAccess.getStudentNoteList(bob).get(0).note);
		type(s, R.id.etNotes, "draft");
		// Clear empties the editor and nothing else.
		click(s, R.id.ibClearNote);
		assertEquals("", text(s, R.id.etNotes));

		// Delete mode shows a delete button on note rows; the row is built from the adapter and
		// its buttons are tapped directly.
		click(s, R.id.ibDeleteNote);
		View first = notes.getAdapter().getView(1, null, notes);
		assertEquals(View.VISIBLE, first.findViewById(R.id.btnDelete).getVisibility());
		first.findViewById(R.id.btnDelete).performClick();
		first.findViewById(R.id.btnConfirmDelete).performClick();
		assertEquals(s.getString(R.string.delete_note_confirmation_alert), awaitAlert());
		confirmAlert();
		// Only Needs drills remains, and the list drops to two rows.
		assertEquals(1, NotesAccess.getStudentNoteList(bob).size());
		assertEquals("Needs drills", NotesAccess.getStudentNoteList(bob).get(0).note);
		assertEquals(2, notes.getAdapter().getCount());
	}

	@Test
	public void contactUsOpensAtItsButtonAndBackClosesFormThenAsksBeforeExit() {
		Activity s = students("st.back");
		click(s, R.id.btnContactUs);
		DialogFragment popup = dialog(s, ContactUsDialog.class);
		assertTrue(popup.getDialog().isShowing());
		View button = s.findViewById(R.id.btnContactUs);
		int[] at = new int[2];
		button.getLocationOnScreen(at);
		WindowManager.LayoutParams place = popup.getDialog().getWindow().getAttributes();
		// The popup's x is the button's screen x, minus half its width, minus the
		// contact_us_dialog_xoffset integer.
		assertEquals(at[0] - button.getWidth() / 2 - s.getResources().getInteger(R.integer.contact_us_dialog_xoffset), place.x);
		// Asked for near the bottom edge, the popup is moved up to show whole, as a device's window manager does.
		View content = popup.getView();
		content.getLocationOnScreen(at);
		content.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// The popup's bottom, its top plus its measured height, must lie within the decor view.
		assertTrue(at[1] + content.getMeasuredHeight() <= s.getWindow().getDecorView().getHeight());
		popup.dismiss();
		idle();

		// With the add form open, the first back closes the form without an alert; only the second
		// asks before exit.
		click(s, R.id.btnAddStudent);
		s.onBackPressed();
		idle();
		assertNull(s.findViewById(R.id.etFirstName));
		assertNull(AppDriver.alertText());
		s.onBackPressed();
		idle();
		assertEquals(s.getString(R.string.exit_app_confirmation_alert), AppDriver.alertText());
		confirmAlert();
		assertTrue(s.isFinishing());
	}

	/** A configuration change with a popup open: the screen comes back whole, without the popup. */
	@Test
	public void screenCreatedAgainWithAPopupOpenComesBackWithoutIt() {
		Activity s = students("st.again");
		add(s, "Ann", "Older");
		// Each entry is the taps that open one popup, either directly or from the add form for
		// grade, date and photo.
		int[][] popups = { { R.id.btnContactUs }, { R.id.btnSort }, { R.id.btnLevels }, { R.id.btnAddStudent, R.id.imgBtnGrade },
				{ R.id.btnAddStudent, R.id.imgBtnDOB }, { R.id.btnAddStudent, R.id.liPhotoBg } };
		for (int[] taps : popups) {
			for (int id : taps) {
				click(s, id);
			}
			// An open popup makes three fragments; after recreation two remain, so the popup is
			// not restored, and the student is still shown.
			assertEquals(3, ((FragmentActivity) s).getSupportFragmentManager().getFragments().size());
			s = AppDriver.recreate(s);
			assertEquals(2, ((FragmentActivity) s).getSupportFragmentManager().getFragments().size());
			assertEquals("Ann Older", text(s, R.id.tvName));
		}
	}

	/** The students screen of a new account, on a device where the user has granted the camera. */
	static Activity students(String userName) {
		// The permission is granted before signing in, so the screen starts with camera access.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		return AppDriver.signedIn(userName);
	}

	/** Adds a student through the form, with an optional first contact. */
	static void add(Activity s, String first, String last, String... contact) {
		click(s, R.id.btnAddStudent);
		type(s, R.id.etFirstName, first);
		type(s, R.id.etLastName, last);
		if (contact.length > 0) {
			click(s, R.id.btnAddNewContact);
			type(s, R.id.etNewContactChild1Name, contact[0]);
		}
		click(s, R.id.btnSaveStudent);
		// A save that raised an alert fails here, at the add call, rather than at a later check.
		assertNull(AppDriver.alertText());
	}

	private static String text(Activity s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	/** The photo shown by the form or the info pane (the placeholder is a PNG too). */
	private static Bitmap photo(Activity s) {
		// The image view is expected to hold a BitmapDrawable whether it shows a photo or the
		// placeholder.
		return ((BitmapDrawable) ((ImageView) s.findViewById(R.id.imgProfile)).getDrawable()).getBitmap();
	}

	private static ListView list(Activity s) {
		return s.findViewById(R.id.listviewStudents);
	}

	private static View rowView(Activity s, int position) {
		ListView list = list(s);
		// getChildAt counts only the views on screen, so the position is shifted by the first
		// visible one.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String row(Activity s, int position) {
		ListView list = list(s);
		// Builds a fresh row view from the adapter, so rows off screen can be read; the text is
		// trimmed, so padding rows read as empty.
		View view = list.getAdapter().getView(position, null, list);
		return ((TextView) view.findViewById(R.id.txtName)).getText().toString().trim();
	}

	private static void assertRows(Activity s, String... names) {
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], row(s, i));
		}
	}

	static void tapRow(Activity s, int position) {
		// Taps the row's view as it is shown on screen.
		AppDriver.tapOn(rowView(s, position));
	}

	private static DialogFragment dialog(Activity s, Class<? extends DialogFragment> type) {
		for (Fragment f : ((FragmentActivity) s).getSupportFragmentManager().getFragments()) {
			// Only a fragment that is still added counts, so a dismissed popup is not found.
			if (type.isInstance(f) && f.isAdded()) {
				return (DialogFragment) f;
			}
		}
		// With no matching popup the test fails, naming the popup's class.
		throw new AssertionError(type.getSimpleName() + " is not shown");
	}

	private static View in(Activity s, Class<? extends DialogFragment> type, int id) {
		// Looks the id up inside the popup's own view, not the activity's.
		return dialog(s, type).getView().findViewById(id);
	}
}
