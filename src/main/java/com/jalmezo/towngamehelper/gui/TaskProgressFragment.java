/*
 * Runs queued Task objects one after another and shows their progress and titles in a progress bar
 * and a text view that belong to its target fragment. The instance is retained, so the queue and
 * current task outlive activity recreation. onActivityCreated binds the views again, and
 * onDestroyView drops them. When the queue runs empty and finishWhenDone is set, it clears the
 * cache of a LanguageUpdater result and returns to the main activity.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmezo.towngamehelper.R;
import com.jalmezo.towngamehelper.helpers.LanguageUpdater;

import java.util.LinkedList;
import java.util.Queue;

public final class TaskProgressFragment extends Fragment implements Task.TaskListener {

	private Task currentTask;
	private final Queue<Task> taskQueue = new LinkedList<Task>();
	private Context context;
	private ProgressBar progressBar;
	private TextView infoText;
	/**
	 * Only the byte constructor sets this to true; the byte's value is never read.
	 */
	public final boolean finishWhenDone;

	public TaskProgressFragment() {
		super();
		finishWhenDone = false;
	}

	public TaskProgressFragment(byte flag) {
		super();
		finishWhenDone = true;
	}

	public static void update(String tag, FragmentManager fragmentManager, Object data, Fragment callerFragment) {
		if (fragmentManager != null) {
			TaskProgressFragment frag = (TaskProgressFragment) fragmentManager.findFragmentByTag(tag);
			if (frag != null) {
				frag.deliverResult(data);
				// Both values go to the current task's setResult in turn: the data first, then the
				// caller fragment.
				frag.deliverResult(callerFragment);
			}
		}
	}

	//-----------------------------------------------------------
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Because the instance is retained, onCreate is not called again when the activity is
		// recreated, so startTask does not restart work.
		setRetainInstance(true);

		startTask();
	}// End onCreate

	//-----------------------------------------------------------------------------
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();

		final Fragment targetFragment = this.getTargetFragment();
		if (targetFragment != null) {
			// Requires the target fragment to have its view already; the views are looked up by id
			// inside it.
			progressBar = (ProgressBar) targetFragment.getView().findViewById(R.id.progressBar);
			infoText = (TextView) targetFragment.getView().findViewById(R.id.textViewInfo);
			if (infoText != null && currentTask != null) {
				infoText.setText(currentTask.getTitle());
			}
		}
	}// End onActivityCreated

	//-----------------------------------------------------------------------------
	@Override
	public final void onDestroyView() {
		super.onDestroyView();

		//-- clear references to Fragments's views to avoid memory leaks
		progressBar = null;
		infoText = null;
	}// End onDestroyView

	@Override
	public final void setProgress(int progress) {
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}// End setProgress

	@Override
	public final void onTaskFinished() {
		Task nextTask = pollTask();
		if (nextTask != null) {
			setCurrentTask(nextTask);

			if (infoText != null) {
				infoText.setText(nextTask.getTitle());
			}

			startTask();
		} else {
			if (finishWhenDone) {
				//-- clear cache of the updater returned by the task
				if (currentTask.getResult() != null && currentTask.getResult() instanceof LanguageUpdater) {
					LanguageUpdater lu = (LanguageUpdater) currentTask.getResult();
					lu.clearCache();
				}
				returnToMain();
			}
			// A later startTask can then poll the queue again.
			currentTask = null;
		}
	}// End onTaskFinished

	@Override
	public final void startTask() {
		if (currentTask == null) {
			currentTask = pollTask();
		}
		if (currentTask != null) {
			currentTask.run();
			if (infoText != null) {
				infoText.setText(currentTask.getTitle());
			}
		}
	}// End startTask

	@Override
	public final boolean isPaused() {
		// Always false, so BackgroundTask.onPostExecute always calls setArgs and onTaskFinished at
		// once.
		return false;
	}// End isPaused

	//=======================================================================
	//-- Just for convenience
	//-----------------------------------------------------------------------
	public final void setCurrentTask(Task task) {
		this.currentTask = task;
		this.currentTask.setListener(this);
	}// End setCurrentTask

	@Override
	public final synchronized void setTask(Task task) {
		if (taskQueue != null) {
			taskQueue.add(task);
			task.setListener(this);
		}
	}// End setTask

	private synchronized Task pollTask() {
		return taskQueue != null ? taskQueue.poll() : null;
	}// End pollTask

	@Override
	public final void deliverResult(Object data) {
		// When no task is running, the data is dropped.
		if (currentTask != null) {
			currentTask.setResult(data);
		}
	}// End deliverResult

	@Override
	public final void onResult(Object result) {
		// doesn't do anything here
	}

	@Override
	public final void onTaskStopped() {
		// doesn't do anything here
	}

	public final Context getContext() {
		return context;
	}

	//-----------------------------------------------------------------------
	public final void returnToMain() {
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), ActivityMain.class);
			// If the main activity is already in the stack, CLEAR_TOP finishes every activity
			// above it, and this activity is also finished explicitly.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			getActivity().finish();
		}

	}// End returnToMain
}
