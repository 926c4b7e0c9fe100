/*
 * Runs doInBackground on a ThreadPoolExecutor through a FutureTask. It posts the result, progress
 * and cancellation as messages to a Handler, whose handleMessage calls finish, onProgressUpdate or
 * onCancelled on that Handler's thread. Status moves from PENDING to RUNNING in execute, and to
 * FINISHED after onPostExecute, so each instance runs once.
 */
package com.zalvilin.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class JAsyncTask<Params, Progress, Result> {

	private static final int MESSAGE_POST_RESULT = 0x1;
	private static final int MESSAGE_POST_PROGRESS = 0x2;
	private static final int MESSAGE_POST_CANCEL = 0x3;

	/**
	 * Created with no Looper argument, so it binds to the constructing thread's Looper, and every
	 * callback runs there.
	 */
	private MessageHandler mHandler = new MessageHandler();

	private final WorkerCallable<Params, Result> mWorker;
	private final FutureTask<Result> mFuture;
	/**
	 * Volatile because execute and finish write it on different threads from those that may read
	 * it.
	 */
	private volatile Status mStatus = Status.PENDING;
	private final String mTag;
	/**
	 * If this stays null, execute falls back to AsyncTaskManager's pool for mTag.
	 */
	protected ThreadPoolExecutor mThreadPoolExecutor = null;

	public enum Status {
		PENDING, RUNNING, FINISHED,
	}

	public final Status getStatus() {
		return mStatus;
	}

	private abstract static class WorkerCallable<Params, Result> implements
			Callable<Result> {
		Params[] arguments;
	}

	public JAsyncTask(String tag) {
		mTag = tag;
		mWorker = new WorkerCallable<Params, Result>() {
			@Override
			public Result call() {
				// Any Exception from doInBackground is swallowed and becomes a null result. Only
				// an Error reaches done as ExecutionException.
				try {
					android.os.Process
							.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
					return doInBackground(arguments);
				} catch (Exception e) {

				}
				return null;
			}
		};

		mFuture = new FutureTask<Result>(mWorker) {
			@Override
			protected void done() {
				Result result = null;
				try {
					result = get();
				} catch (InterruptedException e) {
					Log.w(mTag, e);
				} catch (ExecutionException e) {
					throw new RuntimeException(
							"An error occured while executing doInBackground()",
							e.getCause());
				} catch (CancellationException e) {
					// After cancellation only onCancelled is posted, so onPostExecute is skipped
					// and the status stays RUNNING.
					mHandler.obtainMessage(MESSAGE_POST_CANCEL,
							new ResultMessage<Result>(JAsyncTask.this,
									(Result[]) null)).sendToTarget();
					return;
				} catch (Throwable t) {
					throw new RuntimeException(
							"An error occured while executing doInBackground()",
							t);
				}

				// The varargs wrap the result as a one-element array, which handleMessage reads as
				// data[0].
				mHandler.obtainMessage(MESSAGE_POST_RESULT,
						new ResultMessage<Result>(JAsyncTask.this, result))
						.sendToTarget();
			}
		};
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return mFuture.isCancelled();
	}

	/**
	 * Any exception from the future is swallowed and reported as false.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		boolean cancel = false;
		try {
			cancel = mFuture.cancel(mayInterruptIfRunning);
		} catch (Exception e) {
			// ignore
		}
		return cancel;
	}

	public final Result get() throws InterruptedException, ExecutionException {
		return mFuture.get();
	}

	public final Result get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return mFuture.get(timeout, unit);
	}

	/**
	 * Calling it again while RUNNING or FINISHED throws IllegalStateException. onPreExecute runs
	 * on the calling thread before the work is submitted.
	 */
	public final JAsyncTask<Params, Progress, Result> execute(Params... params) {
		if (mStatus != Status.PENDING) {
			switch (mStatus) {
			case RUNNING:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task is already running.");
			case FINISHED:
				throw new IllegalStateException(
						"Cannot execute task:"
								+ " the task has already been executed "
								+ "(a task can be executed only once)");
			}
		}

		mStatus = Status.RUNNING;

		onPreExecute();

		// Set before submission, and the executor hand-off makes the value visible to the worker
		// thread.
		mWorker.arguments = params;
		if (mThreadPoolExecutor != null) {
			mThreadPoolExecutor.execute(mFuture);
		} else {
			AsyncTaskManager.getExecutor(mTag).execute(mFuture);
		}
		return this;
	}

	/**
	 * Meant to be called from doInBackground; onProgressUpdate then runs later on the Handler's
	 * thread.
	 */
	protected final void publishProgress(Progress... values) {
		mHandler.obtainMessage(MESSAGE_POST_PROGRESS,
				new ResultMessage<Progress>(this, values)).sendToTarget();
	}

	private void finish(Result result) {
		if (isCancelled()) {
			result = null;
		}

		onPostExecute(result);
		// Set only after onPostExecute returns, so a nested execute from inside onPostExecute
		// still sees RUNNING.
		mStatus = Status.FINISHED;
	}

	private static class ResultMessage<Data> {
		@SuppressWarnings("rawtypes")
		final JAsyncTask task;
		final Data[] data;

		@SuppressWarnings("unchecked")
		ResultMessage(JAsyncTask task, Data... data) {
			this.task = task;
			this.data = data;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			ResultMessage resultMessage = (ResultMessage) msg.obj;

			switch (msg.what) {
			case MESSAGE_POST_RESULT:
				resultMessage.task.finish(resultMessage.data[0]);
				break;
			case MESSAGE_POST_PROGRESS:
				resultMessage.task.onProgressUpdate(resultMessage.data);
				break;
			case MESSAGE_POST_CANCEL:
				resultMessage.task.onCancelled();
				break;
			default:
				break;
			}
		}
	}
}
