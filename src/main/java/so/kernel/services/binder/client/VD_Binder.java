/*
 * Builds the binder access window, titled with the localized caption followed by the binder's NAM,
 * holding one form.
 */
package so.kernel.services.binder.client;

import so.kernel.client.KVisualDocument;
import so.kernel.services.binder.D_Binder;

public class VD_Binder extends KVisualDocument {

	private static final long serialVersionUID = 1L;

	protected void initializeForms() {
		setTitle(D_Binder.lng("Binder Accesses") + " - " + getDocument().de("NAM").getString(""));
		addForm(new VF_Binder());
	}
}
