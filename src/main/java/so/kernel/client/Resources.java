package so.kernel.client;

import java.awt.ComponentOrientation;
import java.awt.Window;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import so.swing.LocaleUtil;

/**
 * The language of the desktop, kept in the DesktopProperties.
 */
public class Resources {

	static final String KEY = "Language";

	private Resources() {
	}

	/**
	 * Makes the locale the desktop's language: the default locale of texts and formats, and the
	 * orientation (right to left for such languages) of every open window; keeps the choice.
	 */
	public static void changeLanguageAndUpdateUI(Locale locale) {
		// JComponent's default locale is set too, so that components created afterwards take the
		// new language.
		Locale.setDefault(locale);
		JComponent.setDefaultLocale(locale);
		// This is right to left for languages written that way, such as Arabic or Hebrew.
		ComponentOrientation orientation = ComponentOrientation.getOrientation(locale);
		for (Window w : Window.getWindows()) {
			w.applyComponentOrientation(orientation);
			SwingUtilities.updateComponentTreeUI(w);
		}
		// The locale is kept as Locale.toString, for instance "en_US", and read back through
		// LocaleUtil.code2Locale.
		DesktopProperties.getInstance().putValue(KEY, locale.toString());
	}

	/** Applies the kept language, at the start. */
	static void applyStored() {
		String code = DesktopProperties.getInstance().getString(KEY, null);
		// An empty stored value counts as no choice.
		if (code != null && !code.isEmpty())
			changeLanguageAndUpdateUI(LocaleUtil.code2Locale(code));
	}
}
