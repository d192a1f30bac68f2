package so.i18n;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized texts. A text without a bundle entry is its own key.
 */
public class IntlObj {

	public static String createMessage(String bundle, String key) {
		if (key == null)
			return null;
		// A missing bundle and a missing key both throw MissingResourceException, so either one
		// gives back the key.
		try {
			return ResourceBundle.getBundle(bundle, Locale.getDefault()).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
