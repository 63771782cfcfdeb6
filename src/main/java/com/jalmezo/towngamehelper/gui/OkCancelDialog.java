/*
 * Base for dialogs that return a string: subclasses supply the content through createView and the
 * result through getValue, and this class wraps them in an OK/Cancel alert. OK passes getValue to
 * the callback's onAccepted, while Cancel and any cancel of the dialog call onCancelled; each path
 * then dismisses. The callback may be null and can be swapped with setCallback.
 */
package com.jalmezo.towngamehelper.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

public abstract class OkCancelDialog extends DismissableDialogFragment {
	
	/**
	 * onAccepted gets getValue(). onCancelled fires on the Cancel button and also on a back or
	 * system cancel.
	 */
	public interface ResultCallback {
		abstract void onAccepted(String result);
		abstract void onCancelled();
	}

	private String message;
	protected ResultCallback callback;
	
	/**
	 * Leaves the message and callback null, so a recreated dialog reports nothing until
	 * setCallback is called.
	 */
	public OkCancelDialog() {
		super();
	}
	
	public OkCancelDialog(final String text, final ResultCallback rc) {
		super();
		message = text;
		callback = rc;
	}
	
	public final void setCallback(ResultCallback rc) {
		callback = rc;
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle state) {
		// Needs an attached activity for both the inflater and the builder.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setView(createView(inflater))
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int id) {				
				if (callback != null) {
					callback.onAccepted(getValue());
				}
				dismiss();
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public final void onClick(DialogInterface dialog, int which) {
				if (callback != null) {
					callback.onCancelled();
				}
				dismiss();
			}
		});
		// The subclasses here pass an empty text, so only the custom view is shown.
		if (!TextUtils.isEmpty(message)) {
			builder.setMessage(message);
		}

		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	public abstract View createView(LayoutInflater inflater);

	public abstract String getValue();
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (callback != null) {
			callback.onCancelled();
		}
		dismiss();
	}
}
