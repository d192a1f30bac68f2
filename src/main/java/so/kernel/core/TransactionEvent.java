package so.kernel.core;

/**
 * The answer of a server call: a result or an exception.
 */
public class TransactionEvent {

	private final DataSet result;
	private final Throwable exception;

	/**
	 * Either value may be null; nothing here makes them exclusive.
	 */
	public TransactionEvent(DataSet result, Throwable exception) {
		this.result = result;
		this.exception = exception;
	}

	public DataSet getResult() {
		return result;
	}

	public Throwable getException() {
		return exception;
	}
}
