/*
 * Keeps one executor per name, made on first request and reused afterwards. Each pool runs tasks
 * on cached daemon threads that all bear the pool's name, so they never keep the JVM alive.
 */
package so.util.concurrent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Named pools of daemon threads.
 */
public class Threads implements Executor {

	private static final Map<String, Threads> POOLS = new HashMap<String, Threads>();

	private final ExecutorService executor;

	private Threads(final String name) {
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			return t;
		});
	}

	/**
	 * Synchronized because POOLS is a plain HashMap shared by all callers.
	 */
	public static synchronized Threads getInstance(String name) {
		return POOLS.computeIfAbsent(name, Threads::new);
	}

	@Override
	public void execute(Runnable task) {
		executor.execute(task);
	}
}
