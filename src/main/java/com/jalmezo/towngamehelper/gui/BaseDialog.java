/*
 * Builds an OK/Cancel alert around a message for subclasses that act on the user's choice through
 * onPositive and onNegative. createDialog reads the button labels and an optional custom view
 * once, from overridable hooks. The labels are looked up through the context field of
 * ContextDialog, so that field must be set before the dialog is created. A back press or system
 * cancel goes through onNegative, just as the Cancel button does.
 */
package com.jalmezo.towngamehelper.gui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public abstract class BaseDialog extends ContextDialog {

	private final String message;
	
	public BaseDialog() {
		super();
		// The no-argument path leaves the message as an empty string, so a recreated dialog shows
		// no message text.
		message = new String();
	}
	
	public BaseDialog(final String text, Context ctx, Object data) {
		super(ctx, data);
		message = text;
	}
	
	public String getMessage() {
		return message;
	}
	
	// may return null
	public View createCustomView() {
		return null;
	}
	
	public String getPositiveLabel() {
		return context.getString(android.R.string.ok);
	}
	
	public String getNegativeLabel() {
		return context.getString(android.R.string.cancel);
	}
	
	@Override
	public final Dialog createDialog() {		
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        builder.setMessage(getMessage())
		.setPositiveButton(getPositiveLabel(), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int id) {
				onPositive();
				dismiss();
			}
		})
		.setNegativeButton(getNegativeLabel(), new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				onNegative();
				dismiss();
			}
		});
        
        // A null custom view leaves the builder with only the message and the two buttons.
        final View custom = createCustomView();
        if (custom != null) {
        	builder.setView(custom);
        }
        
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        
        return dialog;
	}

	public abstract void onPositive();
	
	public abstract void onNegative();
	
	@Override
	public void onCancel(DialogInterface dialog) {
		onNegative();
		dismiss();
		super.onCancel(dialog);
	}

}
