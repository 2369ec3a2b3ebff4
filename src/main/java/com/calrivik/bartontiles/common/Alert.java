/*
 * Builder-style wrapper around AlertDialog. The setters store the title, message, two buttons and
 * cancelability, and return this for chaining. show() turns the stored values into a dialog,
 * displays it and returns it. An empty string means the part is left out: no title is set, no
 * message view is inflated, and a button is added only when it has both text and a listener.
 */
package com.calrivik.bartontiles.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calrivik.bartontiles.R;

public class Alert {
	private String title = "";
	private String message = "";
	private String positiveButtonText = "";
	private OnClickListener positiveButtonListener = null;
	private String negativeButtonText = "";
	private OnClickListener negativeButtonListener = null;
	private boolean isCancellable = false;
	
	public Alert() { 
		title = "";
		message = "";
	} 
	
	public Alert(String message) { 
		title = "";
		this.message = message;
	} 
	
	public Alert (String title, String message) {
		this.title = title;
		this.message = message;
	}
	
	public Alert setTitle (String title) {
		this.title = title;
		return this;
	}
	
	public Alert setMessage (String message) {
		this.message = message;
		return this;
	}
	
	public Alert setPositiveButton (String buttonText, OnClickListener listener) {
		this.positiveButtonText = buttonText;
		positiveButtonListener = listener;
		return this;
	}
	
	public Alert setNegativeButton (String buttonText, OnClickListener listener) {
		this.negativeButtonText = buttonText;
		negativeButtonListener = listener;
		return this;
	}
	
	public Alert setCancelable (boolean isCancellable) {
		this.isCancellable = isCancellable;
		return this;
	}
	
	public AlertDialog show (Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		if (title.length() > 0) {
			builder.setTitle(title);
		}
		
		// The message goes into the TextView of the inflated alert layout rather than through the
		// builder's setMessage, so that layout decides how it looks.
		if (message.length() > 0) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   	View view = inflater.inflate(R.layout.alert, null);
		   	
		   	TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		   	txtMessage.setText(message);
		   	
		   	builder.setView(view);
		}
		
		// A button with text but a null listener is left out, not shown with a default action.
		if (positiveButtonText.length() > 0 && positiveButtonListener != null) {
			builder.setPositiveButton(positiveButtonText, positiveButtonListener);
		}
		

		if (negativeButtonText.length() > 0 && negativeButtonListener != null) {
			builder.setNegativeButton(negativeButtonText, negativeButtonListener);
		}
		
		// Cancelability defaults to false, so unless setCancelable(true) was called, neither Back
		// nor a tap outside dismisses the dialog.
		AlertDialog dialog = builder.setCancelable(isCancellable).create();
		dialog.show();
		
		// The returned dialog is already visible, and the caller can dismiss it.
		return dialog;
	}
}
