package so.kernel.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of fields and datasets.
 */
public class DataSet extends Data {

	private static final long serialVersionUID = 1L;

	private final List<Data> children = new ArrayList<Data>();
	private Object key;

	public DataSet() {
	}

	/** A dataset named by the key; the key may be a name or an id. */
	public DataSet(Object key) {
		// The name is the key as text: key 7 names the set "7". getKey returns the original
		// object.
		super(key == null ? null : key.toString());
		this.key = key;
	}

	public Object getKey() {
		return key;
	}

	/** The child of that name, or null. */
	protected Data child(String name) {
		// The first match wins when names repeat. A null name throws.
		synchronized (children) {
			for (Data d : children)
				if (name.equals(d.getName()))
					return d;
		}
		return null;
	}

	/** The field of that name, or null. */
	public DataField de(String name) {
		Data d = child(name);
		return d instanceof DataField ? (DataField) d : null;
	}

	/** The dataset of that name, or null. */
	public DataSet ds(String name) {
		Data d = child(name);
		return d instanceof DataSet ? (DataSet) d : null;
	}

	/** The node at a dotted path such as "other.binders", or null. */
	public Data getData(String path) {
		Data d = this;
		// Each dot goes one dataset deeper. Meeting a field or a missing child before the last
		// part gives null.
		for (String part : path.split("\\.")) {
			if (!(d instanceof DataSet))
				return null;
			d = ((DataSet) d).child(part);
		}
		return d;
	}

	/** Adds a new field of that name and returns it. */
	public DataField add(String name) {
		DataField df = new DataField(name);
		addData(df);
		return df;
	}

	public void addData(Data data) {
		// The parent that fire bubbles through is set before the node is visible among the
		// children.
		data.parent = this;
		synchronized (children) {
			children.add(data);
		}
	}

	public int size() {
		synchronized (children) {
			return children.size();
		}
	}

	public Data getDataAt(int index) {
		synchronized (children) {
			return children.get(index);
		}
	}

	public void removeDataAt(int index) {
		synchronized (children) {
			children.remove(index).parent = null;
		}
	}

	/** The children, in order. */
	public List<Data> getChildren() {
		synchronized (children) {
			// A copy made under the lock. It does not change when children are added or removed
			// later.
			return new ArrayList<Data>(children);
		}
	}
}
