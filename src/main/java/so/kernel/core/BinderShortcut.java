package so.kernel.core;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An entry of the document library: a folder, or a shortcut opening a binder's documents with
 * an operation.
 */
public class BinderShortcut extends Data implements Cloneable {

	private static final long serialVersionUID = 1L;

	private final int shortcutId;
	private int parentFolderId;
	private final boolean folder;
	private String description;
	private final String binderName;
	private final String operation;
	private String icon;
	private String skin;
	private HashMap<Locale, String> translations = new HashMap<Locale, String>();

	public BinderShortcut(int shortcutId, int parentFolderId, boolean folder, String description, String binderName,
			String operation) {
		// The node name is the id as text; shortcut 12 is named "12", so DataSet.de or child by
		// name finds it among the library's children.
		super(String.valueOf(shortcutId));
		this.shortcutId = shortcutId;
		this.parentFolderId = parentFolderId;
		this.folder = folder;
		this.description = description;
		this.binderName = binderName;
		this.operation = operation;
		// The content mirrors the description, so Data's toString and bound controls show it;
		// setDescription keeps the two in step.
		this.content = description;
	}

	public int getShortcutId() {
		return shortcutId;
	}

	/** 0 for the root. */
	public int getParentFolderId() {
		return parentFolderId;
	}

	public void setParentFolderId(int parentFolderId) {
		this.parentFolderId = parentFolderId;
	}

	public boolean isFolder() {
		return folder;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
		this.content = description;
	}

	/**
	 * The translation of the description for the locale, else for its language, else the
	 * description.
	 */
	public String getDescription(Locale locale) {
		String t = locale == null ? null : translations.get(locale);
		// Falls back from a full locale to its language alone, e.g. from fr_CA to fr. A null
		// locale skips both lookups.
		if (t == null && locale != null)
			t = translations.get(new Locale(locale.getLanguage()));
		// An empty translation counts as missing.
		return t == null || t.isEmpty() ? description : t;
	}

	/** The descriptions per locale. */
	public Map<Locale, String> getTranslations() {
		// Returns a copy, so changes to the returned map never reach the shortcut.
		return new HashMap<Locale, String>(translations);
	}

	public void setTranslations(Map<Locale, String> translations) {
		// Stores a copy, so later changes to the caller's map are not seen. A null map throws
		// NullPointerException.
		this.translations = new HashMap<Locale, String>(translations);
	}

	/** The path of the shortcut's icon, or null. */
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/** The VisualBinder class the shortcut opens in, or null for the usual one. */
	public String getSkin() {
		return skin;
	}

	public void setSkin(String skin) {
		this.skin = skin;
	}

	/** The binder the shortcut opens, null for a folder. */
	public String getBinderName() {
		return binderName;
	}

	/** The operation the shortcut starts, such as "New" or "Retrieve". */
	public String getOperation() {
		return operation;
	}

	@Override
	public Object clone() {
		try {
			BinderShortcut c = (BinderShortcut) super.clone();
			// The clone is detached from the library tree. It gets its own translations map, since
			// super.clone would share this one.
			c.parent = null;
			c.translations = new HashMap<Locale, String>(translations);
			return c;
		} catch (CloneNotSupportedException e) {
			// Cannot happen, since the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return description;
	}
}
