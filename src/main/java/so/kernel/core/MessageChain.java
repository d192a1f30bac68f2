/*
 * Keeps the fields of a chain in attach order; attach skips a field already listed and returns the
 * same chain, so calls can be strung together.
 */
package so.kernel.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A chain of fields built by attach.
 */
class MessageChain implements MessageDestination {

	private final List<Data> fields = new ArrayList<Data>();

	MessageChain(DataField first) {
		fields.add(first);
	}

	@Override
	public MessageDestination attach(DataField other) {
		if (!fields.contains(other))
			fields.add(other);
		return this;
	}

	@Override
	public List<Data> getDestinations() {
		return fields;
	}
}
