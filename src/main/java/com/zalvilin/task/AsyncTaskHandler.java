/*
 * Wraps an ITask as a JAsyncTask. doSomeThing runs on a pool thread, and onDone gets its result on
 * the handler thread unless the task was cancelled.
 */
package com.zalvilin.task;

import java.util.concurrent.ThreadPoolExecutor;

public class AsyncTaskHandler extends JAsyncTask<Object, Integer, Object> {

	private ITask task;
	/**
	 * Set on the handler thread by onCancelled and checked before onDone is delivered.
	 */
	private boolean cancelled = false;

	public AsyncTaskHandler(String tag, ITask task) {
		super(tag);
		this.task = task;
	}

	@Override
	protected Object doInBackground(Object... params) {
		if (task == null) {
			return null;
		}
		return task.doSomeThing();
	}

	@Override
	protected void onPostExecute(Object result) {
		if (!cancelled && task != null) {
			task.onDone(result);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		cancelled = true;
		super.onCancelled();
	}

	public void setThreadPoolExecutor(ThreadPoolExecutor mThreadPoolExecutor) {
		this.mThreadPoolExecutor = mThreadPoolExecutor;
	}

	/**
	 * Builds the task, binds it to the shared pool for tag from AsyncTaskManager, and submits it
	 * with no parameters.
	 */
	public final static AsyncTaskHandler execute(String tag, ITask task) {
		AsyncTaskHandler taskHandler = new AsyncTaskHandler(tag, task);
		taskHandler.setThreadPoolExecutor(AsyncTaskManager.getExecutor(tag));
		taskHandler.execute();
		return taskHandler;
	}

}
