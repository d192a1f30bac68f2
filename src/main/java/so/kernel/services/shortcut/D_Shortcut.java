package so.kernel.services.shortcut;

import java.util.HashMap;
import java.util.Locale;

import so.i18n.IntlObj;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KDocument;

/**
 * A library shortcut or folder: SYS holds the binder it opens (BINDERNAME), its parent folder
 * (PFOLDER, 0 for the root) and whether it is a folder (FOLDER); VS its description, icon path and
 * skin class; TRAN its descriptions per language, a Map of Locale to String. TSC backs the skin
 * class chooser button. Stored by the server as a library BinderShortcut.
 */
public class D_Shortcut extends KDocument {

	private static final long serialVersionUID = 1L;

	public D_Shortcut() {
		DataSet vs = new DataSet("VS");
		vs.add("DESC");
		vs.add("ICON");
		vs.add("SKIN");
		addData(vs);
		DataSet sys = new DataSet("SYS");
		sys.add("BINDERNAME");
		// 0 puts the shortcut at the root.
		sys.addData(new DataField("PFOLDER", 0));
		sys.addData(new DataField("FOLDER", Boolean.FALSE));
		addData(sys);
		addData(new DataField("TRAN", new HashMap<Locale, String>()));
		add("TSC");
	}

	/** Makes the document a folder: it opens no binder, so its binder and skin are disabled. */
	public void setFolderMode() {
		ds("SYS").de("FOLDER").tryToSetContent(Boolean.TRUE);
		ds("SYS").de("BINDERNAME").setEnabled(false);
		ds("VS").de("SKIN").setEnabled(false);
		de("TSC").setEnabled(false);
	}

	/**
	 * Reads FOLDER, which the document stores, unlike the disabled state.
	 */
	public boolean isFolder() {
		return ds("SYS").de("FOLDER").getBoolean();
	}

	public static String lng(String key) {
		return IntlObj.createMessage("Shortcut", key);
	}
}
