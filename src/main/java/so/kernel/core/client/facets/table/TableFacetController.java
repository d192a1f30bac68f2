package so.kernel.core.client.facets.table;

import javax.swing.JTable;

/**
 * The content of a table facet: its columns, rows and values (column first), and which cells
 * the user may edit.
 */
public interface TableFacetController {

	/** Sets the table's columns up, once the table shows the controller's columns. */
	void initTable(JTable table);

	int getColumnSize();

	String getColumnAt(int index);

	/**
	 * Asked once per column when a sortable table is built.
	 */
	boolean isSortable(int column);

	boolean isEditable(int column);

	int getRowSize();

	/**
	 * Column first: getValue(2, 0) is the third column in the first row.
	 */
	Object getValue(int column, int row);

	/** Takes the user's value; false when it was not taken. */
	boolean setValue(int column, int row, Object value);

	void addControllerListener(ControllerListener listener);

	void removeControllerListener(ControllerListener listener);
}
