package so.kernel.core.notary;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * Certificate helpers.
 */
public class CAUtil {

	private CAUtil() {
	}

	/** A new array of the same certificates as X.509 ones. */
	public static X509Certificate[] toX509CertArray(Certificate[] chain) {
		X509Certificate[] rval = new X509Certificate[chain.length];
		for (int i = 0; i < chain.length; i++)
			rval[i] = (X509Certificate) chain[i];
		return rval;
	}
}
