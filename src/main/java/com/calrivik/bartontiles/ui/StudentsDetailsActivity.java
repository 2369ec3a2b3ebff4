package com.calrivik.bartontiles.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.billing.utils.InAppBilling;
import com.calrivik.bartontiles.billing.utils.ResponseCode;
import com.calrivik.bartontiles.common.BaseActivity;
import com.calrivik.bartontiles.data.LessonsData;
import com.calrivik.bartontiles.data.LevelInfo;
import com.calrivik.bartontiles.data.LoginData;
import com.calrivik.bartontiles.db.access.LessonAccess;
import com.calrivik.bartontiles.db.access.LoginAccess;
import com.calrivik.bartontiles.db.access.StudentDetailsAccess;
import com.calrivik.bartontiles.interfaces.OnStudentNameClickListener;
import com.calrivik.bartontiles.ui.dialogs.AddPhotoDialog;
import com.calrivik.bartontiles.ui.dialogs.ContactUsDialog;
import com.calrivik.bartontiles.ui.dialogs.LevelsDialog;
import com.calrivik.bartontiles.ui.fragments.AddStudentDetailsFragment;
import com.calrivik.bartontiles.ui.fragments.StudentInfoFragment;
import com.calrivik.bartontiles.ui.fragments.StudentsListingFragment;
import com.calrivik.bartontiles.utils.ImageUtils;
import com.calrivik.bartontiles.workspace.WorkspaceActivity;

import java.util.ArrayList;

/**
 * The students screen: the students list on the left, the selected student's info (or the add /
 * edit form) on the right, and the levels and contact-us popups. Level purchases run through
 * InAppBilling, which reports back through the InAppBillingListener callbacks.
 */
public class StudentsDetailsActivity extends BaseActivity implements OnStudentNameClickListener,
		InAppBilling.InAppBillingListener, View.OnClickListener {

	private static final int REQUEST_CAMERA_PERMISSION = 3;

	private StudentsListingFragment studentsListingFragment = null;
	private StudentInfoFragment studentInfoFragment = null;
	/** Non-null while the add / edit form is shown in the detail pane. */
	private AddStudentDetailsFragment addStudentDetailsFragment = null;
	private LevelsDialog levelsDialog = null;

	private Button btnAddStudent, btnEditList, btnEditStudent, btnSaveStudent, btnCancelEdit, btnLevels, btnContactUs;

	/** Student shown in the info pane; 0 or -1 when there is none. */
	private int selectedStudentId = 0;
	private boolean isEditingStudent = false;
	private int editingStudentId = 0;
	/** Set once per creation: the first start selects the student last opened in the workspace. */
	private boolean restoreSelection = true;

	private InAppBilling inAppBilling = null;
	private String productId = "";
	private int purchaseLevelId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The panes are built anew below on every creation, so no saved fragment is handed back:
		// the popups could not be re-created without the anchor and listener they are built with.
		super.onCreate(null);
		setContentView(R.layout.activity_students_details);

		initialization();
	}

	private void initialization() {
		btnAddStudent = (Button) findViewById(R.id.btnAddStudent);
		btnEditList = (Button) findViewById(R.id.btnEditList);
		btnEditStudent = (Button) findViewById(R.id.btnEditStudent);
		btnSaveStudent = (Button) findViewById(R.id.btnSaveStudent);
		btnCancelEdit = (Button) findViewById(R.id.btnCancelEdit);
		btnLevels = (Button) findViewById(R.id.btnLevels);
		btnContactUs = (Button) findViewById(R.id.btnContactUs);

		btnAddStudent.setOnClickListener(this);
		btnEditList.setOnClickListener(this);
		btnEditStudent.setOnClickListener(this);
		btnSaveStudent.setOnClickListener(this);
		btnCancelEdit.setOnClickListener(this);
		btnLevels.setOnClickListener(this);
		btnContactUs.setOnClickListener(this);

		// The listing is added first: its view selects the first student, so the info fragment
		// already knows the student when its own view is created.
		studentsListingFragment = new StudentsListingFragment(this);
		studentInfoFragment = new StudentInfoFragment();
		studentInfoFragment.selectedStudentId = selectedStudentId;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.studentsListContainer, studentsListingFragment)
				.replace(R.id.studentDetailsContainer, studentInfoFragment).commit();

		setEditorButtons(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The fragments' views exist after super.onStart(). Coming back from the workspace (home)
		// creates this screen again; the student worked with is selected again.
		if (restoreSelection) {
			restoreSelection = false;
			if (BartonApp.selectedStudentId > 0 && BartonApp.selectedStudentId != selectedStudentId
					&& StudentDetailsAccess.getStudentDetail(BartonApp.selectedStudentId) != null) {
				studentsListingFragment.selectStudent(BartonApp.selectedStudentId);
			}
		}
	}

	@Override
	public void onStudentNameClick(int studentId) {
		// The listing passes the student id (-1 for a placeholder row when no student is left).
		selectedStudentId = studentId;
		if (studentInfoFragment != null) {
			studentInfoFragment.selectedStudentId = studentId;
			// Until the fragment has resumed its level lists are empty; its onResume shows the
			// student set here.
			if (studentInfoFragment.isResumed()) {
				studentInfoFragment.updateUI();
			}
		}
		btnEditStudent.setEnabled(studentId > 0);
	}

	@Override
	public void onClick(View v) {
		if (v == btnAddStudent) {
			openEditor(false, 0);
		} else if (v == btnEditStudent) {
			if (selectedStudentId > 0 && StudentDetailsAccess.getStudentDetail(selectedStudentId) != null) {
				openEditor(true, selectedStudentId);
			}
		} else if (v == btnSaveStudent) {
			saveStudent();
		} else if (v == btnCancelEdit) {
			cancelEditing();
		} else if (v == btnEditList) {
			setListEditable(!studentsListingFragment.isEditable());
		} else if (v == btnLevels) {
			showLevelsDialog();
		} else if (v == btnContactUs) {
			ContactUsDialog contactUsDialog = new ContactUsDialog(v);
			contactUsDialog.show(getSupportFragmentManager(), "");
		}
	}

	/**
	 * Shows the add (isUpdate false) or edit form in the detail pane.
	 */
	private void openEditor(boolean isUpdate, int studentId) {
		setListEditable(false);
		isEditingStudent = isUpdate;
		editingStudentId = studentId;
		addStudentDetailsFragment = new AddStudentDetailsFragment(isUpdate, studentId);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.studentDetailsContainer, addStudentDetailsFragment).commit();
		setEditorButtons(true);
		requestCameraPermission();
	}

	private void saveStudent() {
		if (addStudentDetailsFragment != null && addStudentDetailsFragment.isValidated()) {
			addStudentDetailsFragment.insertStudentDetails();
			int studentId = isEditingStudent ? editingStudentId : StudentDetailsAccess.getLastInsertedId();
			showStudentInfo();
			studentsListingFragment.updateList();
			studentsListingFragment.selectStudent(studentId);
		}
	}

	private void cancelEditing() {
		if (addStudentDetailsFragment != null) {
			AddStudentDetailsFragment editor = addStudentDetailsFragment;
			showStudentInfo();
			// Selects the student that was edited again, or the first one after an add.
			editor.cancelEditing(studentsListingFragment);
		}
	}

	/**
	 * Closes the form: a new info fragment takes the detail pane, and the listing's callback
	 * tells it which student to show.
	 */
	private void showStudentInfo() {
		addStudentDetailsFragment = null;
		studentInfoFragment = new StudentInfoFragment();
		studentInfoFragment.selectedStudentId = selectedStudentId;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.studentDetailsContainer, studentInfoFragment).commit();
		setEditorButtons(false);
	}

	private void setEditorButtons(boolean isEditorOpen) {
		btnSaveStudent.setVisibility(isEditorOpen ? View.VISIBLE : View.GONE);
		btnCancelEdit.setVisibility(isEditorOpen ? View.VISIBLE : View.GONE);
		btnAddStudent.setVisibility(isEditorOpen ? View.GONE : View.VISIBLE);
		btnEditList.setVisibility(isEditorOpen ? View.GONE : View.VISIBLE);
		btnEditStudent.setVisibility(isEditorOpen ? View.GONE : View.VISIBLE);
	}

	/**
	 * The list's edit mode shows a delete button on every student row.
	 */
	private void setListEditable(boolean isEditable) {
		if (studentsListingFragment.isEditable() != isEditable) {
			studentsListingFragment.setEditable(isEditable);
			studentsListingFragment.updateList();
		}
		btnEditList.setText(isEditable ? "Done" : "Edit");
	}

	/**
	 * The target SDK makes the camera a runtime permission; the photo popup of the form opens only
	 * when it has been granted, so it is asked for when the form opens.
	 */
	private void requestCameraPermission() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA_PERMISSION) {
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				showAlert("Without the camera permission no photo can be added to a student.", this);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == InAppBilling.RC_REQUEST) {
			if (inAppBilling != null) {
				inAppBilling.handleOnActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == AddPhotoDialog.REQUEST_IMAGE_CAPTURE) {
			// AddPhotoDialog starts the camera and the gallery through this activity, so their
			// results arrive here and are handed to the form.
			if (resultCode == Activity.RESULT_OK && addStudentDetailsFragment != null && addStudentDetailsFragment.isAdded()) {
				Bitmap imageBitmap = null;
				if (data != null && data.getExtras() != null) {
					imageBitmap = data.getExtras().getParcelable("data");
				}
				addStudentDetailsFragment.setProfileImageBitmap(imageBitmap);
			}
		} else if (requestCode == AddPhotoDialog.REQUEST_IMAGE_GALLERY) {
			if (resultCode == Activity.RESULT_OK && addStudentDetailsFragment != null && addStudentDetailsFragment.isAdded()) {
				Bitmap imageBitmap = null;
				Uri imageUri = data != null ? data.getData() : null;
				if (imageUri != null) {
					String filePath = ImageUtils.getPath(this, imageUri);
					if (filePath != null) {
						imageBitmap = BitmapFactory.decodeFile(filePath);
					}
				}
				addStudentDetailsFragment.setProfileImageBitmap(imageBitmap);
			}
		}
	}

	/**
	 * Opens the levels popup above the levels button, with the statuses the service sent.
	 */
	private void showLevelsDialog() {
		ArrayList<LevelInfo> levels = ((BartonApp) getApplication()).levelsInfoLis;
		if (levels == null || levels.size() == 0) {
			showAlert("The level list has not been received yet. Please check the network connection and try again.", this);
			return;
		}
		int[] location = new int[2];
		btnLevels.getLocationOnScreen(location);
		levelsDialog = new LevelsDialog(location, this, levels);
		levelsDialog.show(getSupportFragmentManager(), "");
	}

	private boolean isLevelPurchased(int levelId) {
		ArrayList<LevelInfo> levels = ((BartonApp) getApplication()).levelsInfoLis;
		if (levels != null) {
			for (LevelInfo info : levels) {
				if (info.levelId == levelId
						&& (info.status.equals("Purchased") || info.status.equals("Purchased Manually"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Called by LevelsDialog when a level row is tapped: opens the workspace at the first lesson
	 * of that level for the selected student, when the level is purchased.
	 */
	public void loadLevel(int levelId) {
		if (selectedStudentId <= 0 || StudentDetailsAccess.getStudentDetail(selectedStudentId) == null) {
			showAlert("Please add or select a student first.", this);
			return;
		}
		if (!isLevelPurchased(levelId)) {
			showAlert("Level " + levelId + " is not purchased yet.", this);
			return;
		}
		ArrayList<LessonsData> lessons = LessonAccess.getAllLessonsByLevel(levelId);
		if (lessons == null || lessons.size() == 0) {
			showAlert("Level " + levelId + " has no lessons.", this);
			return;
		}
		BartonApp.selectedStudentId = selectedStudentId;
		Intent intent = new Intent(this, WorkspaceActivity.class);
		String[] values = { "" + levelId, "" + lessons.get(0).lessonId };
		intent.putExtra("reading_index", values);
		intent.putExtra("StudentId", "" + selectedStudentId);
		startActivity(intent);
	}

	/**
	 * Called by LevelsDialog before startInAppPurchase with the SKU of the level to buy.
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * Starts buying the level whose SKU was given to setProductId. The result arrives in
	 * onPurchaseCompleted or onPruchaseError.
	 */
	public void startInAppPurchase(int levelId) {
		purchaseLevelId = levelId;
		if (inAppBilling != null) {
			inAppBilling.destroySubscriptionHelper();
			inAppBilling = null;
		}
		LoginData loginData = LoginAccess.getLoginData();
		String payload = loginData != null ? loginData.userName : "";
		try {
			inAppBilling = new InAppBilling(this, getString(R.string.base64_public_key), productId, payload, false);
		} catch (InAppBilling.Base64PublicKeyException e) {
			showAlert("The purchase could not be started: the app has no store key.", this);
		} catch (InAppBilling.SkuException e) {
			showAlert("This level cannot be bought in the app.", this);
		}
	}

	private void setLevelPurchased(int levelId) {
		ArrayList<LevelInfo> levels = ((BartonApp) getApplication()).levelsInfoLis;
		if (levels != null) {
			for (LevelInfo info : levels) {
				if (info.levelId == levelId) {
					info.status = "Purchased";
				}
			}
		}
	}

	@Override
	public void onPurchaseCompleted(int responseCode, String responseMessage) {
		final int levelId = purchaseLevelId;
		setLevelPurchased(levelId);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The open popup still shows the old status; it is closed so the next one shows
				// the level as purchased.
				if (levelsDialog != null && levelsDialog.isAdded()) {
					levelsDialog.dismissAllowingStateLoss();
				}
				levelsDialog = null;
			}
		});
		showAlert("Thank you. Level " + levelId + " is purchased and ready to use.", this);
	}

	@Override
	public void onPruchaseError(int responseCode, String responseMessage) {
		switch (responseCode) {
		case ResponseCode.GOOGLE_PLAY_NOT_INSTALLED:
			showAlert("The store app is not installed on this device, so the level cannot be bought here.", this);
			break;
		case ResponseCode.UPDATE_GOOGLE_PLAY:
			showAlert("Please update the store app on this device to buy the level.", this);
			break;
		case ResponseCode.ALREADY_PURCHASED:
			// The store already holds this purchase, so the level is owned.
			setLevelPurchased(purchaseLevelId);
			showAlert("You have already purchased level " + purchaseLevelId + ".", this);
			break;
		default:
			showAlert("The purchase did not complete. " + responseMessage, this);
			break;
		}
	}

	@Override
	public void onConsumeCompleted(int responseCode, String responseMessage) {
		// Levels are never consumed; a finished consume only ends the billing session.
		if (inAppBilling != null) {
			inAppBilling.destroySubscriptionHelper();
			inAppBilling = null;
		}
	}

	@Override
	protected void onDestroy() {
		if (inAppBilling != null) {
			inAppBilling.destroySubscriptionHelper();
			inAppBilling = null;
		}
		super.onDestroy();
	}

	/**
	 * Back closes an open form or the list's edit mode first; otherwise it asks before exit.
	 */
	@Override
	public boolean onBackKey() {
		if (addStudentDetailsFragment != null) {
			cancelEditing();
			return true;
		}
		if (studentsListingFragment != null && studentsListingFragment.isEditable()) {
			setListEditable(false);
			return true;
		}
		return false;
	}
}
