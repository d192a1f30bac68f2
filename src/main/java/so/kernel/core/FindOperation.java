package so.kernel.core;

/**
 * A search template of a binder.
 */
public class FindOperation extends AbstractOperation {

	private static final long serialVersionUID = 1L;

	public FindOperation(String name) {
		// The class adds no state of its own; the name goes to AbstractOperation.
		super(name);
	}
}
