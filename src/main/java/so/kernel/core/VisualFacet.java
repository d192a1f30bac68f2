package so.kernel.core;

/**
 * A binding between a node of a document and a control.
 */
public interface VisualFacet<T> {

	T getComponent();

	/**
	 * True keeps the control disabled whatever the node's enabled state says.
	 */
	boolean isAlwaysDisabled();

	/** Copies the control's value into the data. */
	void commitEdit();

	/** Sets the control up for the operation: read only for a stored version, else editable. */
	void initState(boolean readOnly);

	/** Unbinds the control from the data. */
	void uninstallFacet();
}
