package so.kernel.core.events;

import so.kernel.core.Data;
import so.kernel.core.KernelEvent;

/**
 * A node's content was set.
 */
public class DataChangedEvent extends KernelEvent {

	private final Object value;

	public DataChangedEvent(Data source, int id) {
		super(source, id);
		// The content is taken when the event is built, so later changes to the node do not alter
		// it.
		this.value = source.getContent();
	}

	/** The content when the event was fired. */
	public Object getValue() {
		return value;
	}

	public Data getData() {
		return (Data) getSource();
	}
}
