package so.swing;

import java.util.Locale;
import java.util.Objects;

/**
 * A locale shown by its display name, in the display locale, or in its own language when
 * inOwnLanguage. Ordered by that name.
 */
public class LocaleItem implements Comparable<LocaleItem> {

	private final Locale locale;
	private final Locale displayLocale;

	public LocaleItem(Locale locale, boolean inOwnLanguage, Locale displayLocale) {
		this.locale = locale;
		this.displayLocale = inOwnLanguage ? locale : displayLocale;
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
	public int compareTo(LocaleItem o) {
		int c = toString().compareTo(o.toString());
		return c != 0 ? c : locale.toString().compareTo(o.locale.toString());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LocaleItem && Objects.equals(locale, ((LocaleItem) o).locale);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(locale);
	}

	@Override
	public String toString() {
		return locale.getDisplayName(displayLocale);
	}
}
