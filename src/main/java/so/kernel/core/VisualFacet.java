package so.kernel.core;

/**
 * A binding between a node of a document and a control.
 */
public interface VisualFacet<T> {

	T getComponent();

	boolean isAlwaysDisabled();

	/** Copies the control's value into the data. */
	void commitEdit();

	/** Unbinds the control from the data. */
	void uninstallFacet();
}
