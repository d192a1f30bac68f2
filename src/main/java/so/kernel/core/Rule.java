package so.kernel.core;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A rule: apply(KernelEvent), by default apply(), runs when an event it is registered for is
 * fired. Errors it sets mark their destinations until a later run of the rule passes.
 */
public abstract class Rule implements RuleInterface {

	private final Set<Data> marked = new LinkedHashSet<Data>();
	private boolean hasWaitEvents;
	private volatile boolean waiting;

	@Override
	public void execute(KernelEvent event) {
		// Waiting restarts at every run when wait events exist. Errors are cleared before apply,
		// so the errors apply sets stand.
		waiting = hasWaitEvents;
		clearErrors();
		apply(event);
	}

	public void addWaitEvent(Data source, int eventId) {
		addWaitEvent(source, new KernelEvent(eventId));
	}

	/** The event on the source ends the wait this rule is in from each of its runs. */
	public void addWaitEvent(Data source, KernelEvent event) {
		hasWaitEvents = true;
		// Registers a separate lambda on the source, so removeRule with this rule does not remove
		// it.
		source.addRule(e -> waiting = false, event);
	}

	/** Did the rule run and none of its wait events fire since. */
	public boolean isWaiting() {
		return waiting;
	}

	protected void apply(KernelEvent event) {
		apply();
	}

	protected void apply() {
	}

	/** Marks every node of the destination with the message. */
	protected void setError(MessageDestination dest, String message) {
		for (Data d : dest.getDestinations()) {
			// Only the set of marked nodes is locked; setError and its listeners run outside the
			// lock.
			synchronized (marked) {
				marked.add(d);
			}
			d.setError(this, message);
		}
	}

	/** Marks the destination, and clears this rule's error from the clearFrom chain on its next run. */
	protected void setError(MessageDestination dest, String message, MessageDestination clearFrom) {
		// Clears first, then sets, so a node in both chains ends with the message.
		for (Data d : clearFrom.getDestinations()) {
			synchronized (marked) {
				marked.add(d);
			}
			d.clearError(this);
		}
		setError(dest, message);
	}

	/** Clears the errors this rule set. */
	protected void clearErrors() {
		Data[] nodes;
		synchronized (marked) {
			// The set is copied and emptied under the lock. Clearing happens outside it, so
			// clearError listeners run without holding it.
			nodes = marked.toArray(new Data[0]);
			marked.clear();
		}
		for (Data d : nodes)
			d.clearError(this);
	}
}
