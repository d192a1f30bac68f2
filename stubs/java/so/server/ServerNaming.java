/*
 * Stand-in for the application server's naming service: the initial context (named in
 * jndi.properties) binds "security/SOSpi" to the security provider and finds every other name in
 * the directory of the server the client is connected to.
 */
package so.server;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import so.kernel.client.ClientBinder;
import so.util.crypto.SOSpi;

/**
 * The naming service's initial context factory; its contexts only look names up.
 */
public class ServerNaming implements InitialContextFactory {

	/** The name of the security provider. */
	public static final String SECURITY = "security/SOSpi";

	private static final SOSpi SPI = new SOSpi();

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(ServerNaming.class.getClassLoader(), new Class<?>[] { Context.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "lookup":
						return lookup(String.valueOf(args[0]));
					case "close":
						return null;
					case "toString":
						return "ServerNaming";
					// Only lookup is served; a JNDI context from a real provider also binds, lists
					// and renames names.
					default:
						throw new OperationNotSupportedException(method.getName());
					}
				});
	}

	private static Object lookup(String name) throws NameNotFoundException {
		Object found = SECURITY.equals(name) ? SPI : ClientBinder.getServer() == null ? null : ClientBinder.getServer().lookup(name);
		if (found == null)
			throw new NameNotFoundException(name);
		return found;
	}
}
