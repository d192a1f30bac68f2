/*
 * Part of the application server replacement: the users' passwords, kept only as salted hashes.
 */
package so.server;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.exceptions.ServerRuleException;

/**
 * The last passwords of each user login, as salted PBKDF2 hashes, newest first. A user document
 * committed with a new password (ATH/PSW) is refused when the confirmation (ATH/PSC) differs or
 * when the password equals one of the user's last N, N being the OPC of the password policy of
 * the user's customer account; once stored, the hash joins the history and the document keeps
 * no password.
 */
public class PasswordHistory {

	static final String USER_CLASS = "so.provider.usr.D_Usr";
	static final String CAC_CLASS = "so.provider.cac.D_Cac";
	/** The most the policy can ask to check (its spin box offers 0 to 9). */
	private static final int KEPT = 9;
	private static final int ITERATIONS = 10000;

	private final SecureRandom random = new SecureRandom();
	final Map<String, LinkedList<String>> hashes = new HashMap<String, LinkedList<String>>();

	/** Starts with the seeded users' passwords, by login. */
	PasswordHistory(Map<String, String> seeded) {
		seeded.forEach((login, password) -> {
			if (password != null && !password.isEmpty())
				remember(login, password);
		});
	}

	/** Is the password the user's current one. */
	boolean isCurrent(String login, String password) {
		List<String> old = hashes.get(login);
		return password != null && old != null && !old.isEmpty() && matches(password, old.get(0));
	}

	/** The server's check of a user document's new password. */
	void check(Document doc, InProcessServer server) throws ServerRuleException {
		String password = newPassword(doc);
		if (password == null)
			return;
		if (!password.equals(text(doc.ds("ATH").de("PSC"))))
			throw InProcessServer.error("The password and its confirmation differ.");
		int n = oldPasswordsChecked(doc, server);
		List<String> old = hashes.get(text(doc.ds("IDE").de("NAM")));
		if (old == null)
			return;
		for (int i = 0; i < n && i < old.size(); i++)
			if (matches(password, old.get(i)))
				throw InProcessServer.error(
						"The password was one of the last " + n + " passwords of the user: choose another one.");
	}

	/** Keeps the hash of the new password of a user document being stored, and drops the password. */
	void store(Document doc) {
		String password = newPassword(doc);
		if (password == null)
			return;
		remember(text(doc.ds("IDE").de("NAM")), password);
		doc.ds("ATH").de("PSW").tryToSetOriginalContent(null);
		doc.ds("ATH").de("PSC").tryToSetOriginalContent(null);
	}

	private void remember(String login, String password) {
		LinkedList<String> old = hashes.computeIfAbsent(login, k -> new LinkedList<String>());
		old.addFirst(hash(password));
		while (old.size() > KEPT)
			old.removeLast();
	}

	/** The new password of a user document, or null when it has none. */
	private static String newPassword(Document doc) {
		if (!USER_CLASS.equals(doc.getClass().getName()) || doc.ds("ATH") == null)
			return null;
		String p = text(doc.ds("ATH").de("PSW"));
		return p == null || p.isEmpty() ? null : p;
	}

	/** The OPC of the policy of the user's customer account; 0 when it has none. */
	private static int oldPasswordsChecked(Document user, InProcessServer server) {
		String code = text(user.ds("IDE").ds("CAC").de("COD"));
		for (Document cac : server.getStoredDocuments(CAC_CLASS)) {
			DataSet ide = cac.ds("IDE");
			if (code != null && ide != null && code.equals(text(ide.de("COD"))))
				return Math.min(KEPT, cac.ds("SEC").de("OPC").getInt(0));
		}
		return 0;
	}

	private static String text(DataField df) {
		return df == null ? null : df.getContentString();
	}

	private String hash(String password) {
		byte[] salt = new byte[16];
		random.nextBytes(salt);
		Base64.Encoder b64 = Base64.getEncoder();
		return b64.encodeToString(salt) + ":" + b64.encodeToString(pbkdf2(password, salt));
	}

	private static boolean matches(String password, String saltAndHash) {
		String[] parts = saltAndHash.split(":");
		Base64.Decoder b64 = Base64.getDecoder();
		return MessageDigest.isEqual(b64.decode(parts[1]), pbkdf2(password, b64.decode(parts[0])));
	}

	private static byte[] pbkdf2(String password, byte[] salt) {
		try {
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
