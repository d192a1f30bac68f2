package so.provider.mailgroups;

import java.util.ArrayList;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.KDocument;
import so.swing.treelist.NodeInfo;

/**
 * The mail lists: LISTS holds the tree of lists, a List of NodeInfo.
 */
public class D_MailLists extends KDocument {

	private static final long serialVersionUID = 1L;

	public D_MailLists() {
		// LISTS starts as an empty list of NodeInfo, not null, so a new document holds no lists.
		addData(new DataField("LISTS", new ArrayList<NodeInfo>()));
	}

	public static String lng(String key) {
		return IntlObj.createMessage("MailGroups", key);
	}
}
