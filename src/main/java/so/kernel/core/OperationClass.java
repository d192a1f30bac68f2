package so.kernel.core;

/**
 * An operation a binder offers on its documents.
 */
public class OperationClass extends AbstractOperation {

	private static final long serialVersionUID = 1L;

	public OperationClass(String name) {
		super(name);
	}
}
