/*
 * Stand-in for the sign-in: signs in the user the system property so.user names, with no password
 * prompt.
 */
package so.server;

/**
 * The sign-in stand-in.
 */
public final class SignIn {

	/** The system property naming the user to sign in. */
	public static final String USER_PROPERTY = "so.user";
	/** The login signed in when the property is not set. */
	public static final String DEFAULT_USER = "admin";

	private SignIn() {
	}

	/** Signs in the user named by so.user (default "admin"); an unknown login is refused. */
	public static InProcessServer signIn(InProcessServer server) {
		server.setUser(System.getProperty(USER_PROPERTY, DEFAULT_USER));
		return server;
	}
}
