package so.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Diagnostic output of the client, through java.util.logging.
 */
public class DebugOutput {

	/**
	 * All client diagnostics go to the logger named "so".
	 */
	private static final Logger LOG = Logger.getLogger("so");

	public static void error(String message) {
		LOG.log(Level.SEVERE, message);
	}
}
