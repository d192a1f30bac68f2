package so.kernel.core.client.facets;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import so.kernel.core.Data;
import so.kernel.core.client.facets.table.ControllerListener;
import so.kernel.core.client.facets.table.TableFacetController;
import so.kernel.core.client.facets.table.TableFacetControllerAdv;

/**
 * Shows a table controller in a table: its columns, rows and values. The user's edits go to the
 * controller, which keeps the data; the table is redrawn whenever the controller tells of a
 * change.
 */
public class VisualFacetJTable<T extends JTable> extends AbstractVisualFacet<T> {

	private TableFacetController controller;
	private final AbstractTableModel model = new AbstractTableModel() {
		private static final long serialVersionUID = 1L;

		public int getRowCount() {
			return controller.getRowSize();
		}

		public int getColumnCount() {
			return controller.getColumnSize();
		}

		@Override
		public String getColumnName(int column) {
			return controller.getColumnAt(column);
		}

		@Override
		public Class<?> getColumnClass(int column) {
			// The column's class is taken from its value in the first row; with no rows, or a null
			// there, the column counts as Object.
			Object v = getRowCount() > 0 ? controller.getValue(column, 0) : null;
			return v == null ? Object.class : v.getClass();
		}

		public Object getValueAt(int row, int column) {
			return controller.getValue(column, row);
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			// A cell is editable only while the facet is enabled and the controller allows its
			// column.
			return isEnabled() && controller.isEditable(column);
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			// Only a value the controller took redraws the row; a refused one leaves the old value
			// shown.
			if (controller.setValue(column, row, value))
				fireTableRowsUpdated(row, row);
		}
	};
	/**
	 * The model is fired only on the event dispatch thread, whichever thread the controller
	 * reports from.
	 */
	private final ControllerListener listener = e -> {
		if (SwingUtilities.isEventDispatchThread())
			model.fireTableDataChanged();
		else
			SwingUtilities.invokeLater(model::fireTableDataChanged);
	};

	/** With sortable, a click on a header the controller calls sortable sorts the rows. */
	public VisualFacetJTable(Data data, T table, TableFacetController controller, boolean sortable) {
		super(data, table);
		// The controller must be set before the model is installed, because the model reads it as
		// soon as the table asks for rows and columns.
		setController(controller);
		table.setModel(model);
		// Called after setModel, so the table already has the controller's columns to set up.
		controller.initTable(table);
		if (sortable) {
			TableRowSorter<AbstractTableModel> sorter = new TableRowSorter<AbstractTableModel>(model);
			// The sortable flags are read once, for the columns counted here.
			for (int i = 0; i < model.getColumnCount(); i++)
				sorter.setSortable(i, controller.isSortable(i));
			table.setRowSorter(sorter);
		}
	}

	public void setController(TableFacetController controller) {
		// The old controller stops redrawing this table.
		if (this.controller != null)
			this.controller.removeControllerListener(listener);
		this.controller = controller;
		controller.addControllerListener(listener);
		if (controller instanceof TableFacetControllerAdv)
			((TableFacetControllerAdv) controller).setParent(model);
		model.fireTableDataChanged();
	}

	@Override
	public String typeVerification(Object value) {
		return null;
	}

	/** Nothing: the rows are the controller's. */
	@Override
	protected void updateComponent(Object value) {
	}

	/** Nothing: edits go to the controller as they are made. */
	@Override
	protected void updateData() {
	}

	/** Ends an edit in progress, handing its value to the controller. */
	@Override
	public void commitEdit() {
		if (component.isEditing())
			component.getCellEditor().stopCellEditing();
	}

	@Override
	public void uninstallFacet() {
		controller.removeControllerListener(listener);
		super.uninstallFacet();
	}
}
