package so.provider.mailgroups;

import java.util.ArrayList;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KDocument;
import so.swing.treelist.NodeInfo;

/**
 * The mail groups: GROUPS holds the tree of groups, a List of NodeInfo.
 */
public class D_MailGroups extends KDocument {

	private static final long serialVersionUID = 1L;

	public D_MailGroups() {
		// GROUPS starts as an empty list, not null, so a new document has no groups.
		addData(new DataField("GROUPS", new ArrayList<NodeInfo>()));
	}

	public static String lng(String key) {
		return IntlObj.createMessage("MailGroups", key);
	}
}
