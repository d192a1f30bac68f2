package so.kernel.client;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

/** Finds the Swing components of a type below a container, for the tests. */
public final class Components {

	private Components() {
	}

	/** Every descendant of c (not c itself) of the type, depth-first: each child, then its own descendants. */
	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> out = new ArrayList<T>();
		collect(c, type, out);
		return out;
	}

	/** The first of {@link #all}, or null if there is none. */
	public static <T> T first(Container c, Class<T> type) {
		List<T> all = all(c, type);
		return all.isEmpty() ? null : all.get(0);
	}

	private static <T> void collect(Container c, Class<T> type, List<T> out) {
		// c itself is never tested. Each match is added before its own descendants.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				out.add(type.cast(child));
			// Every JComponent is a Container, so the walk goes into every Swing component.
			if (child instanceof Container)
				collect((Container) child, type, out);
		}
	}
}
