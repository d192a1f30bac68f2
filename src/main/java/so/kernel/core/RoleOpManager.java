package so.kernel.core;

import so.kernel.client.ClientBinder;

/**
 * Answers whether the signed-in user's role gives a flag for an operation of a binder.
 */
public class RoleOpManager {

	private static final RoleOpManager INSTANCE = new RoleOpManager();

	public static RoleOpManager getInstance() {
		return INSTANCE;
	}

	public boolean accessedRole(Object binderName, AbstractOperation op, int flag) {
		// No operation means no flag. The binder name goes as text, so a null name becomes "null".
		return op != null && ClientBinder.getServer().accessedRole(String.valueOf(binderName), op.getName(), flag);
	}
}
