package so.kernel.core.events;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

/**
 * Fired on a document after the server accepted its operation.
 */
public class OperationDoneEvent extends KernelEvent {

	public OperationDoneEvent(Document doc) {
		super(doc, KernelEventConstants.OPERATION_DONE);
	}

	public Document getDocument() {
		// The cast holds: the constructor only takes a Document as the source.
		return (Document) getSource();
	}
}
