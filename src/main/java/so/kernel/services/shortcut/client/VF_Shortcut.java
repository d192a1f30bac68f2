/*
 * Builds the shortcut form from two pages, each given its own localized tab name before it is
 * added, so the definition tab comes first and the translations tab second.
 */
package so.kernel.services.shortcut.client;

import so.kernel.client.VisualForm;
import so.kernel.services.shortcut.D_Shortcut;

/** The shortcut's definition and its translations, one tab each. */
public class VF_Shortcut extends VisualForm {

	private static final long serialVersionUID = 1L;

	public VF_Shortcut() {
		setName(D_Shortcut.lng("Shortcut"));
	}

	protected void initializePages() {
		VP_Shortcut definition = new VP_Shortcut();
		definition.setName(D_Shortcut.lng("Shortcut Definition"));
		addPage(definition);
		VP_Translation translation = new VP_Translation();
		translation.setName(D_Shortcut.lng("Translation"));
		addPage(translation);
	}
}
