package so.provider.usr.client.rules;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import so.i18n.IntlObj;
import so.kernel.client.ClientBinder;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.KernelEvent;
import so.kernel.core.Rule;

/**
 * Checks a user's new password against the password policy of the user's customer account (its
 * SEC values): length bounds, the required character classes and, when asked, no dictionary word.
 * The error goes on the password field. An empty password, or an account without a stored
 * policy, passes.
 */
public class R_UserPassCheck extends Rule {

	/** The document class of the customer accounts. */
	static final String CAC_CLASS = "so.provider.cac.D_Cac";

	/** Words of the dictionary check, lower case, of four letters or more. */
	private static final List<String> WORDS = loadWords();

	@Override
	protected void apply(KernelEvent e) {
		DataField psw = e.getDataField();
		// A missing field or an empty or null password never reaches the policy lookup, so it
		// never gets an error.
		if (psw == null || psw.getContentString() == null || psw.getContentString().isEmpty())
			return;
		DataSet sec = policy(psw.getDocument());
		if (sec == null)
			return;
		String message = check(psw.getContentString(), sec);
		if (message != null)
			setError(psw, message);
	}

	/** The SEC values of the user's customer account (IDE/CAC/COD), or null. */
	private static DataSet policy(Document user) {
		DataSet ide = user == null ? null : user.ds("IDE");
		DataSet cac = ide == null ? null : ide.ds("CAC");
		String code = cac == null || cac.de("COD") == null ? null : cac.de("COD").getContentString();
		if (code == null)
			return null;
		// Takes the first customer account the server returns whose IDE/COD equals the user's
		// code; with no match there is no policy and the password passes.
		for (DataSet row : ClientBinder.getServer().find(CAC_CLASS)) {
			DataSet rowIde = row.ds("IDE");
			if (rowIde != null && rowIde.de("COD") != null && code.equals(rowIde.de("COD").getContentString()))
				return row.ds("SEC");
		}
		return null;
	}

	/** The first rule of the policy the password breaks, or null. */
	static String check(String password, DataSet sec) {
		// An empty PMIN or PMAX reads as 0: a minimum of 0 accepts any length, and a maximum of 0
		// sets no upper bound.
		int min = sec.de("PMIN").getInt(0);
		int max = sec.de("PMAX").getInt(0);
		// Rules are tried in this order and only the first broken one is reported: with PMIN 8 and
		// CDT set, "abc" gets the length message, not the digit one.
		if (password.length() < min)
			return lng("The password must have at least {0} characters.", min);
		if (max > 0 && password.length() > max)
			return lng("The password must have at most {0} characters.", max);
		if (sec.de("CDT").getBoolean() && password.chars().noneMatch(Character::isDigit))
			return lng("The password must contain a digit.");
		if (sec.de("CLC").getBoolean() && password.chars().noneMatch(Character::isLowerCase))
			return lng("The password must contain a lower case letter.");
		if (sec.de("CUC").getBoolean() && password.chars().noneMatch(Character::isUpperCase))
			return lng("The password must contain an upper case letter.");
		// A symbol is any char that is neither a letter nor a digit, so a space counts: "abc1"
		// breaks CSY, "abc 1" does not.
		if (sec.de("CSY").getBoolean() && password.chars().allMatch(Character::isLetterOrDigit))
			return lng("The password must contain a symbol.");
		if (sec.de("DWH").getBoolean()) {
			// Lower-cased with Locale.ROOT like WORDS, so the match does not hang on the default
			// locale; a word found anywhere inside the password fails it.
			String lower = password.toLowerCase(Locale.ROOT);
			for (String word : WORDS)
				if (lower.contains(word))
					return lng("The password must not contain the dictionary word \"{0}\".", word);
		}
		return null;
	}

	/**
	 * Runs once, when the class is initialized; an IOException then becomes an
	 * UncheckedIOException and the class fails to initialize.
	 */
	private static List<String> loadWords() {
		List<String> rval = new ArrayList<String>();
		try (InputStream in = R_UserPassCheck.class.getResourceAsStream("words.txt");
				BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = r.readLine()) != null)
				if (line.trim().length() >= 4)
					rval.add(line.trim().toLowerCase(Locale.ROOT));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return Collections.unmodifiableList(rval);
	}

	private static String lng(String key, Object... args) {
		// The key is looked up in the Usr messages, then MessageFormat fills {0}; a single quote
		// in a translated text must be doubled to show.
		return MessageFormat.format(IntlObj.createMessage("Usr", key), args);
	}
}
