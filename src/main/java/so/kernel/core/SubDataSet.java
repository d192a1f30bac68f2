package so.kernel.core;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A dataset of rows, each a SubDocument of the element class. Adding or removing a row fires
 * DATA_VERIFY and ROWS_CHANGED on the set.
 */
public class SubDataSet extends DataSet {

	private static final long serialVersionUID = 1L;

	private final Class<? extends SubDocument> elementClass;

	public SubDataSet(String name, Class<? extends SubDocument> elementClass) {
		super(name);
		this.elementClass = elementClass;
	}

	/** A new row of the element class, not yet added. */
	public SubDocument createSubDocument() {
		try {
			// Needs a no-argument constructor. A missing or failing one becomes
			// IllegalStateException.
			return elementClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The rows. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Enumeration getAllElements() {
		// The enumeration walks a copy, so later row changes do not show in it.
		return ((Vector) getAll()).elements();
	}

	public Vector<Data> getAll() {
		return new Vector<Data>(getChildren());
	}

	public void add(DataSet row) {
		addData(row);
		rowsChanged();
	}

	public void delete(DataSet row) {
		// Found with equals through indexOf. A row that is not in the set changes nothing and
		// fires nothing.
		int i = getChildren().indexOf(row);
		if (i >= 0) {
			removeDataAt(i);
			rowsChanged();
		}
	}

	/** Removes every row. */
	public void clear() {
		// Removes rows from the end. Events fire once at the end, even when the set was already
		// empty.
		while (size() > 0)
			removeDataAt(size() - 1);
		rowsChanged();
	}

	private void rowsChanged() {
		// DATA_VERIFY goes first, with null as the old content; then ROWS_CHANGED fires with this
		// set as source.
		changed(null, KernelEventConstants.DATA_VERIFY);
		fire(new KernelEvent(this, KernelEventConstants.ROWS_CHANGED));
	}
}
