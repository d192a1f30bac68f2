package so.kernel.client.swing.model;

import java.beans.PropertyChangeListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.DefaultReferenceModel;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;

/**
 * The model of a KListSelector: the selected items are the rows of a sub-dataset, the available
 * items the rows of a reference whose view field text no selected row has. Items show as their
 * view field's text. Selecting copies a reference row into a new row of the sub-dataset,
 * deselecting deletes the row. Listeners hear of every change of the rows or of the reference.
 */
public class ReferenceListSelectorModel {

	private final DefaultReferenceModel ref;
	private final SubDataSet selected;
	private final String viewField;
	private boolean sorted;
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	/**
	 * One instance, so the listener removed is the same one that was added.
	 */
	private final PropertyChangeListener handler = e -> fireChanged();

	/** The last argument is not used. */
	public ReferenceListSelectorModel(DefaultReferenceModel ref, SubDataSet selected, String viewField, Object unused) {
		this.ref = ref;
		this.selected = selected;
		this.viewField = viewField;
	}

	/** The text an item shows. */
	public String getText(DataSet item) {
		DataField df = item == null ? null : item.de(viewField);
		// A missing field or a null content reads as "".
		return df == null || df.getContent() == null ? "" : df.getContent().toString();
	}

	/** The rows of the sub-dataset. */
	public List<DataSet> getSelected() {
		List<DataSet> rval = new ArrayList<DataSet>();
		if (selected != null)
			for (Data d : selected.getChildren())
				if (d instanceof DataSet)
					rval.add((DataSet) d);
		return sorted(rval);
	}

	/** The reference rows not among the selected ones. */
	public List<DataSet> getAvailable() {
		List<DataSet> rval = new ArrayList<DataSet>();
		if (ref == null)
			return rval;
		// Rows are matched by text, not identity: a selected text hides every reference row with
		// that text, and rows with no text hide one another.
		Set<String> taken = new HashSet<String>();
		for (DataSet row : getSelected())
			taken.add(getText(row));
		for (int i = 0; i < ref.getRowCount(); i++) {
			DataSet row = ref.get(i);
			if (!taken.contains(getText(row)))
				rval.add(row);
		}
		return sorted(rval);
	}

	/** Adds a copy of the reference row to the sub-dataset. */
	public void select(DataSet item) {
		if (selected == null || item == null)
			return;
		// Only named fields are copied; a field the new row already has gets the content through
		// tryToSetContent.
		SubDocument row = selected.createSubDocument();
		for (Data d : item.getChildren()) {
			if (!(d instanceof DataField) || d.getName() == null)
				continue;
			DataField df = row.de(d.getName());
			if (df == null)
				row.addData(new DataField(d.getName(), d.getContent()));
			else
				df.tryToSetContent(d.getContent());
		}
		selected.add(row);
	}

	/** Deletes the row from the sub-dataset. */
	public void deselect(DataSet item) {
		if (selected != null && item != null)
			selected.delete(item);
	}

	/** Keeps both lists sorted by their text from now on. */
	public void sort() {
		sorted = true;
		fireChanged();
	}

	private List<DataSet> sorted(List<DataSet> rows) {
		if (sorted) {
			// The default locale's collation decides the order.
			Collator c = Collator.getInstance();
			// Sorts the fresh list in place; once sort is called the lists stay sorted.
			rows.sort((a, b) -> c.compare(getText(a), getText(b)));
		}
		return rows;
	}

	/** The model listens to its rows and reference only while it has listeners. */
	public synchronized void addChangeListener(ChangeListener l) {
		// Attaches to the sources only for the first listener; on the sub-dataset only content
		// changes are heard.
		if (listeners.isEmpty()) {
			if (selected != null)
				selected.addPropertyChangeListener(Data.CONTENT, handler);
			if (ref != null)
				ref.addPropertyChangeListener(handler);
		}
		listeners.add(l);
	}

	public synchronized void removeChangeListener(ChangeListener l) {
		// Detaches only when the last listener goes; removing an unknown listener does nothing.
		if (listeners.remove(l) && listeners.isEmpty()) {
			if (selected != null)
				selected.removePropertyChangeListener(Data.CONTENT, handler);
			if (ref != null)
				ref.removePropertyChangeListener(handler);
		}
	}

	private void fireChanged() {
		List<ChangeListener> ls;
		// The listeners are copied under the lock and called outside it, so a listener may add or
		// remove listeners while being told.
		synchronized (this) {
			ls = new ArrayList<ChangeListener>(listeners);
		}
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : ls)
			l.stateChanged(e);
	}
}
