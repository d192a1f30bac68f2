package so.kernel.core;

import java.io.Serializable;

/**
 * An operation of a binder, known by its name ("New", "Retrieve", "View", ...).
 */
public abstract class AbstractOperation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	protected AbstractOperation(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		// The name is also what lists and messages show.
		return name;
	}
}
