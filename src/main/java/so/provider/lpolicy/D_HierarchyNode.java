package so.provider.lpolicy;

import so.i18n.IntlObj;
import so.kernel.core.AttachedFinderInfo;
import so.kernel.core.DataField;
import so.kernel.core.KDocument;

/**
 * A node of the local-policy hierarchy: NAME, and PARENT, the stored id of its parent node (null
 * for a top node), picked through the finder attached to it.
 */
public class D_HierarchyNode extends KDocument {

	private static final long serialVersionUID = 1L;

	public D_HierarchyNode() {
		add("NAME");
		DataField parent = add("PARENT");
		// The finder offers the stored D_HierarchyNode rows, and their ID is what PARENT keeps.
		parent.setAttachedFinder(new AttachedFinderInfo(D_HierarchyNode.class.getName(), "ID"));
	}

	public static String lng(String key) {
		return IntlObj.createMessage("HierarchyNode", key);
	}
}
