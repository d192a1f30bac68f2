package so.kernel.core.events;

import so.kernel.client.ClientBinder;
import so.kernel.core.Binder;
import so.kernel.core.BinderShortcut;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.OperationClass;

/**
 * A request to start an operation on a document of a class, on the documents the keys name.
 */
public class StartOperationEvent extends KernelEvent {

	private final String documentClassName;
	private final String operationName;
	private final DataSet keys;

	public StartOperationEvent(Binder source, String documentClassName, String operationName, DataSet keys) {
		// The event id is always 0.
		super(source, 0);
		this.documentClassName = documentClassName;
		this.operationName = operationName;
		this.keys = keys;
	}

	/** A shortcut to the binder of the document class. */
	public BinderShortcut getShortcut() {
		// The binder name is asked of the server on each call, by the document class name.
		String binder = ClientBinder.getServer().getBinderName(documentClassName);
		return new BinderShortcut(0, 0, false, binder, binder, operationName);
	}

	/** The operation, with the keys when they name a document. */
	public OperationClass getOperation() {
		// Null or empty keys pass null, so the operation names no document.
		boolean named = keys != null && keys.size() > 0;
		return new OperationClass(operationName, named ? keys : null);
	}
}
