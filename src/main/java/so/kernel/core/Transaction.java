package so.kernel.core;

import java.io.Serializable;

/**
 * The transaction a document was opened in: which binder it belongs to.
 */
public class Transaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String binderName;

	/**
	 * The name is kept as given; null is not refused.
	 */
	public Transaction(String binderName) {
		this.binderName = binderName;
	}

	public Object getBinderName() {
		return binderName;
	}
}
