package so.kernel.core;

/**
 * One row of a SubDataSet.
 */
public class SubDocument extends DataSet {

	private static final long serialVersionUID = 1L;

	public SubDocument() {
	}

	/**
	 * The key is handed on to DataSet unchanged.
	 */
	public SubDocument(Object key) {
		super(key);
	}
}
