/*
 * Stand-in for photup's PhotupThreadFactory: makes the worker threads of LSBApplication's
 * executors, at low priority so they yield to the UI.
 */
package uk.co.senab.photup.tasks;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class PhotupThreadFactory implements ThreadFactory {

	private static final AtomicInteger threadCount = new AtomicInteger();

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, "photup-" + threadCount.incrementAndGet());
		thread.setPriority(Thread.MIN_PRIORITY);
		return thread;
	}
}
