package so.kernel.services.binder;

import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;

/**
 * The accesses of one business unit (ID, 0 for the default unit): the operations allowed (OPS,
 * rows with the operation's NAM) and the roles enabled (ROL).
 */
public class DS_BUnits extends SubDocument {

	private static final long serialVersionUID = 1L;

	public DS_BUnits() {
		// ID 0 stands for the default unit.
		add("ID");
		// Rows are plain SubDocuments carrying the operation's NAM.
		addData(new SubDataSet("OPS", SubDocument.class));
		addData(new SubDataSet("ROL", DS_Roles.class));
	}
}
