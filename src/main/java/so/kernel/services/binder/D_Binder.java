package so.kernel.services.binder;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DefaultReferenceModel;
import so.kernel.core.KDocument;
import so.kernel.core.SubDataSet;

/**
 * The accesses of a binder (NAM), per business unit: BUS holds one DS_BUnits per unit, id 0 for
 * the default unit. TCB is the unit shown. The binder's operations and the roles come as
 * references.
 */
public class D_Binder extends KDocument {

	private static final long serialVersionUID = 1L;

	/** The references of the binder's operations (column NAM) and of the roles (ID, NAM). */
	public static final String OPS_TAB = "BINDER_OPS_TAB", ROLES_TAB = "ROLES_TAB";

	public D_Binder() {
		add("NAM");
		// Starts on unit 0, the default unit.
		addData(new DataField("TCB", 0));
		addData(new SubDataSet("BUS", DS_BUnits.class));
	}

	/**
	 * Messages come from the "Binders" set.
	 */
	public static String lng(String key) {
		return IntlObj.createMessage("Binders", key);
	}

	/**
	 * Never null: see refOrEmpty.
	 */
	public DefaultReferenceModel getRefBinderOperations() {
		return refOrEmpty(OPS_TAB);
	}

	public DefaultReferenceModel getRefBinderRoles() {
		return refOrEmpty(ROLES_TAB);
	}

	/** The reference, an empty one set when the document came without it. */
	private DefaultReferenceModel refOrEmpty(String name) {
		// The empty reference is stored on the document, so every later call returns that same
		// object.
		if (ref(name) == null)
			setRef(name, new DefaultReferenceModel(null));
		return ref(name);
	}
}
