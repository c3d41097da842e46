package com.seldetia.solrbrowser.util.concurrent;

import com.seldetia.logger.impl.ISHILogger;
import com.seldetia.logger.impl.ShiLoggerFactory;
import com.seldetia.solrbrowser.view.util.JSFUtil;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on executor services, optionally under a time limit and a thread name.
 */
public final class SHIConcurrentUtil {

	private static final ISHILogger LOGGER = ShiLoggerFactory.getLogger(SHIConcurrentUtil.class);

	/** Cancels tasks whose time is up; a daemon thread, so it never keeps the JVM alive. */
	private static final ScheduledExecutorService WATCHDOG = Executors.newSingleThreadScheduledExecutor(runnable -> {
		Thread thread = new Thread(runnable, "SHIConcurrentUtil-watchdog");
		thread.setDaemon(true);
		return thread;
	});

	private SHIConcurrentUtil() {
	}

	/**
	 * Submits the task without time limit.
	 */
	public static Future<?> addThread(ExecutorService service, Runnable task) {
		return addThread(service, task, null, null);
	}

	/**
	 * Submits the task; if it is not done after the timeout it is cancelled and its thread
	 * interrupted.
	 */
	public static Future<?> addThread(ExecutorService service, Runnable task, Duration timeout) {
		return addThread(service, task, timeout, null);
	}

	/**
	 * Submits the task; while it runs its thread carries the given name and works for the session of
	 * the submitting request ({@link JSFUtil#getSessionID()}, e.g. for the session caches). If it is
	 * not done after the timeout (null for none) it is cancelled and its thread interrupted.
	 */
	public static Future<?> addThread(ExecutorService service, Runnable task, Duration timeout, String name) {
		// Read on the calling thread, since the task itself runs later on a pool thread.
		String sessionId = JSFUtil.getSessionID();
		Runnable named = () -> {
			Thread current = Thread.currentThread();
			String oldName = current.getName();
			if (name != null) {
				current.setName(name);
			}
			JSFUtil.setWorkerSessionID(sessionId);
			try {
				task.run();
			} finally {
				// Reset in finally, so a pooled thread does not carry the session id or the name
				// into its next task.
				JSFUtil.setWorkerSessionID(null);
				current.setName(oldName);
			}
		};
		Future<?> future = service.submit(named);
		if (timeout != null) {
			// The time counts from submit, including any wait in the queue. cancel(true) keeps a
			// task that has not started from running at all; a running one stops only if it reacts
			// to interruption. All timeouts share the single watchdog thread.
			WATCHDOG.schedule(() -> {
				if (!future.isDone()) {
					LOGGER.warn("cancelling " + (name != null ? name : task) + " after " + timeout.toMillis() + " ms");
					future.cancel(true);
				}
			}, timeout.toMillis(), TimeUnit.MILLISECONDS);
		}
		return future;
	}

	/**
	 * The stack of the calling thread, one frame per line, without this method's own frame.
	 */
	public static String getCurrentStackTraceString() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		StringBuilder builder = new StringBuilder();
		// 0 is Thread.getStackTrace, 1 this method
		for (int i = 2; i < stack.length; i++) {
			builder.append("\tat ").append(stack[i]).append(System.lineSeparator());
		}
		return builder.toString();
	}
}
