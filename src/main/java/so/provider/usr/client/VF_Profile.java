package so.provider.usr.client;

import so.kernel.client.DesktopProperties;
import so.kernel.client.LAFManager;
import so.kernel.client.VisualForm;
import so.kernel.client.screensaver.ScreenSaverRegistryImpl;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;
import so.kernel.core.client.nshaper.NumericalShapeHandler;
import so.provider.usr.D_Usr;
import so.util.nshaper.NumericalManager;

/**
 * The "My Profile" form: the signed-in user's preferences on their own user document. Its OK
 * applies them: the pages' rules on OperationDoneEvent, then the key strokes and the screen
 * saver's timeout and password are kept.
 */
class VF_Profile extends VisualForm {

	private static final long serialVersionUID = 1L;

	private final transient Document doc;

	VF_Profile(Document doc) {
		this.doc = doc;
		setName(D_Usr.lng("My Profile"));
	}

	@Override
	protected void initializePages() {
		// Fills an empty look, language and numerical type with the desktop's current ones before
		// any page is added.
		initDesktopLook();
		addPage(page(new VP_Prf(), "User interface"));
		addPage(page(new VP_Lcl(), "Local settings"));
		addPage(page(new VP_Nss(), "Notary service"));
		addPage(page(new VP_Svr(), "Screen saver"));
		final VP_Key keys = page(new VP_Key(), "Keyboard shortcuts");
		addPage(keys);
		// Kept on kernel event 82 with the highest int as its rank, so it sits at the far end of
		// the rules on that event, after the pages' own rules.
		doc.addRule(new Rule() {
			@Override
			public void apply() {
				keys.saveShortcuts(false);
				ScreenSaverRegistryImpl.instance.saveSettings();
			}
		}, new KernelEvent(82), Integer.MAX_VALUE);
	}

	/**
	 * Generic so the page keeps its own type: VP_Key is still a VP_Key for the rule that saves its
	 * shortcuts.
	 */
	private static <P extends java.awt.Component> P page(P page, String name) {
		page.setName(D_Usr.lng(name));
		return page;
	}

	/** An empty look and feel, language or numerical type shows the desktop's current one. */
	private void initDesktopLook() {
		DataSet ui = doc.ds("UI");
		if (ui.de("LNF").getContent() == null)
			ui.de("LNF").tryToSetOriginalContent(LAFManager.getCurrentLAF());
		DataField code = ui.ds("LNG").de("COD");
		Object language = DesktopProperties.getInstance().getValue("Language");
		// getString("") makes a null and an empty code alike; without a desktop language the code
		// stays as it is.
		if (code.getString("").isEmpty() && language != null)
			code.tryToSetOriginalContent(language.toString());
		if (ui.de("NUM").getContent() == null) {
			String type = NumericalShapeHandler.getProfileNumericalType();
			// Without a profile numerical type, the first of NumericalManager's types is stored.
			ui.de("NUM").tryToSetOriginalContent(type != null ? type : NumericalManager.NUMERICAL_TYPES[0]);
		}
	}
}
