package so.kernel.core.client.facets;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

import so.kernel.core.Data;

/**
 * A button that clears the image held by the node.
 */
public class VisualFacetClearImage extends AbstractVisualFacet<AbstractButton> {

	private final ActionListener handler = e -> setValue(null);

	public VisualFacetClearImage(Data data, AbstractButton button) {
		super(data, button);
		button.addActionListener(handler);
	}

	@Override
	public String typeVerification(Object value) {
		return null;
	}

	@Override
	protected void updateComponent(Object value) {
	}

	@Override
	protected void updateData() {
	}

	@Override
	public void uninstallFacet() {
		super.uninstallFacet();
		component.removeActionListener(handler);
	}
}
