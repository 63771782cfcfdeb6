package com.jalmezo.towngamehelper.gui;

/**
 * Interface describing tasks that are started one after another by a {@link TaskListener}
 * 
 * You can subclass {@link BackgroundTask}
 */
public interface Task {
	interface TaskListener {

		/**
		 * Add a task to the queue; the listener sets itself as the task's listener
		 * 
		 * @param newTask a task that should be started
		 */
		void setTask(Task newTask);

		/**
		 * Pass data to the current task
		 */
		void deliverResult(Object data);

		/**
		 * Check the status of a caller from which current task was started
		 * 
		 * @return true if caller is paused, false otherwise
		 */
		boolean isPaused();

		/**
		 * Update progress bar percentage
		 * 
		 * @param progress progress in percents
		 */
		void setProgress(int progress);

		/**
		 * Get result from the background thread
		 * 
		 * @param result Object with result of a task
		 */
		void onResult(Object result);

		/**
		 * Start new task
		 */
		void startTask();

		/**
		 * will be called after current task was successfully completed
		 */
		void onTaskFinished();

		/**
		 * Take all needed actions after task execution is finished
		 */
		void onTaskStopped();

	}

	void run();

	Object compute();

	/**
	 * Cancel current task
	 */
	void cancel();

	/**
	 * set task with a listener that will display its status and request additional tasks
	 */
	void setListener(Task.TaskListener listener);

	/**
	 * Will be called with the computed result once the task's work is done
	 * 
	 * @param args result of the task's computation
	 */
	void setArgs(Object args);

	/**
	 * Get processing result
	 * 
	 * @return an object containing processing result
	 */
	Object getResult();

	/**
	 * set data delivered by a caller
	 * 
	 * @param result Object containing the delivered data
	 */
	void setResult(Object result);

	/**
	 * Should return the title of a task
	 * 
	 * @return a string that will be displayed as a title during task execution
	 */
	String getTitle();
}
