package so.kernel.core.client.facets;

import javax.swing.AbstractButton;

import so.kernel.core.DataField;

/**
 * Binds a button to a field only for its enabled state: the button is enabled and disabled with
 * the field and the page; clicking it does not change the field.
 */
public class VisualFacetJButton<T extends AbstractButton> extends AbstractVisualFacet<T> {

	public VisualFacetJButton(DataField data, T button) {
		super(data, button);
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
}
