package so.kernel.client;

import java.lang.reflect.Method;

import so.kernel.core.Document;

/**
 * The base of the client-side DC_ documents: their initRules(D_X) overloads are found and called
 * by reflection on the document's class.
 */
public class ClientDocument {

	/** Calls the DC_ class's initRules for the document, where the DC_ class exists. */
	public static void install(Document doc) {
		String name = doc.getClass().getName();
		int dot = name.lastIndexOf('.');
		// Drops the dot and the two characters after it, so so.admin.D_User gives
		// so.admin.client.DC_User. A class in no package has no dot, and substring then throws.
		String dc = name.substring(0, dot) + ".client.DC_" + name.substring(dot + 3);
		try {
			Class<?> c = Class.forName(dc);
			// Walks up from the document's own class, so the most specific initRules overload wins
			// and only that one is called.
			for (Class<?> k = doc.getClass(); k != null; k = k.getSuperclass()) {
				try {
					Method m = c.getDeclaredMethod("initRules", k);
					m.setAccessible(true);
					m.invoke(c.getDeclaredConstructor().newInstance(), doc);
					return;
				} catch (NoSuchMethodException e) {
					// try the superclass
				}
			}
		} catch (ClassNotFoundException e) {
			// no client document for this class
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
