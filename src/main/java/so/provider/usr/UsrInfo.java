package so.provider.usr;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import so.kernel.client.ClientBinder;

/**
 * The signed-in user's directory entry, as the server has it now: the user's customer account,
 * its parent, and the codes of the account's tree.
 */
public class UsrInfo {

	/**
	 * May be null. Every getter then returns null, or an empty set.
	 */
	private final Attributes usr;

	private UsrInfo(Attributes usr) {
		this.usr = usr;
	}

	public static UsrInfo getInstance() {
		// Looked up again on each call, so the result reflects the server's entry at that moment.
		Attributes attrs = ClientBinder.getServer().lookup("usr:/login=" + ClientBinder.getServer().getUser());
		return new UsrInfo(attrs);
	}

	/** The user's account id, or null. */
	public Number getCacId() {
		return (Number) value("cacId");
	}

	/** The id of the user's account's parent, or null at root level. */
	public Number getCacParentId() {
		return (Number) value("cacParentId");
	}

	/** The code of the user's account's parent, or null. */
	public String getCacParentCode() {
		return (String) value("cacParentCode");
	}

	/** The codes of the user's account and of the accounts under it; empty when none. */
	public Set<String> getTreeCacsCode() {
		Object codes = value("treeCodes");
		// A copy in the server's order with duplicates dropped; changing it does not change the
		// entry.
		return codes == null ? Collections.<String>emptySet() : new LinkedHashSet<String>(Arrays.asList((String[]) codes));
	}

	private Object value(String id) {
		Attribute a = usr == null ? null : usr.get(id);
		try {
			return a == null ? null : a.get();
		} catch (NamingException e) {
			// A value that cannot be read counts as absent.
			return null;
		}
	}
}
