package so.swing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;

/**
 * The locales the Java runtime offers (with a language, and no script or extension), and models
 * of them.
 */
public class LocaleUtil {

	/** Sorted by their code. */
	public static Locale[] getAvailableLocales() {
		List<Locale> rval = new ArrayList<Locale>();
		for (Locale l : Locale.getAvailableLocales())
			if (!l.getLanguage().isEmpty() && l.getScript().isEmpty() && !l.hasExtensions())
				rval.add(l);
		rval.sort(Comparator.comparing(Locale::toString));
		return rval.toArray(new Locale[0]);
	}

	/** Items of getAvailableLocales(), in the same order, named in the default locale. */
	public static LocaleItem[] getAvailableLocaleItems() {
		Locale[] locales = getAvailableLocales();
		LocaleItem[] rval = new LocaleItem[locales.length];
		for (int i = 0; i < locales.length; i++)
			rval[i] = new LocaleItem(locales[i], false, Locale.getDefault());
		return rval;
	}

	/** The available locales' items, ordered by name. */
	public static DefaultComboBoxModel<LocaleItem> createAvailableModel() {
		LocaleItem[] items = getAvailableLocaleItems();
		Arrays.sort(items);
		return new DefaultComboBoxModel<LocaleItem>(items);
	}
}
