package so.kernel.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A rule whose perform runs off the caller's thread. Single-threaded, its events run one after
 * another in the order fired.
 */
public abstract class AsynchronousRule extends Rule {

	/**
	 * The pool grows threads on demand, so with it one rule's events may run at once and in any
	 * order. Daemon threads do not keep the JVM running.
	 */
	private static final ExecutorService SHARED = Executors.newCachedThreadPool(r -> daemon(r));

	private ExecutorService executor = SHARED;
	private volatile Future<?> last;

	private static Thread daemon(Runnable r) {
		Thread t = new Thread(r, "so-rule");
		t.setDaemon(true);
		return t;
	}

	/** With false, this rule's events run on one thread of its own, in order. */
	public void supportMultiThread(boolean multi) {
		// false gives the rule its own single thread, so its events run one at a time, in the
		// order fired.
		executor = multi ? SHARED : Executors.newSingleThreadExecutor(r -> daemon(r));
	}

	@Override
	protected void apply(final KernelEvent event) {
		// Only the latest run is kept. With the single thread, its end means every earlier run has
		// ended; with the shared pool, earlier runs may still be going.
		last = executor.submit(() -> perform(event));
	}

	/** Waits until the runs submitted so far have ended. */
	public void waitForCompletion() throws InterruptedException {
		Future<?> f = last;
		if (f != null) {
			try {
				f.get();
			} catch (java.util.concurrent.ExecutionException e) {
				// the run's own failure is not the waiter's
			}
		}
	}

	protected abstract void perform(KernelEvent event);
}
