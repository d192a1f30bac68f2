package so.kernel.core;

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

	public BinderShortcut(int shortcutId, int parentFolderId, boolean folder, String description, String binderName,
			String operation) {
		super(String.valueOf(shortcutId));
		this.shortcutId = shortcutId;
		this.parentFolderId = parentFolderId;
		this.folder = folder;
		this.description = description;
		this.binderName = binderName;
		this.operation = operation;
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
			c.parent = null;
			return c;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public String toString() {
		return description;
	}
}
