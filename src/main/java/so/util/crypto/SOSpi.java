package so.util.crypto;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * The security service provider, found in the naming context as "security/SOSpi": encrypts with
 * the JDK's ciphers, under one secret key per algorithm that it makes on first use and keeps.
 */
public class SOSpi {

	/**
	 * Keys live only in this instance's map and are never returned.
	 */
	private final Map<String, SecretKey> keys = new HashMap<String, SecretKey>();

	/** The data encrypted with the algorithm ("DES": DES/ECB/PKCS5Padding). */
	public synchronized byte[] encrypt(byte[] data, String algorithm) throws GeneralSecurityException {
		SecretKey key = keys.get(algorithm);
		if (key == null) {
			// The algorithm must name both a key generator and a cipher; the first call for it
			// makes and keeps the key.
			key = KeyGenerator.getInstance(algorithm).generateKey();
			keys.put(algorithm, key);
		}
		// A new Cipher on every call; synchronized because the key map is shared.
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
