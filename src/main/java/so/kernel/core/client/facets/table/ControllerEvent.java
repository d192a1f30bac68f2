package so.kernel.core.client.facets.table;

import java.util.EventObject;

/**
 * A table controller's content changed; the source is the controller.
 */
public class ControllerEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries no detail; listeners read the controller's content again.
	 */
	public ControllerEvent(Object source) {
		super(source);
	}
}
