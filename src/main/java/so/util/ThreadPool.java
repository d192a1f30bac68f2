package so.util;

/**
 * Starts background work on daemon threads.
 */
public class ThreadPool {

	/** Starts the task on a new daemon thread with the given priority. */
	public static Thread startThread(int priority, Runnable task) {
		Thread t = new Thread(task, "so-pool");
		t.setDaemon(true);
		// Throws IllegalArgumentException outside MIN_PRIORITY to MAX_PRIORITY; every thread gets
		// the same name.
		t.setPriority(priority);
		t.start();
		return t;
	}
}
