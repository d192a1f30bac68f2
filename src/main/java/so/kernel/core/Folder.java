package so.kernel.core;

/**
 * The document library: folders and shortcuts, as BinderShortcuts in its normal dataset.
 */
public class Folder extends Binder {

	private DataSet normal;

	public Folder(String name, ApplicationServer server) {
		super(name, server);
	}

	/** The shortcuts, read from the server once. */
	@Override
	public synchronized DataSet getNormal() {
		// Synchronized so concurrent callers make one server call; after refresh the next call
		// reads the library again.
		if (normal == null)
			normal = server.getLibrary();
		return normal;
	}

	/** Makes the next getNormal() read the shortcuts from the server again. */
	public synchronized void refresh() {
		normal = null;
	}
}
