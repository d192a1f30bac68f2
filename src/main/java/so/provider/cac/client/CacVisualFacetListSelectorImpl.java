package so.provider.cac.client;

import so.kernel.client.KListSelector;
import so.kernel.core.SubDataSet;
import so.kernel.core.client.facets.VisualFacetListSelector;

/**
 * Binds a KListSelector to a sub-dataset of units, offering the rows of the restricted model.
 */
class CacVisualFacetListSelectorImpl extends VisualFacetListSelector {

	private CacVisualFacetListSelectorImpl linked;

	CacVisualFacetListSelectorImpl(SubDataSet root, KListSelector selector, VP_CacBUs.RestrictedBUs restrictedRef,
			String viewField) {
		super(root, selector, restrictedRef.getModel(), viewField);
		// The selector's units are built at once, before any link exists.
		updateModel();
	}

	/** Links the two facets: a change of either one's offered units rebuilds both selectors. */
	void register(CacVisualFacetListSelectorImpl other) {
		linked = other;
		other.linked = this;
		ref.addPropertyChangeListener(other.roHandler);
		other.ref.addPropertyChangeListener(roHandler);
	}

	@Override
	public void uninstallFacet() {
		// Removes only this facet's listener from the linked ref; the other facet's listener stays
		// until it is uninstalled.
		if (linked != null)
			linked.ref.removePropertyChangeListener(roHandler);
		super.uninstallFacet();
	}
}
