package so.kernel.core;

import java.util.Collections;
import java.util.Enumeration;

import so.kernel.client.ClientBinder;

/**
 * What the server says of the signed-in user's shortcuts.
 */
public class ClientBinderInfo {

	/** The ids of the shortcuts to the binder; none for null. */
	public static Enumeration<Integer> getAllShortcutIds(String binderName) {
		if (binderName == null)
			return Collections.emptyEnumeration();
		return Collections.enumeration(ClientBinder.getServer().getAllShortcutIds(binderName));
	}

	public static boolean checkAccessRight(Integer shortcutId, int operationId) {
		// Asks the server on every call; nothing is cached here.
		return ClientBinder.getServer().checkAccessRight(shortcutId, operationId);
	}
}
