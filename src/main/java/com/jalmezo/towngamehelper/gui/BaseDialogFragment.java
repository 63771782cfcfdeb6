/*
 * Base for dialog fragments that act as the listener for a queue of Task objects. setTask only
 * enqueues a task, and onCreate calls the subclass's startTask to begin work. When a
 * BackgroundTask finishes, it calls onResult and onTaskStopped from its worker thread. If the
 * fragment is paused at that moment, the task skips setArgs, so onResume later posts setArgs and
 * onTaskFinished to the main thread. Dismissing the dialog cancels the current task.
 */
package com.jalmezo.towngamehelper.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;

//===============================================================================
//-- base class for Dialog with some predefined behavior:
//-- ! support of full queue for the tasks which is processed automatically
//================================================================================
public abstract class BaseDialogFragment extends DismissableDialogFragment implements Task.TaskListener {

	/**
	 * Set true in onPause and cleared at the end of onResume; tasks read it through isPaused.
	 */
	private boolean paused = false;
	private boolean finished = false;

	/**
	 * Written by onResult on the task's worker thread and read back by the runnable posted from
	 * onResume.
	 */
	Object result;

	protected Task task;
	protected Context context;
	protected final Queue<Task> taskQueue = new LinkedList<Task>();

	//--------------------------------------------------------------------------------
	@Override
	public final boolean isPaused() {
		return paused;
	}// End isPaused

	//-----------------------------------------------------------------
	@Override
	public final void onTaskStopped() {
		finished = true;
	}

	//-----------------------------------------------------------------
	@Override
	public final void onResult(Object result) {
		this.result = result;
	}

	//-------------------------------------------------------------------------------
	public final void setCurrentTask(Task task) {
		this.task = task;
		this.task.setListener(this);
	}// End setCurrentTask

	/**
	 * Only queues the task and subscribes to it; startTask or onTaskFinished runs it later.
	 */
	@Override
	public final synchronized void setTask(Task task) {
		if (taskQueue != null) {
			taskQueue.add(task);
			task.setListener(this);
		}
	}// End setTask

	public final synchronized Task pollTask() {
		return taskQueue != null ? taskQueue.poll() : null;
	}// End pollTask

	public final void setContext(Context context) {
		this.context = context;
	}

	public final Context getContext() {
		return context;
	}

	/**
	 * Data goes only to the current task; when no task is set, it is dropped.
	 */
	@Override
	public final void deliverResult(Object result) {
		if (task != null) {
			task.setResult(result);
		}
	}

	//-------------------------------------------------------------------------------
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTask();
	}

	//------------------------------------------------------------
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (task != null) {
			task.cancel();
		}
	}

	//------------------------------------------------------------
	@Override
	public final void onResume() {
		super.onResume();

		// A resumed dialog with no current task has nothing to show, so it closes itself.
		if (task == null) {
			dismiss();
		}

		// The task finished while the fragment was paused, so its result was never applied; the
		// runnable replays setArgs and the finish step on the main looper.
		if (paused && finished) {
			Handler handler = new Handler(Looper.getMainLooper());
			// finish the task that completed in the background on the main thread
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (task != null) {
						task.setArgs(result);
						onTaskFinished();
					}
				}// End run
			};
			handler.post(runnable);
		}

		paused = false;
	}// End onResume

	//------------------------------------------------------------
	@Override
	public final void onPause() {
		super.onPause();
		paused = true;
	}// End onPause
}
