package so.kernel.client;

import java.util.HashMap;
import java.util.Map;

import so.kernel.core.format.TextPatternFormatter;
import so.swing.i18n.format.DateFormatProxy;

/**
 * The text formats of the client, by key.
 */
public class FormatDictionary {

	private static final FormatDictionary INSTANCE = new FormatDictionary();

	private final Map<String, String> patterns = new HashMap<String, String>();

	private FormatDictionary() {
		// The only key with a pattern of its own.
		patterns.put("so.admin.UserAccount", "W17");
	}

	public static FormatDictionary getInstance() {
		return INSTANCE;
	}

	/** The format of the key; any text of up to 80 characters when the key is unknown. */
	public TextPatternFormatter getTextFormat(String key) {
		String p = patterns.get(key);
		// Each call builds a new formatter.
		return new TextPatternFormatter(p == null ? "X80" : p);
	}

	/**
	 * The date format of a SimpleDateFormat pattern. No date format is kept by key: a key, being
	 * no pattern, throws IllegalArgumentException.
	 */
	public DateFormatProxy getDateFormat(String pattern) {
		// Reads the default locale at each call, so a language change applies to later formats.
		return new DateFormatProxy(pattern, DesktopMain.currentLocale());
	}
}
