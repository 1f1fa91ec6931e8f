/*
 * Holds one shared cached thread pool of daemon threads and offers submit helpers plus a blocking
 * runAllAndWait. runAllAndWait submits every task before waiting on any, then waits for each in
 * order. The tasks therefore run concurrently while the caller blocks until all have finished.
 */
package com.ralvivan.support.util;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
	private static final String TAG = "SenterExecutorService";
	private static ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		private final ThreadGroup group;
		private final AtomicInteger poolNumber = new AtomicInteger(1);
		private final AtomicInteger threadNumber = new AtomicInteger(1);
		private final String namePrefix;
		{
			SecurityManager s = System.getSecurityManager();
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
			// This initializer runs once for the single factory, so poolNumber is always 1 here
			// and threads are named commshell-pool-1-thread-1, -2, and so on.
			namePrefix = "commshell-pool-" + poolNumber.getAndIncrement() + "-thread-";

		}

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
			t.setDaemon(true);
			// A thread that inherits normal priority keeps it; any other inherited priority is set
			// to MAX_PRIORITY.
			if (t.getPriority() != Thread.NORM_PRIORITY)
				t.setPriority(Thread.MAX_PRIORITY);
			return t;
		}

	});

	public static Future<?> submit(Runnable task) {
		return executor.submit(task);
	}

	public static <T> Future<T> submitCallable(Callable<T> task) {
		return executor.submit(task);
	}

	/**
	 * Every element is checked before any is submitted, so a null element throws without starting
	 * any task.
	 */
	public static void runAllAndWait(Runnable... runnables) {
		if (runnables == null) {
			throw new IllegalArgumentException();
		}
		for (int i = 0; i < runnables.length; i++) {
			if (runnables[i] == null) {
				throw new IllegalArgumentException();
			}
		}
		long beginNs = SystemClock.elapsedRealtime();
		ArrayList<Future<?>> futures = new ArrayList<Future<?>>();
		for (int i = 0; i < runnables.length; i++) {
			futures.add(executor.submit(runnables[i]));
		}
		// An interrupt, whether pending before or arriving during the waits, does not stop the
		// waiting: get is retried and the flag is restored at the end. A task's exception is
		// printed and not rethrown.
		boolean shouldReleaseInterrupt = Thread.currentThread().isInterrupted();

		for (int i = 0; i < futures.size(); i++) {
			try {
				while (true) {
					try {
						futures.get(i).get();
						break;

					} catch (InterruptedException e) {
						if (DebugLog.isEnabled()) {
							e.printStackTrace();
						}
						shouldReleaseInterrupt = true;
						continue;
					}
				}

			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
		if (shouldReleaseInterrupt) {
			Thread.currentThread().interrupt();
		}
		if (DebugLog.isEnabled()) {
			DebugLog.info(TAG, " completed:expensed " + (SystemClock.elapsedRealtime() - beginNs) + "ms");
		}
	}

}
