/*
 * Builds an executor: a cached pool for a count of zero or less, otherwise a fixed pool of at
 * least three threads.
 */
package app.crash;

import java.util.concurrent.Executors;

public class ThreadPoolFactory {

	// The created pool is not kept.
	public static void createThreadPool(int threadCount) {

		if (threadCount <= 0) {
			Executors.newCachedThreadPool();
		} else {
			// Counts of 1 or 2 are raised to 3, while 8 stays 8.
			if (threadCount < 3) {
				threadCount = 3;
			}
			Executors.newFixedThreadPool(threadCount);
		}
	}
}
