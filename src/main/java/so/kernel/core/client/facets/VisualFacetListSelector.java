package so.kernel.core.client.facets;

import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import so.kernel.client.KListSelector;
import so.kernel.client.swing.model.ReferenceListSelectorModel;
import so.kernel.core.DefaultReferenceModel;
import so.kernel.core.SubDataSet;

/**
 * Binds a KListSelector to a sub-dataset: the selector offers the reference's rows and its moves
 * add and delete rows of the sub-dataset. The facet registers itself on the selector, so that
 * KListSelector.addToVisualPage registers it with the page. The constructor installs no model:
 * the subclass calls updateModel when it is ready.
 */
public class VisualFacetListSelector extends AbstractVisualFacet<KListSelector> {

	protected DefaultReferenceModel ref;
	protected String viewField;
	/** Calls updateModel when the reference changes. */
	protected PropertyChangeListener roHandler = e -> {
		if (SwingUtilities.isEventDispatchThread())
			updateModel();
		else
			SwingUtilities.invokeLater(this::updateModel);
	};

	/** The reference may be null: nothing is then available. */
	public VisualFacetListSelector(SubDataSet data, KListSelector selector, DefaultReferenceModel ref, String viewField) {
		super(data, selector);
		this.ref = ref;
		this.viewField = viewField;
		if (ref != null)
			ref.addPropertyChangeListener(roHandler);
		// Lets KListSelector.addToVisualPage find this facet and register it with the page.
		selector.setFacet(this);
	}

	/** Installs a new model over the reference and the sub-dataset on the selector. */
	protected void updateModel() {
		// Each call builds a new model. The reference may be null here.
		component.setModel(new ReferenceListSelectorModel(ref, (SubDataSet) data, viewField, null));
	}

	@Override
	public String typeVerification(Object value) {
		return null;
	}

	/** Nothing: the selector's model follows the rows of its sub-dataset itself. */
	@Override
	protected void updateComponent(Object value) {
	}

	/** Nothing: the selector's moves write into the sub-dataset directly. */
	@Override
	protected void updateData() {
	}

	@Override
	public void uninstallFacet() {
		if (ref != null)
			ref.removePropertyChangeListener(roHandler);
		// The selector is left without a model, so it no longer shows or moves rows of the
		// sub-dataset.
		component.setModel(null);
		super.uninstallFacet();
	}
}
