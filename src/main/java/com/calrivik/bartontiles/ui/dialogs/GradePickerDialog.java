/*
 * Shows a popup list of grades read from a string-array resource and reports one grade string to
 * OnGradeSelectListener when it closes. The incoming grade is matched to a list index that the
 * list first highlights and scrolls to. Tapping a row moves selectedPosition, and the adapter
 * redraws to highlight it. Done reports the highlighted grade and Cancel reports the original
 * match, both through the overridden dismiss. An outside touch goes through onCancel and reports
 * the current highlight. Nothing is reported when the index is -1.
 */
package com.calrivik.bartontiles.ui.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.interfaces.OnGradeSelectListener;

import java.util.Arrays;
import java.util.List;

@SuppressLint("ValidFragment")
public class GradePickerDialog extends DialogFragment {

	private View dialogView;
	private View anchorView;
	private GradeAdapter gradeAdapter = null;
	private OnGradeSelectListener onGradeSelectListener = null;
	private String selectedGrade = "";
	/**
	 * Index into gradeList of the highlighted row, or -1 when the incoming grade matched no entry.
	 */
	private int selectedPosition;
	private int itemPosition = 0;
	private String[] gradeList;
	private float deviceDensity=0;

	public GradePickerDialog() {

	}

	public GradePickerDialog(View anchorView,
			OnGradeSelectListener onGradeSelectListener, String selectedGrade) {
		this.anchorView = anchorView;
		this.onGradeSelectListener = onGradeSelectListener;
		this.selectedGrade = selectedGrade;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		dialogView = inflater.inflate(R.layout.grade_picker_dialog, container,
				false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		// deviceDensity stored here is reused by onResume to choose the window size.
		deviceDensity=getActivity().getResources().getDisplayMetrics().density;
		Rect rectLoc = new Rect();
		rectLoc.left = location[0];
		rectLoc.top = location[1];
		WindowManager.LayoutParams wmlp = getDialog().getWindow()
				.getAttributes();
		wmlp.gravity = Gravity.TOP | Gravity.CENTER;
		int xOffset=0;
		int yOffset=0;
		if(deviceDensity>=2.0){
			// The x offset reuses the date chooser's integer resources, so editing them moves this
			// dialog too; the y offset has its own grade_picker resources.
			xOffset=getResources().getInteger(R.integer.date_chooser_dialog_xoffset_hdpi);
		}else{
			xOffset=getResources().getInteger(R.integer.date_chooser_dialog_xoffset);
		}
		 if(deviceDensity>=2.0){
			 yOffset=getResources().getInteger(R.integer.grade_picker_dialog_yoffset_hdpi);
		}else{
			yOffset=getResources().getInteger(R.integer.grade_picker_dialog_yoffset);
		}
		wmlp.x = rectLoc.left - anchorView.getWidth()
				+ xOffset;
		wmlp.y = rectLoc.top + anchorView.getHeight()
				- yOffset;
		getDialog().setOnDismissListener(this);
		// Must run after dialogView is inflated, since it looks up the list inside it.
		loadGrades();
		dialogView.findViewById(R.id.btnCancel).setOnClickListener(
				onClickListener);
		dialogView.findViewById(R.id.btnDone).setOnClickListener(onClickListener);
		return dialogView;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnCancel:
				// Re-matching selectedGrade restores the position the dialog opened with, so
				// dismiss reports the original grade.
				itemPosition = getSelectedPosition();
				selectedPosition = itemPosition;
				dismiss();
				break;
			case R.id.btnDone:
				dismiss();
				break;
			}

		}
	};

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (onGradeSelectListener != null && selectedPosition!=-1) {
			onGradeSelectListener.onGradeSelect(gradeList[selectedPosition]);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (onGradeSelectListener != null && selectedPosition!=-1) {
			onGradeSelectListener.onGradeSelect(gradeList[selectedPosition]);
		}
	}

	private void loadGrades() {
		gradeList = getResources().getStringArray(R.array.grade_array);
		// gradeList must be loaded before getSelectedPosition runs, because the search iterates
		// over it.
		selectedPosition = getSelectedPosition();
		gradeAdapter = new GradeAdapter(getActivity(), Arrays.asList(gradeList));
		((ListView) dialogView.findViewById(R.id.listviewGrade))
				.setAdapter(gradeAdapter);
		((ListView) dialogView.findViewById(R.id.listviewGrade))
				.setOnItemClickListener(listViewOnItemClick);
		((ListView) dialogView.findViewById(R.id.listviewGrade))
				.setSelection(selectedPosition);

	}

	/**
	 * Case-insensitive linear search returning the first match. Example: "k" matches an entry "K"
	 * at index 0; no match returns -1.
	 */
	private int getSelectedPosition() {
		for (int i = 0; i < Arrays.asList(gradeList).size(); i++) {
			if (selectedGrade.equalsIgnoreCase(Arrays.asList(gradeList).get(i)))
				return i;
		}
		return -1;
	}

	private AdapterView.OnItemClickListener listViewOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long l) {
			selectedPosition = position;
			// notifyDataSetChanged makes getView repaint every visible row so only the new
			// position keeps the highlight colour.
			gradeAdapter.notifyDataSetChanged();

		}
	};

	private class GradeAdapter extends BaseAdapter {
		private List<String> gradeList;

		public GradeAdapter(Context context, List<String> gradeList) {
			this.gradeList = gradeList;
		}

		@Override
		public int getCount() {
			return gradeList.size();
		}

		@Override
		public Object getItem(int position) {
			return gradeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// indexOf returns the first occurrence, so duplicate grade strings share the id of the
			// earlier row.
			return gradeList.indexOf(getItem(position));
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			LayoutInflater mInflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Recycled rows keep their ViewHolder in the tag, avoiding repeated findViewById
			// calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grade_item_row, null);
				holder = new ViewHolder();
				holder.txtGrade = (TextView) convertView
						.findViewById(R.id.txtGrade);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The background is set on every call because a recycled row may still carry the
			// highlight from another position.
			if (selectedPosition == position) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.grade_select_bg));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.white));
			}
			holder.txtGrade.setText(gradeList.get(position));
			return convertView;
		}

		private class ViewHolder {
			TextView txtGrade;
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Width and height come from integer resources used directly as pixels, with _hdpi values
		// at a density of 2.0 or more. onCreateView sets that density before onResume runs.
		int width=0;
		int height=0;
		if(deviceDensity>=2.0){
			width=getResources().getInteger(R.integer.grade_dialog_width_hdpi);
		}else{
			width=getResources().getInteger(R.integer.grade_dialog_width);			
		}
		if(deviceDensity>=2.0){
			height=getResources().getInteger(R.integer.grade_dialog_height_hdpi);
		}else{
			height=getResources().getInteger(R.integer.grade_dialog_height);
		}
		getDialog()
				.getWindow()
				.setLayout(width,
						height);
	}
}
