/*
 * Pops up a fixed-size expandable list of levels, each holding lessons, just below an anchor view.
 * The adapter gets the group and child data, the preselected group and child positions and the
 * lesson click listener, and it also handles the list's scroll events. The selection and listener
 * setters only take effect if called before onCreateView, because their values are copied into the
 * adapter there. The instance is retained across configuration changes, so those fields stay in
 * place.
 */
package com.calrivik.bartontiles.ui.dialogs;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.adapter.LevelExpandableListAdapter;
import com.calrivik.bartontiles.customview.PinnedHeaderExpListView;
import com.calrivik.bartontiles.data.LessonsData;
import com.calrivik.bartontiles.data.LevelData;

import java.util.List;

/**
 * Extend DialogFragment to display level expandable list dialog
 *
 */
@SuppressLint("ValidFragment")
public class ExpandableListDialog extends DialogFragment {

	private View anchorView;
	private List<LevelData> groupData;
	private SparseArray<List<LessonsData>> childData;
	/**
	 * -1 means no group or child is preselected.
	 */
	private int selectedGroupPosition = -1;
	private int selectedChildPosition = -1;
	private PinnedHeaderExpListView listView;
	private View headerView;
	private LevelExpandableListAdapter adapter;
	private LevelExpandableListAdapter.LessonClickListener lessonClickListener;

	public ExpandableListDialog() {

	}
	
	/**
	 * 
	 * @param anchorView View the dialog is positioned against
	 * @param groupData List of level data
	 * @param childData Sparse array of list of lessons
	 */
	public ExpandableListDialog(View anchorView, List<LevelData> groupData,
			SparseArray<List<LessonsData>> childData) {
		this.anchorView = anchorView;
		this.childData = childData;
		this.groupData = groupData;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the constructor-supplied data when the activity is
		// recreated; dismissDialog checks this flag.
		setRetainInstance(true);
	}

	/**
	 * set the selected group and child position
	 * @param grpPosition
	 * @param selectedChildPosition
	 */
	public void setSelectedItemPosition(int grpPosition, int selectedChildPosition) {
		this.selectedChildPosition = selectedChildPosition;
		this.selectedGroupPosition = grpPosition;
	}

	
	public void setLessonClickListener(LevelExpandableListAdapter.LessonClickListener lessonClickListener) {
		this.lessonClickListener = lessonClickListener;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View dialogView = inflater.inflate(R.layout.expandable_list_dialog,
				container, false);
		initialization(dialogView);
		return dialogView;
	}

	private void initialization(View dialogView) {
		setDialogProperty();
		listView = (PinnedHeaderExpListView) dialogView
				.findViewById(R.id.listView);
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_level_expandable_list_header,
				(ViewGroup) dialogView.findViewById(R.id.listView), false);
		// The header layout is inflated against the list only for layout parameters (attach is
		// false) and is then handed to the list as its pinned header.
		adapter = new LevelExpandableListAdapter(getActivity(), listView,
				groupData, childData, selectedGroupPosition,
				selectedChildPosition, lessonClickListener);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		listView.setPinnedHeaderView(headerView);
		listView.setOnScrollListener(adapter);
		// The scroll to the selected child is skipped only when the selected group is the last
		// one. Example: with 5 groups, selecting group 4 skips it; with an empty list, the default
		// -1 also skips it.
		if (selectedGroupPosition != groupData.size() - 1) 
			listView.setSelectedChild(selectedGroupPosition,selectedChildPosition, true);
		
	}

	private void setDialogProperty() {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		int[] locationOfScreen = new int[2];
		anchorView.getLocationOnScreen(locationOfScreen);
		Rect rectangle = new Rect();
		rectangle.left = locationOfScreen[0];
		rectangle.top = locationOfScreen[1];

		WindowManager.LayoutParams wmlp = getDialog().getWindow()
				.getAttributes();
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		// The popup's left edge lines up with the anchor's left edge; vertically it starts at the
		// anchor's middle plus expandable_list_yoffset, which is added here rather than
		// subtracted.
		wmlp.x = rectangle.left;
		wmlp.y = rectangle.top
				+ anchorView.getHeight()
				/ 2
				+ getResources().getInteger(
						R.integer.expandable_list_yoffset);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The size is reapplied on every resume from dimension resources, converted to whole
		// pixels by the int cast.
		getDialog()
				.getWindow()
				.setLayout(
						(int) getResources().getDimension(
								R.dimen.student_levels_dialog_width),
						(int) getResources().getDimension(
								R.dimen.studentlevels_dialog_height));
	}
	
	/**
	 * Dismisses only when a dialog exists and the instance is retained, so it does nothing before
	 * onCreate or after the dialog is gone.
	 */
	public void dismissDialog(){
		if(getDialog()!=null && getRetainInstance()){
			getDialog().dismiss();
		}
	}
}
