package so.swing;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Lists of languages as LocaleItems, and locale codes.
 */
public class LocaleUtil {

	/** The languages the program is offered in. */
	static final Locale[] SUPPORTED = { Locale.ENGLISH, Locale.FRENCH, Locale.GERMAN, Locale.ITALIAN,
			new Locale("ar") };

	private LocaleUtil() {
	}

	/** The locales the Java runtime offers (with a language, and no script or extension), sorted by their code. */
	public static Locale[] getAvailableLocales() {
		List<Locale> rval = new ArrayList<Locale>();
		for (Locale l : Locale.getAvailableLocales())
			if (!l.getLanguage().isEmpty() && l.getScript().isEmpty() && !l.hasExtensions())
				rval.add(l);
		// Sorted by code: "de" before "de_AT" before "en".
		rval.sort(Comparator.comparing(Locale::toString));
		return rval.toArray(new Locale[0]);
	}

	/** Items of getAvailableLocales(), in the same order, named in the default locale. */
	public static LocaleItem[] getAvailableLocaleItems() {
		return items(getAvailableLocales());
	}

	/** The supported languages, sorted, named in the current language. */
	public static DefaultComboBoxModel<LocaleItem> createSupportedModel() {
		// Sorted after naming, so the order follows the names in the current default locale.
		return createModel(items(SUPPORTED));
	}

	/** The available locales' items, ordered by name. */
	public static DefaultComboBoxModel<LocaleItem> createAvailableModel() {
		return createModel(getAvailableLocaleItems());
	}

	private static LocaleItem[] items(Locale[] locales) {
		LocaleItem[] rval = new LocaleItem[locales.length];
		for (int i = 0; i < locales.length; i++)
			rval[i] = new LocaleItem(locales[i], false, Locale.getDefault());
		return rval;
	}

	private static DefaultComboBoxModel<LocaleItem> createModel(LocaleItem[] items) {
		// Sorts the passed array in place.
		Arrays.sort(items);
		return new DefaultComboBoxModel<LocaleItem>(items);
	}

	/** Shows an item by its name, with its name in its own language as the tooltip. */
	public static ListCellRenderer<Object> createCellRenderer() {
		return new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
					boolean focus) {
				super.getListCellRendererComponent(list, value, index, selected, focus);
				Locale l = value instanceof LocaleItem ? ((LocaleItem) value).getLocale() : null;
				// The tooltip is the language named in itself, "Deutsch" for German; the default
				// item has none.
				setToolTipText(l == null ? null : l.getDisplayName(l));
				return this;
			}
		};
	}

	/** The locale of a code in Locale.toString() form, such as "fr" or "fr_CA". */
	public static Locale code2Locale(String code) {
		// A limit of 3 keeps underscores inside the variant: "de_DE_x_y" gives the variant "x_y";
		// "fr" gives an empty country and variant.
		String[] parts = code.split("_", 3);
		return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
	}
}
