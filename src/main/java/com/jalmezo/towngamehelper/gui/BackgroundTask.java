package com.jalmezo.towngamehelper.gui;

import android.os.AsyncTask;

public abstract class BackgroundTask<Result> extends AsyncTask<Void, Integer, Result> implements Task {

	public TaskListener listener;

	//-- will be called automatically on task execution
	@SuppressWarnings("unchecked")
	@Override
	protected Result doInBackground(Void... params) {
		Object ret = compute();
		if (listener != null) {
			listener.onResult(ret);
			listener.onTaskStopped();
		}
		return (Result) ret;
	}

	//-- update progress bar during task execution
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (listener != null) {
			listener.setProgress(values[0]);
		}
	}

	//-- do not forget to check for the validity of Context if it's needed
	@Override
	public void onPreExecute() {
		onTaskStart();
	}

	// will be called by default onPreExecute method in AsyncTask
	public void onTaskStart() {
		// Does nothing until it is overridden
		// For situations where Activity or Context is needed for initialization, etc
	}

	// update your view or get latest data here
	// make sure you check listener before using it to avoid GUI
	// updates for Fragment that has released its Activity
	@Override
	protected void onPostExecute(Result result) {
		if (listener == null || !listener.isPaused()) {
			setArgs(result);
			if (listener != null) {
				listener.onTaskFinished();
			}
		}
	}

	// listener will be set by DialogFragment when passing new task to it
	@Override
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	// call this method from DialogFragment to start new task
	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		execute(new Void[]{null});
	}

	@Override
	public void cancel() {
		super.cancel(true);
	}

}
