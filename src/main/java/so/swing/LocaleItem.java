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
	private final boolean ownName;
	private final Locale displayLocale;

	/**
	 * @param ownName
	 *          shows the language's name in itself rather than in the display locale
	 */
	public LocaleItem(Locale locale, boolean ownName, Locale displayLocale) {
		this.locale = locale;
		this.ownName = ownName;
		this.displayLocale = displayLocale;
	}

	public Locale getLocale() {
		return locale;
	}

	@Override
	public String toString() {
		if (locale == null)
			return "Default (" + Locale.getDefault().getDisplayName(displayLocale) + ")";
		return locale.getDisplayName(ownName ? locale : displayLocale);
	}

	/** The default first, then by the shown name. */
	@Override
	public int compareTo(LocaleItem other) {
		if (locale == null || other.locale == null)
			return locale == null ? (other.locale == null ? 0 : -1) : 1;
		return toString().compareToIgnoreCase(other.toString());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LocaleItem && Objects.equals(locale, ((LocaleItem) o).locale);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(locale);
	}
}
