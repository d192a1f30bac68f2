package so.swing;

import java.util.Locale;
import java.util.Objects;

/**
 * A language in a list: its locale (null for the system's default) shown by its name in the
 * display locale, or in its own language.
 */
public class LocaleItem implements Comparable<LocaleItem>, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final Locale locale;
	private final Locale displayLocale;

	/**
	 * @param ownName
	 *          shows the language's name in itself rather than in the display locale
	 */
	public LocaleItem(Locale locale, boolean ownName, Locale displayLocale) {
		this.locale = locale;
		// ownName only counts with a locale: the default item is named in displayLocale. French
		// with ownName shows "français".
		this.displayLocale = ownName && locale != null ? locale : displayLocale;
	}

	public Locale getLocale() {
		return locale;
	}

	public String getDisplayLanguage() {
		return locale.getDisplayLanguage(displayLocale);
	}

	public String getDisplayCountry() {
		return locale.getDisplayCountry(displayLocale);
	}

	public String getDisplayVariant() {
		return locale.getDisplayVariant(displayLocale);
	}

	@Override
	public String toString() {
		if (locale == null)
			return "Default (" + Locale.getDefault().getDisplayName(displayLocale) + ")";
		return locale.getDisplayName(displayLocale);
	}

	/** The default first, then by the shown name, then by the code. */
	@Override
	public int compareTo(LocaleItem other) {
		// The default item sorts before all others; two default items compare as equal.
		if (locale == null || other.locale == null)
			return locale == null ? (other.locale == null ? 0 : -1) : 1;
		// Shown names are compared ignoring case; a tie falls back to the code, keeping the order
		// in step with equals.
		int c = toString().compareToIgnoreCase(other.toString());
		return c != 0 ? c : locale.toString().compareTo(other.locale.toString());
	}

	@Override
	public boolean equals(Object o) {
		// Equality is by locale alone; the display locale does not count.
		return o instanceof LocaleItem && Objects.equals(locale, ((LocaleItem) o).locale);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(locale);
	}
}
