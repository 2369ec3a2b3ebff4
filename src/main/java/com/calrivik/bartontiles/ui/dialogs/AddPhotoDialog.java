/*
 * Shows a small untitled, transparent popup beside an anchor view, offering the camera or the
 * gallery as a photo source, and returns the chosen picture to a listener together with the
 * student id given at construction. onCreateView inflates the layout, places the window relative
 * to the anchor and wires both buttons to one click listener. Each button launches an external
 * activity through the host activity's startActivityForResult with request code 1 or 2, then
 * dismisses the popup. onActivityResult turns a result carrying one of those codes into a Bitmap
 * and hands it to OnImageCapturedListener.
 */
package com.calrivik.bartontiles.ui.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.calrivik.bartontiles.R;
import com.calrivik.bartontiles.interfaces.OnImageCapturedListener;
import com.calrivik.bartontiles.utils.ImageUtils;

/**
 * The lint suppression allows the constructor that takes arguments, which is how the anchor,
 * listener and student id reach this fragment.
 */
@SuppressLint("ValidFragment")
public class AddPhotoDialog extends DialogFragment {

	private View dialogView;
	private View anchorView;
	/**
	 * Request codes that tag outgoing intents so onActivityResult can tell a camera result from a
	 * gallery result.
	 */
	public static int REQUEST_IMAGE_CAPTURE = 1;
	public static int REQUEST_IMAGE_GALLERY = 2;
	private OnImageCapturedListener onImageCapturedListener = null;
	/**
	 * Passed back unchanged with every image so the listener knows which student the photo belongs
	 * to.
	 */
	private int studentId = 0;
	private float deviceDensity = 0;

	public AddPhotoDialog() {

	}

	/**
	 * anchorView must be laid out on screen before onCreateView runs, because its location and
	 * size position the popup.
	 */
	public AddPhotoDialog(View anchorView,
			OnImageCapturedListener onImageCapturedListener, int studentId) {
		this.anchorView = anchorView;
		this.onImageCapturedListener = onImageCapturedListener;
		this.studentId = studentId;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dialogView = inflater.inflate(R.layout.add_photo_dialog, container,
				false);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		getDialog().setCanceledOnTouchOutside(true);
		// Clearing FLAG_DIM_BEHIND leaves the screen behind the popup at full brightness.
		getDialog().getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		deviceDensity = getActivity().getResources().getDisplayMetrics().density;
		Rect rectLoc = new Rect();
		rectLoc.left = location[0];
		rectLoc.top = location[1];
		int xOffset = 0;
		int yOffset = 0;
		WindowManager.LayoutParams wmlp = getDialog().getWindow()
				.getAttributes();
		// With TOP|LEFT gravity, wmlp.x and wmlp.y are absolute offsets from the screen's top-left
		// corner.
		wmlp.gravity = Gravity.TOP | Gravity.LEFT;
		// A density of 2.0 or more selects the _hdpi offset resources; lower densities use the
		// plain ones.
		if (deviceDensity >= 2.0) {
			xOffset = getResources().getInteger(
					R.integer.camera_dialog_xoffset_hdpi);
		} else {
			xOffset = getResources().getInteger(R.integer.camera_dialog_xoffset);
		}
		if (deviceDensity >= 2.0) {
			yOffset = getResources().getInteger(R.integer.camera_dialog_yoffset_hdpi);
		} else {
			yOffset = getResources().getInteger(R.integer.camera_dialog_yoffset);
		}
		// Example: anchor at (500, 300), 80 wide and 40 high, xOffset 10 and yOffset 20 give x =
		// 500 - 80 - 10 = 410 and y = 300 + 40 - 20 = 320.
		wmlp.x = rectLoc.left - anchorView.getWidth()
				- xOffset;
		wmlp.y = rectLoc.top + anchorView.getHeight()
				- yOffset;
		dialogView.findViewById(R.id.btnCamera).setOnClickListener(
				onClickListener);
		dialogView.findViewById(R.id.btnGallery).setOnClickListener(
				onClickListener);
		return dialogView;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed right after launching, whether or not an external activity
			// was actually started.
			switch (v.getId()) {
			case R.id.btnCamera:
				dispatchTakePictureIntent();
				dismiss();
				break;
			case R.id.btnGallery:
				startGallery();
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("SAP", "disalog");
		// Only RESULT_OK with a matching code is handled, so cancelled or unknown results are
		// ignored.
		if (requestCode == REQUEST_IMAGE_CAPTURE
				&& resultCode == Activity.RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The camera's "data" extra holds a small bitmap; if it is missing, the listener
				// is not called.
				Bitmap imageBitmap = extras.getParcelable("data");
				if (imageBitmap != null) {
					onImageCapturedListener.onImageCaptured(studentId,
							imageBitmap);
					dismiss();
				}
			}
		} else if (requestCode == REQUEST_IMAGE_GALLERY
				&& resultCode == Activity.RESULT_OK) {
			Uri imageUri = data.getData();
			if (imageUri != null) {
				// The listener may still receive null here if the file cannot be decoded, since
				// BitmapFactory.decodeFile returns null in that case.
				onImageCapturedListener.onImageCaptured(studentId,
						getBitmapFromUri(imageUri));
				dismiss();
			} else {
				// A gallery result without a URI is reported as a null bitmap rather than being
				// ignored.
				onImageCapturedListener.onImageCaptured(studentId, null);
				dismiss();
			}
		}
	}

	private Bitmap getBitmapFromUri(Uri uri) {
		// Resolves the content URI to a file path through ImageUtils, then decodes the full image
		// from that path.
		String filePath = ImageUtils.getPath(getActivity(), uri);
		return BitmapFactory.decodeFile(filePath);
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// resolveActivity returns null when no installed app handles ACTION_IMAGE_CAPTURE, in
		// which case nothing is launched.
		if (takePictureIntent.resolveActivity(getActivity()
				.getPackageManager()) != null) {
			getActivity().startActivityForResult(takePictureIntent,
					REQUEST_IMAGE_CAPTURE);
		}
	}

	private void startGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		getActivity().startActivityForResult(
				Intent.createChooser(intent, "Complete action using"),
				REQUEST_IMAGE_GALLERY);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
