package so.kernel.core.client.facets.table;

/**
 * Hears that a table controller's rows or values changed.
 */
public interface ControllerListener {

	/**
	 * VisualFacetJTable answers by redrawing the whole table on the event dispatch thread.
	 */
	void updateModel(ControllerEvent e);
}
