/*
 * The shortcut window: a fixed localized title set at construction and a single VF_Shortcut form.
 */
package so.kernel.services.shortcut.client;

import so.kernel.client.KVisualDocument;
import so.kernel.services.shortcut.D_Shortcut;

public class VD_Shortcut extends KVisualDocument {

	private static final long serialVersionUID = 1L;

	public VD_Shortcut() {
		setTitle(D_Shortcut.lng("Shortcut"));
	}

	protected void initializeForms() {
		addForm(new VF_Shortcut());
	}
}
