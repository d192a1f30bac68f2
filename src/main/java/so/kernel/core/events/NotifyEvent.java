package so.kernel.core.events;

import so.kernel.core.Data;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;

/**
 * A notice from the server; the source names its kind ("insBS", "delBS", ...).
 */
public class NotifyEvent extends KernelEvent {

	private final Data data;

	public NotifyEvent(String kind, Data data) {
		// The kind string is the event's source, so getSource returns the kind.
		super(kind, KernelEventConstants.NOTIFY);
		this.data = data;
	}

	public Data getData() {
		return data;
	}
}
