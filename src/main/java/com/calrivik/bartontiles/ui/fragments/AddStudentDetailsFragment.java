/*
 * Drives a form that creates a new student record or edits an existing one, with up to two
 * contacts and a profile photo. In edit mode the stored record is read into the text fields when
 * the view is built, and the photo is decoded off the main thread by SetImageTask. Callers are
 * expected to run isValidated before insertStudentDetails, which writes the student, replaces the
 * contacts and saves the photo under the student's id. The two contact panels share a counter of
 * open panels and a pair of toggle buttons whose tags, 1 and 0, mark which panel holds the primary
 * contact. Date-of-birth edits, picker callbacks and focus loss feed calculateAge or
 * checkValidDate, which read the date as month/day/year.
 */
package com.calrivik.bartontiles.ui.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.common.BaseFragment;
import com.calrivik.bartontiles.common.Utility;
import com.calrivik.bartontiles.data.ContactData;
import com.calrivik.bartontiles.data.StudentDetailsData;
import com.calrivik.bartontiles.db.access.ContactAccessClass;
import com.calrivik.bartontiles.db.access.StudentDetailsAccess;
import com.calrivik.bartontiles.interfaces.OnDateSelectListener;
import com.calrivik.bartontiles.interfaces.OnGradeSelectListener;
import com.calrivik.bartontiles.interfaces.OnImageCapturedListener;
import com.calrivik.bartontiles.ui.dialogs.AddPhotoDialog;
import com.calrivik.bartontiles.ui.dialogs.DateChooserDialog;
import com.calrivik.bartontiles.ui.dialogs.GradePickerDialog;
import com.calrivik.bartontiles.utils.DirectoryUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Add Student details fragment, Used for adding and editing student details
 */
public class AddStudentDetailsFragment extends BaseFragment {
	/**
	 * Root of the inflated layout. Every view lookup in the class, including those in listeners
	 * and dialogs, goes through it, so onCreateView must set it before any other method runs.
	 */
	private View fragmentView = null;
	private EditText etFirstName, etLastName, etSchool, etGrade, etDOB, etAge,
			etStreet, etCity, etState, etZip, etCountry, etPhone, etEmail;

	private EditText etNewContactChild1Name, etNewContactChild1Relation,
			etNewContactChild1Email, etNewContactChild1Phone,
			etNewContactChild2Name, etNewContactChild2Relation,
			etNewContactChild2Email, etNewContactChild2Phone;

	/**
	 * The tags of these two buttons hold 1 or 0, and each write in this class sets them to
	 * opposite values. addNewContactDetailsOne and Two read them when both contact names are
	 * filled.
	 */
	private ImageButton ibPrimaryChild1, ibPrimaryChild2;

	/**
	 * Number of contact panels opened with the add button, from 0 to 2. showAddnewContactFields
	 * raises it, and confirmDelete lowers it but never below 0.
	 */
	private int addContactCount = 0;
	private ImageView imgProfile;
	/**
	 * Image picked through AddPhotoDialog, held in memory until insertStudentDetails writes it to
	 * disk. Null means the stored photo file is left as it is.
	 */
	private Bitmap profileImageBitmap = null;
	/**
	 * Together with studentId, this chooses between edit and add mode. studentId is also
	 * overwritten with the new row id after an insert.
	 */
	private boolean isUpdate = false;
	private int studentId = 0;

	/**
	 * Bitmap decoded from storage by getBitMap on the background thread, kept so that onDestroy
	 * can recycle it.
	 */
	private Bitmap bitMap;
	private ProgressBar progressBarLoading;

	public AddStudentDetailsFragment() {
		// Required empty public constructor
	}

	/**
	 * When the framework recreates a fragment it uses the empty constructor, so these two values
	 * would be back to false and 0 and the form would open in add mode.
	 */
	public AddStudentDetailsFragment(boolean isUpdate, int studentId) {
		this.isUpdate = isUpdate;
		this.studentId = studentId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views are bound before loadDetails because loadDetails writes into the bound fields.
		fragmentView = inflater.inflate(R.layout.fragment_add_student,
				container, false);
		// bind views
		initializeViews();
		// load details if edit mode
		loadDetails();

		// All eight clickable views share onClickListener, which dispatches on the view id.
		fragmentView.findViewById(R.id.btnDeleteChild1).setOnClickListener(
				onClickListener);
		fragmentView.findViewById(R.id.btnDeleteChild2).setOnClickListener(
				onClickListener);
		fragmentView.findViewById(R.id.btnAddNewContact).setOnClickListener(
				onClickListener);
		fragmentView.findViewById(R.id.imgBtnDOB)
				.setOnClickListener(onClickListener);
		fragmentView.findViewById(R.id.imgBtnGrade)
				.setOnClickListener(onClickListener);
		fragmentView.findViewById(R.id.ibPrimaryChild1).setOnClickListener(
				onClickListener);
		fragmentView.findViewById(R.id.ibPrimaryChild2).setOnClickListener(
				onClickListener);
		fragmentView.findViewById(R.id.liPhotoBg).setOnClickListener(
				onClickListener);

		return fragmentView;
	}

	/** Initialize Views */
	private void initializeViews() {
		etFirstName = (EditText) fragmentView.findViewById(R.id.etFirstName);
		etLastName = (EditText) fragmentView.findViewById(R.id.etLastName);
		etSchool = (EditText) fragmentView.findViewById(R.id.etSchool);
		etGrade = (EditText) fragmentView.findViewById(R.id.etGrade);
		etDOB = (EditText) fragmentView.findViewById(R.id.etDOB);
		// Every DOB edit runs calculateAge through the watcher, and losing focus runs
		// checkValidDate.
		etDOB.addTextChangedListener(dobTextWatcher);
		etDOB.setOnFocusChangeListener(onFocusChangeListener);
		etAge = (EditText) fragmentView.findViewById(R.id.etAge);
		etStreet = (EditText) fragmentView.findViewById(R.id.etStreet);
		etCity = (EditText) fragmentView.findViewById(R.id.etCity);
		etState = (EditText) fragmentView.findViewById(R.id.etState);
		etZip = (EditText) fragmentView.findViewById(R.id.etZip);
		etCountry = (EditText) fragmentView.findViewById(R.id.etCountry);
		etPhone = (EditText) fragmentView.findViewById(R.id.etPhone);
		// The three phone fields get Android's formatter, which reformats the digits as they are
		// typed.
		etPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
		etEmail = (EditText) fragmentView.findViewById(R.id.etEmail);
		// view for , new contact child 1
		etNewContactChild1Name = (EditText) fragmentView
				.findViewById(R.id.etNewContactChild1Name);
		etNewContactChild1Relation = (EditText) fragmentView
				.findViewById(R.id.etNewContactChild1Relation);
		etNewContactChild1Email = (EditText) fragmentView
				.findViewById(R.id.etNewContactChild1Email);
		etNewContactChild1Phone = (EditText) fragmentView
				.findViewById(R.id.etNewContactChild1Phone);
		etNewContactChild1Phone
				.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		// view for , new contact child 2
		etNewContactChild2Name = (EditText) fragmentView
				.findViewById(R.id.etNewContactChild2Name);
		etNewContactChild2Relation = (EditText) fragmentView
				.findViewById(R.id.etNewContactChild2Relation);
		etNewContactChild2Email = (EditText) fragmentView
				.findViewById(R.id.etNewContactChild2Email);
		etNewContactChild2Phone = (EditText) fragmentView
				.findViewById(R.id.etNewContactChild2Phone);
		etNewContactChild2Phone
				.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

		ibPrimaryChild1 = (ImageButton) fragmentView
				.findViewById(R.id.ibPrimaryChild1);
		ibPrimaryChild2 = (ImageButton) fragmentView
				.findViewById(R.id.ibPrimaryChild2);

		imgProfile = (ImageView) fragmentView.findViewById(R.id.imgProfile);

		progressBarLoading = (ProgressBar) fragmentView
				.findViewById(R.id.pbLoading);
	}

	/** Load the existing details from DB */
	private void loadDetails() {
		// Only edit mode with a positive id loads anything. A missing record leaves the form empty
		// and skips the photo load.
		if (studentId > 0 && isUpdate) {
			StudentDetailsData studentDetailsData = StudentDetailsAccess
					.getStudentDetail(studentId);
			if (studentDetailsData != null) {
				etFirstName.setText(String.valueOf(studentDetailsData.firstName));
				etLastName.setText(String.valueOf(studentDetailsData.lastName));
				etSchool.setText(String.valueOf(studentDetailsData.school));
				etGrade.setText(String.valueOf(studentDetailsData.grade));
				etDOB.setText(String.valueOf(studentDetailsData.dateOfBirth));
				etAge.setText(String.valueOf(studentDetailsData.age));
				etStreet.setText(String.valueOf(studentDetailsData.street));
				etCity.setText(String.valueOf(studentDetailsData.city));
				etState.setText(String.valueOf(studentDetailsData.state));
				etZip.setText(String.valueOf(studentDetailsData.zip));
				etCountry.setText(String.valueOf(studentDetailsData.country));
				etPhone.setText(String.valueOf(studentDetailsData.phone));
				etEmail.setText(String.valueOf(studentDetailsData.email));

				if (studentDetailsData.contactList != null
						&& studentDetailsData.contactList.size() > 0) {
					// Contacts marked isPrimary 1 fill panel one and switch its toggle on, and any
					// other contact fills panel two. If the list holds more than one contact of
					// the same kind, the last one in the list wins that panel.
					for (ContactData contactData : studentDetailsData.contactList) {
						if (contactData.isPrimary == 1) {
							etNewContactChild1Name
									.setText(String
											.valueOf(contactData.name));
							etNewContactChild1Relation
									.setText(String
											.valueOf(contactData.relation));
							etNewContactChild1Email
									.setText(String
											.valueOf(contactData.email));
							etNewContactChild1Phone
									.setText(String
											.valueOf(contactData.phone));

							fragmentView.findViewById(R.id.liNewContactChild1)
									.setVisibility(View.VISIBLE);
							ibPrimaryChild1
									.setBackgroundResource(R.drawable.selector_yes_btn);
							ibPrimaryChild2
									.setBackgroundResource(R.drawable.selector_no_btn);

							ibPrimaryChild1.setTag(1);
							ibPrimaryChild2.setTag(0);

						} else {
							// if not a primary contact
							etNewContactChild2Name
									.setText(String
											.valueOf(contactData.name));
							etNewContactChild2Relation
									.setText(String
											.valueOf(contactData.relation));
							etNewContactChild2Email
									.setText(String
											.valueOf(contactData.email));
							etNewContactChild2Phone
									.setText(String
											.valueOf(contactData.phone));

							fragmentView.findViewById(R.id.liNewContactChild2)
									.setVisibility(View.VISIBLE);
						}
					}
				}
				// The photo decode runs asynchronously, so the fields are filled first and the
				// spinner shows until the image appears.
				setProfileImage();

			}
		}
	}

	/** Insert or update the student details */
	public void insertStudentDetails() {
		// Builds the record from trimmed field text. createdDate is set to the current date on
		// both insert and update.
		StudentDetailsData studentDetailsData = new StudentDetailsData();
		studentDetailsData.firstName = etFirstName.getText().toString().trim();
		studentDetailsData.lastName = etLastName.getText().toString().trim();
		studentDetailsData.school = etSchool.getText().toString().trim();
		studentDetailsData.grade = etGrade.getText().toString().trim();
		studentDetailsData.dateOfBirth = etDOB.getText().toString().trim();
		// An empty age field is stored as 0.
		studentDetailsData.age = Integer
				.parseInt(etAge.getText().toString().length() == 0 ? "0" : etAge.getText().toString());
		studentDetailsData.street = etStreet.getText().toString().trim();
		studentDetailsData.city = etCity.getText().toString().trim();
		studentDetailsData.state = etState.getText().toString().trim();
		studentDetailsData.zip = etZip.getText().toString().trim();
		studentDetailsData.country = etCountry.getText().toString().trim();
		studentDetailsData.phone = etPhone.getText().toString().trim();
		studentDetailsData.email = etEmail.getText().toString().trim();
		studentDetailsData.createdDate = getCurrentDate();

		// On the update path the student row is rewritten, then all contacts of the student are
		// deleted and the filled panels are inserted again, so a cleared panel disappears from
		// storage.
		if (isUpdate && studentId > 0) {

			// update student details
			studentDetailsData.id = studentId;
			StudentDetailsAccess.updateStudent(studentDetailsData);
			// save profile photo
			saveProfilePhoto(profileImageBitmap, studentId);
			// update contacts
			// delete existing contact details of the student
			ContactAccessClass.deleteContact(studentId);
			// insert new contact
			addNewContactDetailsOne();
			addNewContactDetailsTwo();

		} else {
			// insert student details
			StudentDetailsAccess.insert(studentDetailsData);
			// get the last inserted student id
			studentId = StudentDetailsAccess.getLastInsertedId();
			// The id must be read back before the photo and contacts are saved, because the photo
			// file name and each contact's studentId come from it.
			saveProfilePhoto(profileImageBitmap, studentId);
			// add new contact details
			addNewContactDetailsOne();
			addNewContactDetailsTwo();

		}
	}

	/***
	 * assign the bitmap to a section variable
	 * 
	 * @param imageBitmap
	 */
	public void setProfileImageBitmap(final Bitmap imageBitmap) {
		// Does the same as ProfileImageLoader's callback: it shows the bitmap and keeps it for
		// saving. A null bitmap shows an error instead.
		if (imageBitmap != null) {
			profileImageBitmap = imageBitmap;
			((ImageView) fragmentView.findViewById(R.id.imgProfile))
					.setImageBitmap(imageBitmap);
			profileImageBitmap = imageBitmap;
		} else {
			showAlert(R.string.unable_to_load_image, getActivity());
		}
	}

	/** values clicked */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.liPhotoBg:
				// The photo dialog opens only when camera permission is already granted. Without
				// the permission, the tap does nothing here.
				if (ActivityCompat.checkSelfPermission(getActivity(),
						Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
					// Permission is granted
					AddPhotoDialog addPhotoDialog = new AddPhotoDialog(
							fragmentView.findViewById(R.id.imgProfile),
							new ProfileImageLoader(), 1);
					addPhotoDialog.show(getFragmentManager(), "");
				}
				break;

			case R.id.imgBtnGrade:
				// The grade and date dialogs get the current field text as their starting value
				// and write the choice back through their listener classes.
				GradePickerDialog gradePickerDialog = new GradePickerDialog(
						fragmentView.findViewById(R.id.etGrade),
						new PopulateGradeEditTextField(), etGrade.getText()
								.toString());
				gradePickerDialog.show(getFragmentManager(), "");
				break;

			case R.id.imgBtnDOB:
				// Date Picker Dialog
				DateChooserDialog dateChooserDialog = new DateChooserDialog(
						fragmentView.findViewById(R.id.etDOB),
						new PopulateDateofBirthField(), etDOB.getText()
								.toString());
				dateChooserDialog.show(getFragmentManager(), "");
				break;

			case R.id.btnAddNewContact:
				// add new contact
				showAddnewContactFields();
				break;
			case R.id.btnDeleteChild1:
				// delete contact one
				confirmDelete(true);
				break;

			case R.id.ibPrimaryChild1:
				// Tags are compared as text because setTag stores an Integer here. Pressing either
				// toggle moves the primary mark to the other panel, so the pair stays opposite. A
				// tag other than 1 or 0 leaves both buttons unchanged.
				if (ibPrimaryChild1.getTag().toString()
						.equalsIgnoreCase("1")) {
					// switcher is ON, show OFF
					ibPrimaryChild1
							.setBackgroundResource(R.drawable.selector_no_btn);
					ibPrimaryChild2
							.setBackgroundResource(R.drawable.selector_yes_btn);

					ibPrimaryChild1.setTag(0);
					ibPrimaryChild2.setTag(1);

				} else if (ibPrimaryChild1.getTag().toString().equalsIgnoreCase("0")) {
					// switcher is OFF, show ON
					ibPrimaryChild1
							.setBackgroundResource(R.drawable.selector_yes_btn);
					ibPrimaryChild2
							.setBackgroundResource(R.drawable.selector_no_btn);

					ibPrimaryChild1.setTag(1);
					ibPrimaryChild2.setTag(0);

				}
				break;

			case R.id.btnDeleteChild2:
				// delete contact two
				confirmDelete(false);
				break;

			case R.id.ibPrimaryChild2:
				if (ibPrimaryChild2.getTag().toString()
						.equalsIgnoreCase("1")) {
					// switcher is ON, show OFF
					ibPrimaryChild1
							.setBackgroundResource(R.drawable.selector_yes_btn);
					ibPrimaryChild2
							.setBackgroundResource(R.drawable.selector_no_btn);

					ibPrimaryChild1.setTag(1);
					ibPrimaryChild2.setTag(0);

				} else if (ibPrimaryChild2.getTag().toString().equalsIgnoreCase("0")) {
					// switcher is OFF, show ON
					ibPrimaryChild1
							.setBackgroundResource(R.drawable.selector_no_btn);
					ibPrimaryChild2
							.setBackgroundResource(R.drawable.selector_yes_btn);

					ibPrimaryChild1.setTag(0);
					ibPrimaryChild2.setTag(1);

				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Receives the image from AddPhotoDialog. Here it is only displayed and held, and it reaches
	 * disk when insertStudentDetails calls saveProfilePhoto.
	 */
	private class ProfileImageLoader implements OnImageCapturedListener {

		@Override
		public void onImageCaptured(int viewId, final Bitmap imageBitmap) {
			if (imageBitmap != null) {
				((ImageView) fragmentView.findViewById(R.id.imgProfile))
						.setImageBitmap(imageBitmap);
				profileImageBitmap = imageBitmap;
			} else {
				// Failed to load image
				showAlert(R.string.unable_to_load_image, getActivity());
			}
		}
	}

	/**
	 * interface implementation , called when a date is selected
	 */
	private class PopulateDateofBirthField implements OnDateSelectListener {
		@Override
		public void onDateSelect(String date) {
			// setText already fires dobTextWatcher, which runs calculateAge, so the age is
			// computed twice with the same result.
			etDOB.setText(date);
			calculateAge(date);
		}
	}

	/**
	 * interface implementation callBack from a Grade Selection Dialog
	 */
	private class PopulateGradeEditTextField implements OnGradeSelectListener {
		@Override
		public void onGradeSelect(String grade) {
			etGrade.setText(grade);
		}
	}

	/**
	 * calculate age from the selected date of birth
	 * 
	 * @param selectedDate
	 */
	private void calculateAge(final String selectedDate) {
		// Proceeds only when the text splits on slashes into at least three parts. Anything else
		// leaves the age untouched.
		if (selectedDate.length() > 0 && selectedDate.contains("/")
				&& selectedDate.split("/").length >= 3) {
			// A year part that is not exactly four characters long, such as a two-digit year, sets
			// the age to 0.
			if (selectedDate.split("/")[2].length() == 4) {
				// A month or day still being typed (an empty part) leaves the age field as it was.
				if (selectedDate.split("/")[0].isEmpty() || selectedDate.split("/")[1].isEmpty()) {
					return;
				}
				Calendar today = Calendar.getInstance();
				int year = today.get(Calendar.YEAR);
				int selectedYear = Integer.parseInt(selectedDate.split("/")[2]);
				// Counts whole years: a birthday (MM/DD) still to come this year takes one off.
				int age = year - selectedYear;
				// Month and day become one key, month*100+day, which is compared with today's key.
				// Calendar.MONTH is zero-based, hence the +1. For month 7 and day 20 the key is
				// 720; if today is month 3, day 15, the key is 315. Since 720 > 315, the birthday
				// is still ahead and one year is subtracted.
				int birthday = Integer.parseInt(selectedDate.split("/")[0]) * 100
						+ Integer.parseInt(selectedDate.split("/")[1]);
				if (birthday > (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH)) {
					age--;
				}
				// An age of 0 or below, for example a birth year equal to or after the current
				// year, is not written, and the previous age stays.
				if (age > 0) {
					etAge.setText(age + "");
				}
			} else {
				etAge.setText("0");
			}
		}
	}

	/**
	 * Check whether the given details are valid or not
	 * 
	 * @return isValid
	 */
	public boolean isValidated() {
		// Checks run in order and stop at the first failure, which is shown to the user and
		// usually focuses the field. The order is first name, last name, student email, date
		// format, duplicate name, then each contact's email.
		boolean isValid;

		if (etFirstName.getText().toString().trim().length() <= 0) {
			// first name cannot be empty
			showAlert(R.string.add_student_validation_fn, getActivity());
			etFirstName.requestFocus();
			isValid = false;
		} else if (etLastName.getText().toString().trim().length() <= 0) {
			// last name cannot be empty
			showAlert(R.string.add_student_validation_ln, getActivity());
			etLastName.requestFocus();
			isValid = false;
		} else {
			// The student email is optional and is checked only when something is typed.
			if (etEmail.getText().toString().trim().length() > 0) {
				// checks is the entered value is a valid email if email id entered
				if (!Utility.isValidEmail(etEmail)) {
					showAlert(R.string.reg_validation_email_format, getActivity());
					etEmail.requestFocus();
					return false;
				}

			}
			if (etDOB.getText().toString().length() > 0) {
				String date = etDOB.getText().toString();
				// A date that uses dots, lacks three slash-separated parts, or has a year part not
				// four characters long is rejected with the same example message. The dialog's OK
				// button puts focus back on the field.
				if (date.contains(".")) {
					displayMessage(getActivity(), getString(R.string.dialog_title),
							getString(R.string.date_example_msg),
							"ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									etDOB.requestFocus();
								}
							}, "", null);
					return false;
				}
				if (!date.contains("/") || date.split("/").length < 3) {
					displayMessage(getActivity(),
							getString(R.string.dialog_title),
							getString(R.string.date_example_msg),
							"ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									etDOB.requestFocus();
								}
							}, "", null);
					return false;
				}
				if (date.split("/")[2].length() != 4) {
					displayMessage(getActivity(),
							getString(R.string.dialog_title),
							getString(R.string.date_example_msg),
							"ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									etDOB.requestFocus();
								}
							}, "", null);
					return false;
				}
			}

			// The duplicate-name lookup runs only after the email and date format checks have
			// passed.
			if (isNameExists()) {
				showAlert(R.string.student_name_exists, getActivity());
				isValid = false;
			}

			// checks is the entered value is a valid email if email id entered
			else if (etNewContactChild1Name.getText().toString().trim().length() > 0
					&& etNewContactChild1Email.getText().toString().trim().length() > 0
					&& !Utility.isValidEmail(etNewContactChild1Email)) {
				// A contact's email is checked only when both its name and email are filled. A
				// contact without a name is never saved, so its email is not checked.
				showAlert(R.string.reg_validation_email_format,
						getActivity());
				etNewContactChild1Email.requestFocus();
				isValid = false;
			}

			// checks is the entered value is a valid email if email id entered
			else if (etNewContactChild2Name.getText().toString().trim().length() > 0
					&& etNewContactChild2Email.getText().toString().trim().length() > 0
					&& !Utility.isValidEmail(etNewContactChild2Email)) {
				showAlert(R.string.reg_validation_email_format,
						getActivity());
				etNewContactChild2Email.requestFocus();
				isValid = false;
			}

			else {
				isValid = true;
			}
		}
		
		return isValid;
	}

	/**
	 * Check whether the name Exists.
	 * 
	 * @return success
	 */
	private boolean isNameExists() {
		boolean success = false;
		// In edit mode the lookup runs only when the typed full name differs from the stored one,
		// so saving a student under its own name passes. Example: if the stored and typed names
		// are both "A B", there is no lookup and the result is false.
		if (isUpdate) {
			StudentDetailsData existingDetailsData = StudentDetailsAccess
					.getStudentDetail(studentId);
			if (existingDetailsData != null
					&& etFirstName.getText().toString().trim().length() > 0
					&& etLastName.getText().toString().trim().length() > 0) {
				//getting name based on database values
				String currentName = existingDetailsData.firstName.trim() + " "
						+ existingDetailsData.lastName.trim();
				
				//getting name which is typed
				String editedName = etFirstName.getText().toString().trim()
						+ " " + etLastName.getText().toString().trim();

				//checking whether the names are same
				if (!currentName.equals(editedName)) {
					success = StudentDetailsAccess.checkStudentExists(
							etFirstName.getText().toString().trim(),
							etLastName.getText().toString().trim());
				}
			}
		}

		else if (etFirstName.getText().toString().trim().length() > 0
				&& etLastName.getText().toString().trim().length() > 0) {
			// In add mode, any existing student with the typed first and last name counts as a
			// duplicate.
			success = StudentDetailsAccess.checkStudentExists(etFirstName
					.getText().toString(), etLastName.getText().toString());
		}
		return success;
	}

	/** fire when focus of view changes */
	private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Checks only the format when the field loses focus. The text watcher handles the age
			// while the user types.
			if (!hasFocus) {
				String date = etDOB.getText().toString();
				checkValidDate(date);
			}

		}
	};

	/**
	 * Check valid date
	 * 
	 * @param selectedDate
	 */
	private void checkValidDate(final String selectedDate) {
		// Empty text passes. Otherwise the slash and four-character-year rules of isValidated
		// apply, but dots are not checked here, and a failure shows a message without blocking
		// anything.
		if (selectedDate.length() > 0) {
			if (selectedDate.contains("/")
					&& selectedDate.split("/").length >= 3) {
				if (selectedDate.split("/")[2].length() == 4) {
					// valid date , do nothing
				} else {
					displayMessage(getActivity(),
							getString(R.string.dialog_title),
							getString(R.string.date_example_msg),
							"ok",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									etDOB.requestFocus();
								}
							}, "", null);
				}
			} else {
				displayMessage(getActivity(),
						getString(R.string.dialog_title),
						getString(R.string.date_example_msg),
						"ok",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								etDOB.requestFocus();
							}
						}, "", null);
			}
		}
	}

	/**
	 * Confirm and delete a contact
	 * 
	 * @param isPrimary
	 */
	private void confirmDelete(final boolean isPrimary) {
		// The OK handler hides the panel only while the counter is above zero, clears its fields,
		// then lowers the counter. Cancel just dismisses the dialog.
		displayMessage(getActivity(), getString(R.string.app_name),
				getString(R.string.new_contact_delete_msg),
				getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (isPrimary) {
							if (addContactCount != 0) {
								fragmentView.findViewById(
										R.id.liNewContactChild1).setVisibility(
										View.GONE);
							}
							// clearNewContactFields reads addContactCount before it is
							// decremented, so the toggle reset depends on how many panels were
							// open.
							clearNewContactFields(isPrimary);
							addContactCount = Math.max(0, addContactCount - 1);
						} else {
							if (addContactCount != 0) {
								fragmentView.findViewById(
										R.id.liNewContactChild2).setVisibility(
										View.GONE);
							}
							clearNewContactFields(isPrimary);
							addContactCount = Math.max(0, addContactCount - 1);
						}
					}
				}, getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

	}

	/** show the new contact fields when clicked add */
	private void showAddnewContactFields() {
		// At 0 this opens panel one. At 1 it opens panel two only once panel one has a name;
		// otherwise it warns and returns without scrolling. At 2 no panel opens, but the view
		// still scrolls.
		if (addContactCount == 0) {
			fragmentView.findViewById(R.id.liNewContactChild1).setVisibility(
					View.VISIBLE);
			addContactCount++;
		} else if (addContactCount == 1) {
			if (etNewContactChild1Name.getText().toString().trim().length() > 0) {
				fragmentView.findViewById(R.id.liNewContactChild1)
						.setVisibility(View.VISIBLE);
				fragmentView.findViewById(R.id.liNewContactChild2)
						.setVisibility(View.VISIBLE);
				addContactCount++;
			} else {
				showAlert(R.string.primary_contact_msg, getActivity());
				return;
			}
		}
		((ScrollView) fragmentView.findViewById(R.id.scrollViewAddStudent))
				.post(new Runnable() {
					// Posted so that the scroll runs after layout includes the newly visible
					// panel.
					@Override
					public void run() {
						((ScrollView) fragmentView
								.findViewById(R.id.scrollViewAddStudent))
								.fullScroll(View.FOCUS_DOWN);
					}
				});

	}

	/**
	 * Add new contact details one, if the details are entered else not adding
	 */
	private void addNewContactDetailsOne() {

		// The contact is saved only when its name is filled. The other fields may be empty.
		if (etNewContactChild1Name.getText().toString().trim().length() > 0) {
			// creating contact data
			ContactData contactData = new ContactData();
			contactData.email = etNewContactChild1Email.getText().toString()
					.trim();
			contactData.name = etNewContactChild1Name.getText().toString()
					.trim();
			contactData.phone = etNewContactChild1Phone.getText().toString()
					.trim();
			contactData.relation = etNewContactChild1Relation.getText()
					.toString().trim();
			//check for second contact, if it is empty, mark this as primary
			if (etNewContactChild1Name.getText().toString().trim().length() > 0
					&& etNewContactChild2Name.getText().toString().trim().length() == 0) {
				// With panel two's name empty, this contact is primary whatever its toggle shows.
				// With both names filled, the toggle tag (1 or 0) decides.
				contactData.isPrimary = 1;
			} else {
				contactData.isPrimary = Integer.parseInt(ibPrimaryChild1.getTag().toString());
			}
			contactData.createdDate = getCurrentDate();
			// studentId must already hold the saved student's id. For new students,
			// insertStudentDetails ensures this by reading the last inserted id first.
			contactData.studentId = studentId;

			// insert new contact data into DB
			ContactAccessClass.insert(contactData);
		}

	}

	/**
	 * Add new contact details two, if the details are entered else not adding
	 */
	private void addNewContactDetailsTwo() {

		// Mirrors addNewContactDetailsOne for panel two. This contact is primary when panel one's
		// name is empty; otherwise its toggle tag decides.
		if (etNewContactChild2Name.getText().toString().trim().length() > 0) {
			// creating contact data
			ContactData contactData = new ContactData();
			contactData.email = etNewContactChild2Email.getText().toString()
					.trim();
			contactData.name = etNewContactChild2Name.getText().toString()
					.trim();
			contactData.phone = etNewContactChild2Phone.getText().toString()
					.trim();
			contactData.relation = etNewContactChild2Relation.getText()
					.toString().trim();
			//check for first contact, if it is empty, mark this as primary
			if (etNewContactChild2Name.getText().toString().trim().length() > 0
					&& etNewContactChild1Name.getText().toString().trim().length() == 0) {
				contactData.isPrimary = 1;
			} else {
				contactData.isPrimary  = Integer.parseInt(ibPrimaryChild2.getTag().toString());
			}
			contactData.createdDate = getCurrentDate();
			contactData.studentId = studentId;

			// insert new contact data into DB
			ContactAccessClass.insert(contactData);
		}

	}

	/** clear the contact fields*/
	private void clearNewContactFields(final boolean isFirst) {
		// Clearing panel one with a single panel open makes panel one primary. With two panels
		// open, the remaining panel two becomes primary.
		if (isFirst) {
			etNewContactChild1Name.setText("");
			etNewContactChild1Relation.setText("");
			etNewContactChild1Email.setText("");
			etNewContactChild1Phone.setText("");
			//switch toggle
			if(addContactCount == 1) {
				ibPrimaryChild1.setTag(1);
				ibPrimaryChild2.setTag(0);
				ibPrimaryChild1
						.setBackgroundResource(R.drawable.selector_yes_btn);
				ibPrimaryChild2
						.setBackgroundResource(R.drawable.selector_no_btn);
			} else {
				ibPrimaryChild1.setTag(0);
				ibPrimaryChild2.setTag(1);
				ibPrimaryChild1
						.setBackgroundResource(R.drawable.selector_no_btn);
				ibPrimaryChild2
						.setBackgroundResource(R.drawable.selector_yes_btn);
			}


		} else {
			etNewContactChild2Name.setText("");
			etNewContactChild2Relation.setText("");
			etNewContactChild2Email.setText("");
			etNewContactChild2Phone.setText("");
			//switch toggle
			if(addContactCount == 1) {
				ibPrimaryChild1.setTag(1);
				ibPrimaryChild2.setTag(0);
				ibPrimaryChild1
						.setBackgroundResource(R.drawable.selector_yes_btn);
				ibPrimaryChild2
						.setBackgroundResource(R.drawable.selector_no_btn);
			} else {
				ibPrimaryChild2.setTag(0);
				ibPrimaryChild1.setTag(1);
				ibPrimaryChild1
						.setBackgroundResource(R.drawable.selector_yes_btn);
				ibPrimaryChild2
						.setBackgroundResource(R.drawable.selector_no_btn);
			}
		}

	}

	/**Set profile image*/
	private void setProfileImage(){
		// Decoding happens off the main thread, and the result is shown in onPostExecute.
		new SetImageTask().execute();
	}
	
	/**
	 * Read the profile pic from the phone storage and store it back as PNG
	 * @return the decoded bitmap, or null
	 */
	public Bitmap getBitMap() {
		// Runs on SetImageTask's worker thread. It reads the file named after studentId, then
		// rewrites the same path with PNG-encoded data of the decoded image; if decoding yields
		// null, the file is not rewritten. A missing file raises FileNotFoundException, which is
		// an IOException, so the method returns null and the default picture is shown.
		bitMap = null;
		
		try {
			String filePath = DirectoryUtils.getProfileImagePath(
					getActivity(), studentId + ".jpg");
			FileInputStream in;
			in = new FileInputStream(filePath);

			bitMap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitMap != null) {
				FileOutputStream out = new FileOutputStream(filePath);
				bitMap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitMap;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Frees the pixel memory of the bitmap last decoded by getBitMap.
		if(bitMap!=null) {
			bitMap.recycle();
		}
		bitMap = null;
	}

	/**
	 * save the profile photo to a memory location
	 * @param imageBitmap
	 * @param studentId
	 */
	private void saveProfilePhoto(final Bitmap imageBitmap, final int studentId) {
		// A null image writes nothing, so an edit without a new photo keeps the stored file.
		if (imageBitmap != null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The image is encoded at JPEG quality 100 into memory first, so the file is written
			// in a single call after the old one is removed.
			imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			// The file name is the student id, which matches what getBitMap reads.
			String imageName = studentId + ".jpg";
			File f = new File(DirectoryUtils.getProfileImagePath(getActivity(),
					imageName));
			if (f.exists()) {
				f.delete();
			}
			try {
				f.createNewFile();
				FileOutputStream fo;
				fo = new FileOutputStream(f);
				fo.write(bytes.toByteArray());
				fo.close();
			} catch (IOException e) {
				// Write failures are only logged. The student and contacts are saved regardless.
				e.printStackTrace();
			}
		}
	}
	

	/**Set the current student id after cancel editing
	 * 
	 * @param studentsListingFragment
	 */
	public void cancelEditing(StudentsListingFragment studentsListingFragment) {
		// Hands the current id back to the listing so it reselects this student. After an insert,
		// this is the new id.
		if (studentsListingFragment != null) {
			studentsListingFragment.selectStudent(studentId);
		}
	}

	/**
	 * text watcher, called after text changed in Date of Birth Field
	 */
	public TextWatcher dobTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Runs on every keystroke, so calculateAge has to skip partial input. For example,
			// 12//2000 has an empty day part and is ignored.
			if (editable.length() > 0) {
				calculateAge(editable.toString());
			}
		}
	};

	/**
	 * Async task for setting profile image 
	 */
	class SetImageTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The spinner shows while the file is read.
			progressBarLoading.setVisibility(View.VISIBLE);
		}

		/**
		 * getBitMap also stores its result in bitMap, so onDestroy can recycle it.
		 */
		@Override
		protected Bitmap doInBackground(Void... params) {
			// getting the image from phone memory
			return getBitMap();
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
			progressBarLoading.setVisibility(View.GONE);
			// A null result, including the case where no photo was saved, falls back to the
			// default drawable.
			if (result != null) {
				imgProfile.setImageBitmap(result);
			} else {
				imgProfile.setImageResource(R.drawable.profile_img);
			}
		}
	}
	

}
