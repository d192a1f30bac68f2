package so.i18n;

import java.text.MessageFormat;

/**
 * Localized texts with arguments filled by MessageFormat.
 */
public class IntlFormat {

	/** args may be an Object[], used as the argument array, or a single argument. */
	public static String createMessage(String bundle, String key, Object args) {
		// An Object[] is spread as the argument list; any other value, null included, becomes the
		// only argument.
		Object[] values = args instanceof Object[] ? (Object[]) args : new Object[] { args };
		return MessageFormat.format(IntlObj.createMessage(bundle, key), values);
	}
}
