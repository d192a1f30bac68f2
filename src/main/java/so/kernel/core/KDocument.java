package so.kernel.core;

/**
 * The base of the D_ documents.
 */
public class KDocument extends Document {

	private static final long serialVersionUID = 1L;


	/**
	 * Makes a temporary client-side field at the root, holding the initial value; it is not part
	 * of the stored content.
	 */
	public DataField tmp(String name, Object initial) {
		// Added as a child like any field. It starts unmodified, since content and original are
		// the same value.
		DataField df = new DataField(name, initial);
		addData(df);
		return df;
	}
}
