package so.provider.mailgroups.client;

import java.util.regex.Pattern;

import so.swing.treelist.EntryValidator;

/**
 * Accepts a user login, or an e-mail address of the form local@domain.
 */
public class EmailFormatValidator implements EntryValidator {

	private static final Pattern LOGIN = Pattern.compile("[\\p{L}\\p{N}._-]+");
	/**
	 * Exactly one @ with at least one non-space character on each side. A dot is not required, so
	 * "a@b" passes.
	 */
	private static final Pattern ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s]+");

	@Override
	public boolean isValid(String entry) {
		return entry != null && (LOGIN.matcher(entry).matches() || ADDRESS.matcher(entry).matches());
	}
}
