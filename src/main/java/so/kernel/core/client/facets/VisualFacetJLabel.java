package so.kernel.core.client.facets;

import javax.swing.JLabel;

import so.kernel.core.Data;

/**
 * Shows a node's content as the text of a label (null as ""). The label is read only.
 * Each constructor calls init with its own class; only the constructor of the object's own class
 * runs initImpl and the first updateComponent, after its own fields are set.
 */
public class VisualFacetJLabel<C extends JLabel> extends AbstractVisualFacet<C> {

	public VisualFacetJLabel(Data data, C label) {
		super(data, label);
		// The class literal makes a subclass's call of this line do nothing. That keeps
		// updateComponent from running before the subclass's fields are set.
		init(VisualFacetJLabel.class);
	}

	/** Initialises the facet when cls is the class of this object. */
	protected void init(Class<?> cls) {
		// Every subclass has to call init with its own class from its constructor, or initImpl and
		// the first update never run.
		if (cls == getClass()) {
			initImpl();
			updateComponent(getValue());
		}
	}

	/** Initialisation run once by init; nothing by default. */
	protected void initImpl() {
	}

	@Override
	public String typeVerification(Object value) {
		return null;
	}

	@Override
	protected void updateComponent(Object value) {
		component.setText(value == null ? "" : value.toString());
	}

	@Override
	protected void updateData() {
	}
}
