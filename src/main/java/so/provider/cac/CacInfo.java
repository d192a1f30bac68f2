package so.provider.cac;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import so.kernel.client.ClientBinder;

/**
 * A stored customer account's directory entry, as the server has it now: attributes "id", "code",
 * "treeCodes" (the codes of the account and every account under it), "usrBUs" and "pusrBUs" (the
 * business unit ids of its users and power users).
 */
public class CacInfo {

	private final Attributes cac;

	private CacInfo(Attributes cac) {
		this.cac = cac;
	}

	/** The account of that id, or null. */
	public static CacInfo getInstance(Number cacId) {
		return cacId == null ? null : lookup("cac:/id=" + cacId.intValue());
	}

	/** The account of that code, or null. */
	public static CacInfo getInstance(String code) {
		return code == null ? null : lookup("cac:/code=" + code);
	}

	private static CacInfo lookup(String name) {
		Attributes attrs = ClientBinder.getServer().lookup(name);
		// An unknown account gives null, not an exception.
		return attrs == null ? null : new CacInfo(attrs);
	}

	public Attributes getCac() {
		return cac;
	}

	public Number getId() {
		return (Number) value("id");
	}

	/** The codes of the account and of the accounts under it. */
	public Set<String> getTreeCacsCode() {
		Object codes = value("treeCodes");
		// The attribute must hold a String[]. Order is kept and duplicates are dropped. Null when
		// the entry has no codes.
		return codes == null ? null : new LinkedHashSet<String>(Arrays.asList((String[]) codes));
	}

	private Object value(String id) {
		Attribute a = cac.get(id);
		try {
			return a == null ? null : a.get();
		} catch (NamingException e) {
			return null;
		}
	}
}
