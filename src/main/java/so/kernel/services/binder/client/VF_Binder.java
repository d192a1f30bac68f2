/*
 * The binder access form, named with the localized caption, holding the single VP_Accesses page.
 */
package so.kernel.services.binder.client;

import so.kernel.client.VisualForm;
import so.kernel.services.binder.D_Binder;

public class VF_Binder extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_Binder() {
		setName(D_Binder.lng("Binder Accesses"));
	}

	protected void initializePages() {
		addPage(new VP_Accesses());
	}
}
