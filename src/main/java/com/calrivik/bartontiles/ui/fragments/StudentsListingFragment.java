/*
 * Shows a searchable, sortable list of students and reports the chosen student id to an optional
 * listener. Each reload queries StudentDetailsAccess with the search text and the app's first-name
 * flag, and addRowDataToList pads the result with placeholder rows before StudentsAdapter renders
 * it. selectedItemId picks the highlighted row, while isEditable and deleteButtonPos drive a
 * two-step delete button on each row. A confirmed delete removes the contact, the student record
 * and the profile photo, then reports a neighbouring student to the listener.
 */
package com.calrivik.bartontiles.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.app.BartonApp;
import com.calrivik.bartontiles.common.BaseFragment;
import com.calrivik.bartontiles.data.StudentDetailsData;
import com.calrivik.bartontiles.db.access.ContactAccessClass;
import com.calrivik.bartontiles.db.access.StudentDetailsAccess;
import com.calrivik.bartontiles.interfaces.OnNameSortClickListener;
import com.calrivik.bartontiles.interfaces.OnStudentNameClickListener;
import com.calrivik.bartontiles.ui.dialogs.NameSortDialog;
import com.calrivik.bartontiles.utils.DirectoryUtils;

import java.io.File;
import java.util.List;

public class StudentsListingFragment extends BaseFragment {

	private View fragmentView = null;

	private OnStudentNameClickListener onStudentNameClickListener = null;

	private EditText etSearch;

	private List<StudentDetailsData> studentsList;
	/**
	 * Delete buttons appear only while this is true; it is changed through setEditable.
	 */
	private boolean isEditable = false;

	private StudentsAdapter studentsAdapter = null;

	/**
	 * Cleared by setEditable and by a confirm tap, so entering or leaving edit mode never keeps a
	 * pending confirm button.
	 */
	private int deleteButtonPos = -1;
	/**
	 * Student id of the highlighted row; it is -1 when only placeholders are listed, and getView
	 * never highlights ids of zero or less.
	 */
	private int selectedItemId;

	public StudentsListingFragment(OnStudentNameClickListener onStudentNameClickListener) {
		this.onStudentNameClickListener = onStudentNameClickListener;
	}

	/**
	 * With this constructor the listener stays null, so row taps, selectStudent and
	 * refreshStudentInfoFragment report nothing.
	 */
	public StudentsListingFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragmentView = inflater.inflate(R.layout.fragment_students_listing, container, false);

		etSearch = (EditText) fragmentView.findViewById(R.id.textSearchName);
		etSearch.addTextChangedListener(textWatcher);
		fragmentView.findViewById(R.id.btnSearch).setOnClickListener(onClickListener);
		fragmentView.findViewById(R.id.btnSort).setOnClickListener(onClickListener);
		// The first student is taken as selected before padding, while get(0) is still a real
		// record.
		studentsList = StudentDetailsAccess.getStudentDetailsList("" + etSearch.getText(), ((BartonApp) getActivity().getApplication()).isFirstName());
		if (!studentsList.isEmpty()) {
			selectedItemId = studentsList.get(0).id;
		}

		loadStudents();

		// This runs after loadStudents has padded the list, so with no students get(0) is a
		// placeholder whose id is -1.
		if (onStudentNameClickListener != null) {

			if (studentsList.size() > 0) {
				onStudentNameClickListener.onStudentNameClick(studentsList.get(0).id);
			} else {
				onStudentNameClickListener.onStudentNameClick(0);
			}

		}
		return fragmentView;
	}

	/**
	 * Every call pads the current list and builds a new adapter, so reassigning studentsList and
	 * then calling this is enough to redraw. For example, 3 students gain 11 blank rows and show
	 * as 14.
	 */
	private void loadStudents() {

		addRowDataToList(getString(R.string.no_students_added));

		studentsAdapter = new StudentsAdapter();
		((ListView) fragmentView.findViewById(R.id.listviewStudents)).setAdapter(studentsAdapter);
		((ListView) fragmentView.findViewById(R.id.listviewStudents)).setOnItemClickListener(onItemClickListener);

	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// After a load, padding leaves at least 14 rows, so a search runs on every keystroke
			// once the view exists.
			if (studentsList.size() != 0) {
				String searchString = "";
				if (s.length() > 0) {
					searchString = s.toString();
				}

				// The adapter is notified rather than rebuilt here, and an empty result shows the
				// no-records message instead of the no-students one.
				studentsList = StudentDetailsAccess.getStudentDetailsList(searchString, ((BartonApp) getActivity().getApplication()).isFirstName());

				addRowDataToList(getString(R.string.no_records_found));
				studentsAdapter.notifyDataSetChanged();
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			if (onStudentNameClickListener != null) {

				TextView tv = (TextView) view.findViewById(R.id.txtName);
				if (tv != null) {
					// The tag holds the row's student id, set in getView. Placeholders carry -1,
					// so tapping them changes nothing.
					if (Integer.parseInt("" + tv.getTag()) > 0) {
						onStudentNameClickListener.onStudentNameClick(Integer.parseInt("" + tv.getTag()));
						selectedItemId = Integer.parseInt("" + tv.getTag());
						studentsAdapter.notifyDataSetChanged();
					}
				}

			}

		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnSort:

				// The dialog calls SortStudentsByName back, which reloads with the current search
				// text.
				NameSortDialog nameSortDialog = new NameSortDialog(v, new SortStudentsByName());
				nameSortDialog.show(getFragmentManager(), "");
				break;
			case R.id.btnSearch:
				// Hides the keyboard before reloading, so the rebuilt list is not covered.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(fragmentView.findViewById(R.id.textSearchName).getWindowToken(), 0);
				studentsList = StudentDetailsAccess.getStudentDetailsList("" + etSearch.getText(), ((BartonApp) getActivity().getApplication()).isFirstName());
				loadStudents();
				break;
			default:
				break;
			}
		}
	};

	// Pads the list with placeholder rows up to 14 entries; an empty list shows rowMessage in the fourth row.
	private void addRowDataToList(String rowMessage) {

		if (studentsList.size() == 0) {
			for (int i = 0; i < 14; i++) {
				StudentDetailsData dummyData = new StudentDetailsData();
				dummyData.id = -1;

				studentsList.add(dummyData);
				if (i == 3) {
					dummyData.firstName = rowMessage;
				}
			}

			// Placeholders have id -1, so setting -1 here keeps any row from being highlighted.
			selectedItemId = -1;

		} else if (studentsList.size() > 0 && studentsList.size() < 14) {

			// One placeholder object is added repeatedly until the size reaches 14. For example, 5
			// students get 9 references to it; lists of 14 or more are left as they are.
			StudentDetailsData dummyData = new StudentDetailsData();

			dummyData.firstName = "";
			dummyData.id = -1;

			for (int i = 0; i < 14; i++) {
				studentsList.add(dummyData);
				if (studentsList.size() == 14) {
					break;
				}
			}
		}

	}

	/**
	 * Reads studentsList on each call, so after the field is reassigned the adapter must be
	 * notified or replaced.
	 */
	private class StudentsAdapter extends BaseAdapter {

		public int getCount() {
			return studentsList.size();
		}

		public StudentDetailsData getItem(int position) {
			return studentsList.get(position);
		}

		public long getItemId(int position) {
			// Returns the row position; the student id travels in the view tags instead.
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View vi;

			// A recycled row reuses its stored ViewHolder, so every field below is reset on each
			// bind.
			if (convertView == null) {
				vi = mInflater.inflate(R.layout.students_list_row, null);

				holder = new ViewHolder();
				holder.txtName = (TextView) vi.findViewById(R.id.txtName);
				holder.btnDelete = (ImageButton) vi.findViewById(R.id.btnDelete);
				holder.btnConfirmDelete = (ImageButton) vi.findViewById(R.id.btnConfirmDelete);

				vi.setTag(holder);

			} else {

				vi = convertView;
				holder = (ViewHolder) vi.getTag();
			}

			holder.txtName.setText(studentsList.get(position).firstName + " " + studentsList.get(position).lastName);

			// Placeholder rows get a fixed size of 18 and a different color from real names.
			if (studentsList.get(position).id == -1) {
				holder.txtName.setTextSize(18);
				holder.txtName.setTextColor(Color.parseColor("#e0b164"));
			} else {
				holder.txtName.setTextSize(getResources().getInteger(R.integer.students_list_item_txt_size));
				holder.txtName.setTextColor(Color.parseColor("#FFFFFF"));
			}
			// The onItemClickListener reads the name tag, and the confirm button's tag gives the
			// id to delete.
			holder.txtName.setTag(studentsList.get(position).id);
			holder.btnConfirmDelete.setTag(studentsList.get(position).id);
			final ImageButton ib = holder.btnConfirmDelete;
			holder.btnDelete.setTag(position);
			// Listeners are attached again on each bind because recycled views would otherwise
			// keep an old position.
			holder.btnDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Marks this row for confirmation and rebinds all rows, so any confirm button
					// shown on another row hides.
					deleteButtonPos = position;
					notifyDataSetChanged();
				}

			});

			ib.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only opens the confirmation dialog. deleteButtonPos is cleared whether the
					// user then accepts or cancels.
					deleteStudent(Integer.parseInt(v.getTag().toString()), position);
					ib.setVisibility(View.GONE);
					deleteButtonPos = -1;

				}

			});

			// The non-short-circuit & evaluates both sides; only real students in edit mode get a
			// delete button.
			if (studentsList.get(position).id > 0 & isEditable) {
				holder.btnDelete.setVisibility(View.VISIBLE);
			} else {
				holder.btnDelete.setVisibility(View.GONE);
			}

			// deleteButtonPos allows at most one row to show the confirm button at a time; -1 means
			// none.
			if (deleteButtonPos == position && isEditable) {
				ib.setVisibility(View.VISIBLE);
			} else {
				ib.setVisibility(View.GONE);
			}

			// The id > 0 check keeps placeholder rows from matching a selectedItemId of -1.
			if (selectedItemId == studentsList.get(position).id && studentsList.get(position).id > 0) {

				vi.setBackgroundResource(R.drawable.nameselectbg);

			} else {
				vi.setBackgroundResource(0);

			}
			return vi;
		}

		private class ViewHolder {
			TextView txtName;
			ImageButton btnDelete;
			ImageButton btnConfirmDelete;
		}

	}

	private class SortStudentsByName implements OnNameSortClickListener {

		@Override
		public void onNameSortClick() {

			studentsList = StudentDetailsAccess.getStudentDetailsList("" + etSearch.getText(), ((BartonApp) getActivity().getApplication()).isFirstName());
			loadStudents();

		}

	}

	/**
	 * Reloads with the current search text and builds a new adapter.
	 */
	public void updateList() {
		studentsList = StudentDetailsAccess.getStudentDetailsList("" + etSearch.getText(), ((BartonApp) getActivity().getApplication()).isFirstName());
		loadStudents();
	}

	/**
	 * An id of 0 means the first list entry, which can be a placeholder. Without a listener
	 * nothing happens, not even highlighting.
	 */
	public void selectStudent(int studentId) {

		if (onStudentNameClickListener != null) {

			if (studentId == 0 && studentsList.size() > 0) {
				selectedItemId = studentsList.get(0).id;
			} else {
				selectedItemId = studentId;
			}
			studentsAdapter.notifyDataSetChanged();
			dismissKeypad();
			onStudentNameClickListener.onStudentNameClick(selectedItemId);

		}
	}

	private void dismissKeypad() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

	}

	/**
	 * The photo file is named by the student id plus ".jpg". Ids of zero or less are skipped, and
	 * a failed delete is ignored.
	 */
	private void deleteProfilePhoto(int studentId) {

		if (studentId > 0) {

			String imageName = studentId + ".jpg";
			File f = new File(DirectoryUtils.getProfileImagePath(getActivity(), imageName));

			if (f.exists()) {
				f.delete();
			}

		}

	}

	private void deleteStudent(final int studentId, final int position) {

		displayMessage(getActivity(), getString(R.string.app_name), getString(R.string.delete_student_confirmation_alert), getString(android.R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				ContactAccessClass.deleteContact(studentId);
				StudentDetailsAccess.deleteStudent(studentId);

				deleteProfilePhoto(studentId);

				studentsList.remove(position);

				// A placeholder in the first row means no students remain. For example, 1 student
				// plus 13 placeholders becomes 13 placeholders, and the message row inserted at
				// index 3 brings the list back to 14 rows.
				if (studentsList.get(0).id == -1) {
					StudentDetailsData dummyData = new StudentDetailsData();
					dummyData.id = -1;
					dummyData.firstName = getString(R.string.no_students_added);
					studentsList.add(3, dummyData);
				}

				studentsAdapter.notifyDataSetChanged();
				// Takes the removed row's position so a neighbour can be reported.
				refreshStudentInfoFragment(position);

			}
		}, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});

	}

	/**
	 * Picks the student to report after a removal at position. Positions 0 and 1 report the first
	 * entry. A position equal to the new size, meaning the last row was removed, reports the last
	 * entry. A larger position reports the row just above, so position 5 reports index 4. The id
	 * sent can be -1 when the neighbour is a placeholder.
	 */
	private void refreshStudentInfoFragment(int position) {
		if (onStudentNameClickListener == null) {
			return;
		}
		if ((position - 1) == 0 && studentsList.size() > 0) {
			onStudentNameClickListener.onStudentNameClick(studentsList.get(0).id);
		} else if ((position - 1) == 0 && studentsList.size() == 0) {
			onStudentNameClickListener.onStudentNameClick(0);
		} else if ((position - 1) < 0 && studentsList.size() > 0) {
			onStudentNameClickListener.onStudentNameClick(studentsList.get(0).id);
		} else if ((position - 1) < 0 && studentsList.size() == 0) {
			onStudentNameClickListener.onStudentNameClick(0);
		} else if ((position) == studentsList.size() && studentsList.size() > 0) {
			onStudentNameClickListener.onStudentNameClick(studentsList.get(studentsList.size() - 1).id);
		} else if ((position - 1) > 0 && studentsList.size() > 0) {
			onStudentNameClickListener.onStudentNameClick(studentsList.get((position - 1)).id);
		}
	}

	public boolean isEditable() {
		return isEditable;
	}

	/**
	 * No rebind happens here, so visible delete buttons change on the adapter's next getView.
	 */
	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
		deleteButtonPos = -1;
	}
}
