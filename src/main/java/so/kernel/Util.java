/*
 * Throws AssertionError on a false condition, even with JVM assertions disabled.
 */
package so.kernel;

/**
 * Kernel helpers.
 */
public class Util {

	public static void _assert(boolean condition) {
		if (!condition)
			throw new AssertionError();
	}
}
