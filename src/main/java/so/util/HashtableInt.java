/*
 * Stores values under boxed int keys in a HashMap; put returns the value it replaced.
 */
package so.util;

import java.util.HashMap;

/**
 * A map keyed by int.
 */
public class HashtableInt<V> {

	private final HashMap<Integer, V> map = new HashMap<Integer, V>();

	public V put(int key, V value) {
		return map.put(key, value);
	}

	public V get(int key) {
		return map.get(key);
	}
}
