/*
 * Facet that links a data element to a TreeList. Its constructor pushes any existing value into
 * the tree, and updateData writes all of the tree's nodes back, first stopping any edit in
 * progress.
 */
package so.provider.mailgroups.client;

import java.util.List;

import javax.swing.border.Border;

import so.kernel.core.Data;
import so.kernel.core.client.facets.AbstractVisualFacet;
import so.swing.treelist.TreeList;

public class VisualFaceteTreeList extends AbstractVisualFacet<TreeList> {

	@Override
	public String typeVerification(Object value) {
		return null;
	}

	public VisualFaceteTreeList(Data data, TreeList treeList) {
		super(data, treeList);

		Object value = getValue();
		if (value != null)
			updateComponent(value);
	}

	@Override
	protected void updateComponent(Object value) {
		// A null component or a null value leaves the tree untouched.
		if (component == null)
			return;
		if (value != null)
			component.setTreeNodes((List) value);
	}

	@Override
	protected void updateData() {
		if (component.isEditing())
			component.stopEditing();
		setValue(component.getAllNodes());
	}

	@Override
	public void setBorder(Border border) {
	}

}
