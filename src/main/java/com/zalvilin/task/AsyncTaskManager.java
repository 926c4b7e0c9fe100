/*
 * Keeps one lazily created thread pool per name. Each pool has two threads and its own unbounded
 * queue. Every method synchronizes on the class to guard the shared map. clearQueue drops tasks
 * that have not started, for one name.
 */
package com.zalvilin.task;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncTaskManager {

	private static final HashMap<String, ExecutorHolder> executors = new HashMap<String, ExecutorHolder>();

	public static synchronized ThreadPoolExecutor getExecutor(String name) {
		ExecutorHolder holder = executors.get(name);
		if (holder == null || holder.executor == null) {
			holder = new ExecutorHolder(name);
			executors.put(name, holder);
		}
		return holder.executor;

	}

	public static synchronized void clearQueue(String name) {
		ExecutorHolder holder = executors.get(name);
		if (holder != null && holder.queue != null) {
			// Removed tasks never run, so their JAsyncTask callbacks are never posted.
			holder.queue.clear();
		}
	}

	private static class ExecutorHolder {

		LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

		ThreadFactory factory;
		ThreadPoolExecutor executor;

		public ExecutorHolder(final String name) {
			this.factory = new ThreadFactory() {
				private final AtomicInteger counter = new AtomicInteger(1);

				@Override
				public Thread newThread(Runnable r) {
					// For example, name "img" gives threads "img #1", "img #2".
					return new Thread(r, name + " #"
							+ counter.getAndIncrement());
				}
			};
			// With an unbounded queue, the pool never grows past two threads, so at most two tasks
			// per name run at once. The 10-second keep-alive does not retire these core threads.
			this.executor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS,
					queue, factory);
		}
	}
}
