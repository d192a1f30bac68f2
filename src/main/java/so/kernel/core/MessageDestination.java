package so.kernel.core;

import java.util.List;

/**
 * Where a rule's message goes: a field, or a chain of fields made with attach.
 */
public interface MessageDestination {

	/** A destination reaching this one's fields and the other field. */
	MessageDestination attach(DataField other);

	/** Every node this destination reaches. */
	List<Data> getDestinations();
}
