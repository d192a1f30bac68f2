package so.kernel.core;

import java.io.Serializable;

/**
 * An installed look and feel: its name, which is also the id LAFManager.setCurrentLafTheme
 * takes, and its class.
 */
public class LAFItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String className;

	public LAFItem(String name, String className) {
		this.name = name;
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash use the name alone. Two items with one name but different classes are
		// equal.
		return o instanceof LAFItem && name.equals(((LAFItem) o).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
