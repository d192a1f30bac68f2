package so.kernel.core.client.facets;

import javax.swing.AbstractButton;

import so.kernel.core.Data;

/**
 * A button that clears the image held by the node.
 */
public class VisualFacetClearImage extends VisualFacetJButton<AbstractButton> {

	public VisualFacetClearImage(Data data, AbstractButton button) {
		super(data, button);
	}

	@Override
	protected void clicked() {
		// The button's typeVerification accepts every value, so null is always written.
		setValue(null);
	}
}
