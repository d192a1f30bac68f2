package so.kernel.client.cert;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * A distinguished name such as "CN=John, O=Example", read attribute by attribute.
 */
public class DName {

	private final LdapName name;

	public DName(String dn) {
		try {
			name = new LdapName(dn);
		} catch (InvalidNameException e) {
			throw new IllegalArgumentException("Not a distinguished name: " + dn, e);
		}
	}

	/** The value of the most specific attribute of that type, such as "CN", or null. */
	public String get(String attr) {
		// LdapName index 0 is the rightmost RDN, so counting down from the end returns the
		// leftmost, most specific match first.
		for (int i = name.size(); --i >= 0;) {
			Rdn rdn = name.getRdn(i);
			if (rdn.getType().equalsIgnoreCase(attr))
				return String.valueOf(rdn.getValue());
		}
		return null;
	}
}
