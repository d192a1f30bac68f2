package so.kernel.core.client.facets;

import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DefaultReferenceModel;

/**
 * Binds a combo box to a node. The node holds, by the constructor used: the value paired with
 * the chosen label, the chosen item itself, the chosen index, or the chosen value of a
 * reference's column.
 */
public class VisualFacetJComboBox extends AbstractVisualFacet<JComboBox<?>> {

	private static final int ITEM = 0;
	private static final int INDEX = 1;
	private static final int VALUES = 2;
	private static final int REFERENCE = 3;

	private final int mode;
	private final List<?> values;
	private final DefaultReferenceModel ref;
	private final String viewColumn;
	private final PropertyChangeListener refHandler;
	private boolean updating;
	private final ActionListener handler = e -> {
		if (!updating)
			updateData();
	};

	/** Shows labels[i] and stores values[i]; the lists are kept, not copied. */
	public VisualFacetJComboBox(Data data, JComboBox<?> combo, List<?> values, List<String> labels) {
		// The labels are copied into an array; the values list is kept as given.
		this(data, combo, VALUES, values, labels.toArray(), null, null);
	}

	/** Shows labels[i] and stores values[i]. */
	public VisualFacetJComboBox(Data data, JComboBox<?> combo, Object[] values, String[] labels) {
		// Arrays.asList is a view, so later writes into values show here.
		this(data, combo, VALUES, Arrays.asList(values), labels, null, null);
	}

	/** Keeps the combo's model; stores the chosen item when storeItem, else its index. */
	public VisualFacetJComboBox(Data data, JComboBox<?> combo, boolean storeItem) {
		this(data, combo, storeItem ? ITEM : INDEX, null, null, null, null);
	}

	/** Offers the items; stores the chosen item when storeItem, else its index. */
	public VisualFacetJComboBox(Data data, JComboBox<?> combo, boolean storeItem, String[] items) {
		this(data, combo, storeItem ? ITEM : INDEX, null, items, null, null);
	}

	/** Offers the viewColumn values of the reference's rows and stores the chosen one. */
	public VisualFacetJComboBox(JComboBox<?> combo, DataField data, DefaultReferenceModel ref, String viewColumn) {
		// A null reference gives no items and no listener. Otherwise the rows are read now and
		// again on each reference change.
		this(data, combo, REFERENCE, null, ref == null ? new Object[0] : ref.getDataColumnVector(viewColumn, Object.class).toArray(),
				ref, viewColumn);
	}

	private VisualFacetJComboBox(Data data, JComboBox<?> combo, int mode, List<?> values, Object[] items,
			DefaultReferenceModel ref, String viewColumn) {
		super(data, combo);
		this.mode = mode;
		this.values = values;
		this.ref = ref;
		this.viewColumn = viewColumn;
		if (items != null)
			setItems(items);
		if (ref != null) {
			// Reference changes may come off the event thread; the model is swapped only on it.
			refHandler = e -> {
				if (SwingUtilities.isEventDispatchThread())
					reload();
				else
					SwingUtilities.invokeLater(this::reload);
			};
			ref.addPropertyChangeListener(refHandler);
		} else
			refHandler = null;
		// The combo is synchronised before the action listener is added, so this is not written
		// back.
		updateComponent(getValue());
		combo.addActionListener(handler);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void setItems(Object[] items) {
		// A model swap must not be written into the node as a user choice.
		updating = true;
		try {
			((JComboBox) component).setModel(new DefaultComboBoxModel<Object>(items));
		} finally {
			updating = false;
		}
	}

	/** Offers the reference's rows again and shows the node's value among them. */
	private void reload() {
		setItems(ref.getDataColumnVector(viewColumn, Object.class).toArray());
		// The new model has no selection of its own, so it is taken again from the node.
		updateComponent(getValue());
	}

	/** The index the value shows at, or -1. */
	private int indexOf(Object value) {
		if (value == null)
			return -1;
		if (mode == INDEX) {
			// In index mode, a value that is not a Number or is out of range shows no selection.
			int i = value instanceof Number ? ((Number) value).intValue() : -1;
			return i >= 0 && i < component.getItemCount() ? i : -1;
		}
		int i = -1;
		if (mode == VALUES) {
			// Equality is tried first, then the text, so Integer 1 finds a stored "1".
			i = values.indexOf(value);
			for (int j = 0; i < 0 && j < values.size(); j++)
				if (value.toString().equals(String.valueOf(values.get(j))))
					i = j;
			// An index past the combo's items counts as none.
			return i < component.getItemCount() ? i : -1;
		}
		// Item and reference modes look up the model the same two ways; on duplicates the first
		// match wins.
		ComboBoxModel<?> m = component.getModel();
		for (int j = 0; i < 0 && j < m.getSize(); j++)
			if (value.equals(m.getElementAt(j)))
				i = j;
		for (int j = 0; i < 0 && j < m.getSize(); j++)
			if (value.toString().equals(String.valueOf(m.getElementAt(j))))
				i = j;
		return i;
	}

	@Override
	public String typeVerification(Object value) {
		return null;
	}

	@Override
	protected void updateComponent(Object value) {
		int i = indexOf(value);
		if (i == component.getSelectedIndex())
			return;
		updating = true;
		try {
			component.setSelectedIndex(i);
		} finally {
			updating = false;
		}
	}

	@Override
	protected void updateData() {
		int i = component.getSelectedIndex();
		// nothing to write while the combo shows the node's value, or shows none for a value it lacks
		if (i == indexOf(getValue()))
			return;
		switch (mode) {
		case INDEX:
			setValue(i < 0 ? null : Integer.valueOf(i));
			break;
		case VALUES:
			// An index past the values list stores null.
			setValue(i < 0 || i >= values.size() ? null : values.get(i));
			break;
		default:
			// The chosen item itself is stored; null when none is chosen.
			setValue(component.getSelectedItem());
		}
	}

	@Override
	public void uninstallFacet() {
		super.uninstallFacet();
		component.removeActionListener(handler);
		if (ref != null)
			ref.removePropertyChangeListener(refHandler);
	}
}
