package so.kernel.core.client.facets;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

import so.kernel.core.Data;

/**
 * Binds a button to a node for its enabled state: the button is enabled and disabled with the
 * node and the page. A click runs clicked(), which leaves the node as it is unless a subclass
 * says otherwise.
 */
public class VisualFacetJButton<T extends AbstractButton> extends AbstractVisualFacet<T> {

	/**
	 * This is kept in a field so uninstallFacet removes the same listener.
	 */
	private final ActionListener clickHandler = e -> clicked();

	public VisualFacetJButton(Data data, T button) {
		super(data, button);
		button.addActionListener(clickHandler);
	}

	/** What a click on the button does. */
	protected void clicked() {
	}

	@Override
	public String typeVerification(Object value) {
		return null;
	}

	/**
	 * A button shows nothing of the content; only its enabled state follows the node.
	 */
	@Override
	protected void updateComponent(Object value) {
	}

	@Override
	protected void updateData() {
	}

	@Override
	public void uninstallFacet() {
		super.uninstallFacet();
		component.removeActionListener(clickHandler);
	}
}
