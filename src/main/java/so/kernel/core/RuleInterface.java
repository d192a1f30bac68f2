package so.kernel.core;

/**
 * Something run when an event it is registered for is fired.
 */
public interface RuleInterface {

	/**
	 * Called with the fired event. Its source is the node the event was first fired on.
	 */
	void execute(KernelEvent event);
}
