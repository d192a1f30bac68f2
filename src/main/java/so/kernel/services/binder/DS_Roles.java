package so.kernel.services.binder;

import so.kernel.core.SubDocument;

/**
 * A role enabled for a business unit: its ID.
 */
public class DS_Roles extends SubDocument {

	private static final long serialVersionUID = 1L;

	public DS_Roles() {
		// The only field: the ID of the enabled role.
		add("ID");
	}
}
