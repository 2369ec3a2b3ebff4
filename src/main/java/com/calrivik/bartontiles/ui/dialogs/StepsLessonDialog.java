/*
 * Shows an untitled popup under an anchor view that lists the steps of one lesson, with a check
 * mark on the current step. The lesson number and current step index come from the fragment
 * arguments, and the steps come from ProcedureAccess. One row is inflated per step into a vertical
 * container. Tapping a row passes its index to the host WorkspaceActivity and closes the popup.
 */
package com.calrivik.bartontiles.ui.dialogs;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.data.ProcedureData;
import com.calrivik.bartontiles.db.access.ProcedureAccess;
import com.calrivik.bartontiles.workspace.WorkspaceActivity;

import java.util.ArrayList;
import java.util.List;

public class StepsLessonDialog extends DialogFragment {

	private View dialogView;
	private View anchorView;

	public StepsLessonDialog() {
	}

	private LinearLayout liSteps;
	private int lesson;
	private int procedureIndex;
	/**
	 * Steps of the current lesson. When getProcedureData returns null, no rows are added.
	 */
	ArrayList<ProcedureData> stepList = null;
	private float deviceDensity = 0;

	public StepsLessonDialog(View view) {
		anchorView = view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dialogView = inflater.inflate(R.layout.step_lessons_dialog, container,
				false);
		liSteps = (LinearLayout) dialogView.findViewById(R.id.liSteps);
		deviceDensity = getActivity().getResources().getDisplayMetrics().density;
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// make the background of the dialog transparent
		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		// Position dialog view on selected icon(anchorView)
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		Rect rectLoc = new Rect();
		rectLoc.left = location[0];
		rectLoc.top = location[1];

		WindowManager.LayoutParams wmlp = getDialog().getWindow()
				.getAttributes();

		int xOffset;
		int yOffset;
		if (deviceDensity >= 2) {
			xOffset = getResources()
					.getInteger(R.integer.lesson_dialog_xoffset_hdpi);
		} else {
			xOffset = getResources().getInteger(
					R.integer.lesson_dialog_xoffset);
		}
		if (deviceDensity >= 2) {
			yOffset = getResources()
					.getInteger(R.integer.lesson_dialog_yoffset_hdpi);
		} else {
			yOffset = getResources().getInteger(R.integer.lesson_dialog_yoffset);
		}

		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		// An anchor at x 300 that is 100 wide, with an x offset of 20, gives x 270. y is the
		// anchor's bottom edge less the y offset, so top 500, height 80 and offset 30 give 550.
		wmlp.x = (rectLoc.left - anchorView.getWidth() / 2) + xOffset;
		wmlp.y = rectLoc.top + anchorView.getHeight() - yOffset;
		// Arguments holding lesson and procedureIndex must be set before the dialog is shown.
		// getInt gives 0 for a missing key.
		Bundle mArgs = getArguments();
		lesson = mArgs.getInt("lesson");
		procedureIndex = mArgs.getInt("procedureIndex");
		// Rows are built after procedureIndex is read, because it decides which row shows the
		// check.
		loadStep();
		return dialogView;
	}

	@Override
	public void onResume() {
		// Width and height both wrap the rows' content.
		int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;

		super.onResume();
		getDialog().getWindow().setLayout(width, height);
	}

	/**
	 * Function to load the steps of the current lesson.
	 * 
	 */
	private void loadStep() {
		ProcedureAccess procedureAccess = new ProcedureAccess();
		stepList = procedureAccess.getProcedureData(lesson);
		if (stepList != null) {
			loadStepData(stepList);
		}
	}

	/**
	 * Function to add a row for each step of the lesson.
	 * 
	 * @param steps
	 *            The steps to list.
	 */
	private void loadStepData(List<ProcedureData> steps) {
		LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Each row's position is kept as its tag, so the shared click code can tell which step was
		// tapped.
		for (int position = 0; position < steps.size(); position++) {
			View itemView = mInflater.inflate(R.layout.step_item_row, null);

			TextView itemText = (TextView) itemView
					.findViewById(R.id.txtStepDialog);
			View imgSep = itemView.findViewById(R.id.imgSep);

			itemText.setText(steps.get(position).title);
			ImageButton btnCheck = (ImageButton) itemView
					.findViewById(R.id.btnStepOk);
			// The check button takes the row position as its view id.
			btnCheck.setId(position);
			if (procedureIndex == position) {
				btnCheck.setVisibility(View.VISIBLE);
			} else {
				btnCheck.setVisibility(View.INVISIBLE);
			}
			itemView.setTag(position);
			// The separator is hidden only under the last row.
			if (position == steps.size() - 1)
				imgSep.setVisibility(View.GONE);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is the Integer position, turned back into an int through its string
					// form; for example, tag 2 gives index 2.
					procedureIndex = Integer.parseInt(v.getTag() + "");
					// The host activity must be a WorkspaceActivity, or this cast throws
					// ClassCastException.
					WorkspaceActivity act = (WorkspaceActivity) getActivity();
					act.onUserSelectValue(procedureIndex);
					dismiss();
				}
			});
			liSteps.addView(itemView);
		}
	}
}
