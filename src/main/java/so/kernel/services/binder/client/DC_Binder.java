package so.kernel.services.binder.client;

import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.services.binder.D_Binder;

/**
 * Starts the loading of the binder's operations (event 2030) once the operation started, for
 * the page's R_LoadBindOp where the document came without its units.
 */
public class DC_Binder {

	void initRules(final D_Binder doc) {
		// Runs on each OPERATION_STARTED, so each start of the operation triggers a new load
		// through R_LoadBindOp.
		doc.addRule(e -> doc.fire(new KernelEvent(doc, 2030)), KernelEventConstants.OPERATION_STARTED);
	}
}
