package so.kernel.core.client.facets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import so.kernel.core.Data;

/**
 * Shows a node's image, its encoded bytes (byte[]), as the icon of a label; no image shows no icon.
 * The label is read only.
 */
public class VisualFacetJLableImg extends VisualFacetJLabel<JLabel> {

	public VisualFacetJLableImg(Data data, JLabel label) {
		super(data, label);
		// This runs init once this class's construction is done.
		init(VisualFacetJLableImg.class);
	}

	@Override
	protected void updateComponent(Object value) {
		// Content that is not byte[] shows no icon.
		component.setIcon(value instanceof byte[] ? new ImageIcon((byte[]) value) : null);
	}
}
