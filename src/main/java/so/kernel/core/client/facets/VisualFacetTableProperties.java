package so.kernel.core.client.facets;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import so.kernel.core.DataField;
import so.swing.KTablePanel;

/**
 * Binds a field holding properties, a Map of names to values, to the table of a panel: one row
 * per property, its name and its value, and an empty last row where a new property is typed. Each
 * edit stores a new map of the rows that have a name, in their order; clearing a name drops the
 * property. The facet binds itself: register the panel with the page with addComponent.
 */
public class VisualFacetTableProperties extends AbstractVisualFacet<KTablePanel> {

	/**
	 * Each row is a name and a value, as text; the empty last row is not kept here.
	 */
	private final List<String[]> rows = new ArrayList<String[]>();
	private final Model model = new Model();

	public VisualFacetTableProperties(DataField data, KTablePanel panel) {
		super(data, panel);
		JTable table = panel.getTable();
		table.setModel(model);
		// a cell being edited is stored when the focus moves on, to OK for instance
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		updateComponent(getValue());
	}

	@Override
	public String typeVerification(Object value) {
		return null;
	}

	@Override
	protected void updateComponent(Object value) {
		rows.clear();
		if (value instanceof Map)
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				rows.add(new String[] { String.valueOf(e.getKey()), e.getValue() == null ? "" : String.valueOf(e.getValue()) });
		model.fireTableDataChanged();
	}

	/** Stores the named rows as a new map, when they differ from the field's. */
	@Override
	protected void updateData() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String[] row : rows)
			if (!row[0].trim().isEmpty())
				map.put(row[0].trim(), row[1]);
		Object old = getValue();
		// An empty map and a null field count as the same, so clearing every row of a null field
		// sets nothing.
		if (map.equals(old) || (map.isEmpty() && old == null))
			return;
		setValue(map);
	}

	/** The rows, then the empty row for a new property. */
	private class Model extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			// One more row than properties: the empty row for a new one.
			return rows.size() + 1;
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public Object getValueAt(int row, int column) {
			return row < rows.size() ? rows.get(row)[column] : "";
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return isEnabled() && component.getTable().isEnabled();
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			String text = value == null ? "" : value.toString();
			// Typing into the empty row adds a row only for a non-empty text; the other cell of
			// the new row starts as "".
			if (row == rows.size()) {
				if (text.isEmpty())
					return;
				rows.add(new String[] { "", "" });
			}
			rows.get(row)[column] = text;
			// The whole table is redrawn, since a row may have been added.
			fireTableDataChanged();
			updateData();
		}
	}
}
