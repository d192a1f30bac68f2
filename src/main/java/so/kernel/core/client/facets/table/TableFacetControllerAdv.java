package so.kernel.core.client.facets.table;

import javax.swing.table.AbstractTableModel;

/**
 * A controller told of the table model that shows it.
 */
public interface TableFacetControllerAdv extends TableFacetController {

	/**
	 * Called with the table model each time this controller is set on a VisualFacetJTable.
	 */
	void setParent(AbstractTableModel model);
}
