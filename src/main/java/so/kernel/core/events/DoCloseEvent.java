package so.kernel.core.events;

import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

/**
 * Fired on a document to close its window.
 */
public class DoCloseEvent extends KernelEvent {

	public DoCloseEvent(Document doc) {
		// The document is the source and DO_CLOSE the id.
		super(doc, KernelEventConstants.DO_CLOSE);
	}
}
