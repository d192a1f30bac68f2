package so.provider.usr.client;

import so.kernel.client.KListSelector;
import so.kernel.core.DataSet;
import so.kernel.core.DefaultReferenceModel;
import so.kernel.core.SubDataSet;
import so.kernel.core.client.facets.VisualFacetListSelector;

/**
 * Binds the user's business units (a sub-dataset of ID and NAM rows) to a two-list selector that
 * offers the reference's rows not chosen yet; a new content of the reference is offered anew.
 */
public class VisualFacetListSelectorImpl extends VisualFacetListSelector {

	public VisualFacetListSelectorImpl(DataSet subDataSet, KListSelector selector, DefaultReferenceModel reference,
			String viewField) {
		// subDataSet must be a SubDataSet; any other DataSet throws ClassCastException here.
		super((SubDataSet) subDataSet, selector, reference, viewField);
		// Called once right after construction, so the selector starts from the current
		// sub-dataset and reference.
		updateModel();
	}
}
