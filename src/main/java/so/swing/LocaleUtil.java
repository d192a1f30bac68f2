package so.swing;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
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

	/** The supported languages, sorted, named in the current language. */
	public static DefaultComboBoxModel<LocaleItem> createSupportedModel() {
		return createModel(SUPPORTED);
	}

	/** Every language the Java runtime knows, sorted. */
	public static DefaultComboBoxModel<LocaleItem> createAvailableModel() {
		return createModel(Locale.getAvailableLocales());
	}

	private static DefaultComboBoxModel<LocaleItem> createModel(Locale[] locales) {
		List<LocaleItem> items = new ArrayList<LocaleItem>();
		for (Locale l : locales) {
			LocaleItem item = new LocaleItem(l, false, Locale.getDefault());
			if (!l.toString().isEmpty() && !items.contains(item))
				items.add(item);
		}
		Collections.sort(items);
		return new DefaultComboBoxModel<LocaleItem>(items.toArray(new LocaleItem[0]));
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
				setToolTipText(l == null ? null : l.getDisplayName(l));
				return this;
			}
		};
	}

	/** The locale of a code in Locale.toString() form, such as "fr" or "fr_CA". */
	public static Locale code2Locale(String code) {
		String[] parts = code.split("_", 3);
		return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
	}
}
