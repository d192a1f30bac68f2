package so.kernel.core;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An event fired on a node of a document. Registered with addRule, it is a key: attach adds ids
 * it listens to.
 */
public class KernelEvent {

	private final int id;
	/**
	 * Always holds the event's own id. A fired event is matched by its id; a registration key
	 * matches every id attached to it.
	 */
	private final Set<Integer> ids = new LinkedHashSet<Integer>();
	private Object source;

	public KernelEvent(int id) {
		this(null, id);
	}

	public KernelEvent(Object source, int id) {
		this.source = source;
		this.id = id;
		ids.add(id);
	}

	public int getID() {
		return id;
	}

	public Object getSource() {
		return source;
	}

	/**
	 * Package-private: Data.fire sets it when the event has no source yet.
	 */
	void setSource(Object source) {
		this.source = source;
	}

	/** The field the event concerns, or null. */
	public DataField getDataField() {
		return source instanceof DataField ? (DataField) source : null;
	}

	/** Makes this registration key match one more id as well. */
	public KernelEvent attach(int otherId) {
		ids.add(otherId);
		return this;
	}

	public boolean matches(int eventId) {
		return ids.contains(eventId);
	}
}
