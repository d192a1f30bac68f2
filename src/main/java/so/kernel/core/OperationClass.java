package so.kernel.core;

/**
 * An operation a binder offers on its documents.
 */
public class OperationClass extends AbstractOperation {

	private static final long serialVersionUID = 1L;

	private final DataSet keys;

	public OperationClass(String name) {
		this(name, null);
	}

	/** The operation on the document the keys name ("ID"), or on one picked in the finder when null. */
	public OperationClass(String name, DataSet keys) {
		super(name);
		// A null keys set means the document is picked in the finder.
		this.keys = keys;
	}

	public DataSet getKeys() {
		return keys;
	}
}
