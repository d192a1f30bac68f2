package so.kernel.core.notary;

import java.io.Serializable;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The older stored form of a user's certificates: single certificates without chains or states.
 */
public class Certificates implements Serializable {

	/**
	 * Fixed so the stored forms stay readable; changing it or the fields breaks their
	 * deserialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A private copy of the given certificates; later changes to the caller's array are not seen.
	 */
	private final List<Certificate> certificates;

	public Certificates(Certificate... certificates) {
		this.certificates = new ArrayList<Certificate>(Arrays.asList(certificates));
	}

	public int size() {
		return certificates.size();
	}

	public Certificate get(int index) {
		return certificates.get(index);
	}
}
