package so.kernel.core.exceptions;

import java.util.List;

import so.kernel.core.events.ServerEvent;

/**
 * The server refused an operation; its errors say why.
 */
public class ServerRuleException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Null when the server gave no error items; the list is kept as passed, not copied.
	 */
	private final List<ServerEvent.ErrorItem> errors;

	public ServerRuleException(String message, List<ServerEvent.ErrorItem> errors) {
		super(message);
		this.errors = errors;
	}

	/** The errors, or null. */
	public List<ServerEvent.ErrorItem> getErrors() {
		return errors;
	}
}
