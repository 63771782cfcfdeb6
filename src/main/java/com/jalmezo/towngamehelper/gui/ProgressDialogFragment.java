package com.jalmezo.towngamehelper.gui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public abstract class ProgressDialogFragment extends BaseDialogFragment {

	public static String tag = ProgressDialogFragment.class.getSimpleName();

	private ProgressDialog progressDialog;

	public ProgressDialogFragment() {
		super();
		this.context = null;
	}

	//-- Constructor that sets the given context
	//--------------------------------------------------------
	public ProgressDialogFragment(Context context) {
		super();
		this.context = context;
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	public static void update(FragmentManager fragmentManager, Context context,
			Object data) {
		update(tag, fragmentManager, context, data);
	}

	public static void update(String tag, FragmentManager fragmentManager, Context context,
			Object data) {
		if (fragmentManager != null) {
			ProgressDialogFragment dialog = (ProgressDialogFragment) fragmentManager
					.findFragmentByTag(tag);
			if (dialog != null) {
				dialog.setContext(context);
				dialog.deliverResult(data);
			}
		}
	}

	public static boolean isShowing(String tag, FragmentManager fragmentManager) {
		if (fragmentManager == null) {
			return false;
		}

		ProgressDialogFragment f = (ProgressDialogFragment) fragmentManager
				.findFragmentByTag(tag);
		if (f == null) {
			return false;
		} else {
			return true;
		}
	}

	public abstract ProgressDialog createProgressDialog(ProgressDialog progress,
			Context context);

	//==============================================================
	//-- create progress dialog with default parameters
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		//-- this is an abstract method, therefore custom
		//-- parameters should be set in overriding method
		progressDialog = new ProgressDialog(context);
		progressDialog = createProgressDialog(progressDialog, context);

		//-- use the title of the current task if there is one
		if (task != null) {
			progressDialog.setTitle(task.getTitle());
		}
		progressDialog.setCanceledOnTouchOutside(false);

		return progressDialog;
	}// End onCreateDialog

	@Override
	public final void setProgress(int progress) {
		if (progressDialog != null) {
			progressDialog.setProgress(progress);
		}
	}// End setProgress

	@Override
	public final void onTaskFinished() {
		//-- start another task if any are left in a queue
		Task nextTask = pollTask();
		if (nextTask != null) {
			setCurrentTask(nextTask);

			if (progressDialog != null) {
				progressDialog.setTitle(nextTask.getTitle());
			}

			startTask();
		} else {
			//-- dismiss dialog if no tasks are left in a queue and it is resumed
			if (isResumed()) {
				dismiss();
			}
			task = null;
		}
	}// End onTaskFinished

	@Override
	public final void startTask() {
		if (task == null) {
			task = pollTask();
		}
		if (task != null) {
			task.run();
		}
	}// End startTask
}
