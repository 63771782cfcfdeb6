/*
 * Dialog fragment base that carries a Context and an arbitrary data object for subclasses, and
 * builds its dialog through the abstract createDialog. The context comes from the constructor,
 * setContext or refreshDialog, and onAttach replaces it with the attaching activity.
 */
package com.jalmezo.towngamehelper.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public abstract class ContextDialog extends DismissableDialogFragment {

	public Object data;
	protected Context context;
	
	public ContextDialog() {
		super();
	}
	
	public ContextDialog(Context ctx, Object d) {
		super();
		context = ctx; data = d;
	}
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public final Dialog onCreateDialog(Bundle state) {
		return this.createDialog();
	}
	
	public final void setContext(Context c) {
		context = c;
	}
	
	public static void refreshDialog(String dtag, FragmentManager fman, Context curCtx, Object dataObj) {
		if (fman != null) {
			// The fragment under dtag must be a ContextDialog, or the cast throws. A null manager
			// or a missing tag changes nothing.
			final ContextDialog dialog = (ContextDialog) fman.findFragmentByTag(dtag);
			if (dialog != null) {
				dialog.data = dataObj;
				dialog.context = curCtx;
			}
		}
	}
	
	public abstract Dialog createDialog();

}
