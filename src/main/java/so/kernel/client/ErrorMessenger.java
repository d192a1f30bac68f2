package so.kernel.client;

import so.kernel.core.exceptions.ServerRuleException;

/**
 * Shows the errors the server found in an operation.
 */
public interface ErrorMessenger {

	/**
	 * KVisualDocument.commit calls this when the server refuses the document.
	 */
	void showErrors(ServerRuleException sre);
}
