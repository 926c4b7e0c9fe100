/*
 * Checks JAsyncTask and AsyncTaskHandler under Robolectric. Each test starts a task, polls with
 * TestHost.waitFor until a callback has set one of the shared volatile fields, and then asserts on
 * what the callbacks recorded.
 */
package com.zalvilin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.zalvilin.TestHost;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JAsyncTaskTest {

	/**
	 * These fields are set inside task callbacks and read by the polling test; volatile makes a
	 * write from another thread visible here.
	 */
	private volatile Object result;
	private volatile Looper looper;
	private volatile boolean cancelled;

	@Test
	public void resultReachesOnPostExecuteOnTheLooperThatMadeIt() throws Exception {
		JAsyncTask<String, Void, String> task = new JAsyncTask<String, Void, String>("test") {
			@Override
			protected String doInBackground(String... params) {
				return params[0] + " on " + Thread.currentThread().getName();
			}

			@Override
			protected void onPostExecute(String value) {
				looper = Looper.myLooper();
				result = value;
			}
		};
		task.execute("work");
		TestHost.waitFor(() -> result != null);
		// The worker thread's name begins with the task's name, "test", followed by " #".
		assertTrue(((String) result).startsWith("work on test #"));
		assertSame(Looper.getMainLooper(), looper);
		try {
			task.execute("again");
			// The AssertionError from fail is not an IllegalStateException, so the catch lets it
			// through and the test fails.
			fail("a second execute must throw");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void cancelledTaskReachesOnCancelledInstead() throws Exception {
		final CountDownLatch block = new CountDownLatch(1);
		final ITask work = new ITask() {
			@Override
			public Object doSomeThing() {
				try {
					block.await();
				} catch (InterruptedException e) {
				}
				return "done";
			}

			@Override
			public void onDone(Object params) {
				result = params;
			}
		};
		AsyncTaskHandler handler = new AsyncTaskHandler("cancel", work) {
			@Override
			protected void onCancelled() {
				super.onCancelled();
				cancelled = true;
			}
		};
		handler.execute();
		// Cancelling before the latch is released means the work is still blocked when the cancel
		// arrives.
		handler.cancel(true);
		block.countDown();
		TestHost.waitFor(() -> cancelled);
		// doSomeThing still returns "done", but onDone must not run once the handler is cancelled.
		assertFalse(result != null);
	}
}
