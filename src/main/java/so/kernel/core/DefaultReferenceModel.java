/*
 * Reads the rows of a ReferenceObject as a table, each row a DataSet whose column is either a
 * field looked up by name or a child taken by index. With no reference object, every read sees
 * zero rows. Replacing the reference object tells registered listeners through a "reference"
 * property change; the listener support is made on first registration and is not serialized.
 */
package so.kernel.core;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A reference table: rows of fields; a column is a field name, its index the field's place in a row.
 */
public class DefaultReferenceModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private ReferenceObject reference;
	private transient PropertyChangeSupport listeners;

	public DefaultReferenceModel(ReferenceObject reference) {
		this.reference = reference;
	}

	public ReferenceObject getReferenceObject() {
		return reference;
	}

	public void setReferenceObject(ReferenceObject reference) {
		ReferenceObject old = this.reference;
		this.reference = reference;
		if (listeners != null)
			listeners.firePropertyChange("reference", old, reference);
	}

	private List<DataSet> rows() {
		return reference == null ? Collections.<DataSet>emptyList() : reference.getRows();
	}

	public int getRowCount() {
		return rows().size();
	}

	public DataSet get(int row) {
		return rows().get(row);
	}

	public int getColumnCount() {
		// Counts only the first row's children, so rows of another size are not reflected; an
		// empty table has 0 columns.
		return rows().isEmpty() ? 0 : rows().get(0).size();
	}

	/** The values of the named column, as that type. */
	public <T> List<T> getDataColumnVector(String column, Class<T> type) {
		List<T> rval = new ArrayList<T>();
		for (DataSet row : rows()) {
			DataField df = row.de(column);
			// A row lacking the field adds null, keeping one entry per row; type.cast throws
			// ClassCastException for content of another type.
			rval.add(type.cast(df == null ? null : df.getContent()));
		}
		return rval;
	}

	public List<Object> getDataColumnVector(int column) {
		List<Object> rval = new ArrayList<Object>();
		for (DataSet row : rows())
			rval.add(row.getDataAt(column).getContent());
		return rval;
	}

	/** The first row whose column holds the value, or null. */
	public DataSet find(String column, Object value) {
		for (DataSet row : rows()) {
			DataField df = row.de(column);
			// A null value never matches, so searching for null returns null even when a row's
			// field is empty.
			if (df != null && value != null && value.equals(df.getContent()))
				return row;
		}
		return null;
	}

	public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
		if (listeners == null)
			listeners = new PropertyChangeSupport(this);
		listeners.addPropertyChangeListener(l);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener l) {
		if (listeners != null)
			listeners.removePropertyChangeListener(l);
	}
}
