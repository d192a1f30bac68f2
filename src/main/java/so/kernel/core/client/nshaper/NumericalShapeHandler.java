package so.kernel.core.client.nshaper;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.font.NumericShaper;
import java.awt.font.TextAttribute;

import javax.swing.text.JTextComponent;

import so.kernel.client.DesktopProperties;
import so.util.nshaper.NumericalManager;

/**
 * Applies the profile's numerical type: the text components of the open windows show their
 * digits shaped to it.
 */
public class NumericalShapeHandler {

	static final String KEY = "NumericalType";

	private NumericalShapeHandler() {
	}

	/** The kept numerical type, or null. */
	public static String getProfileNumericalType() {
		// The kept value is returned as text.
		Object v = DesktopProperties.getInstance().getValue(KEY);
		return v == null ? null : v.toString();
	}

	/** Keeps the type (null: digits as they are) and shapes the open windows' digits to it. */
	public static void changeProfileNumericalTypeAndUpdateUI(String numericalType) {
		DesktopProperties.getInstance().putValue(KEY, numericalType);
		NumericShaper shaper = NumericalManager.getShaper(numericalType);
		// Only windows open now are shaped here.
		for (Window w : Window.getWindows())
			apply(w, shaper);
	}

	private static void apply(Component c, NumericShaper shaper) {
		if (c instanceof JTextComponent) {
			javax.swing.text.Document d = ((JTextComponent) c).getDocument();
			// A shaper sets "i18n" to true; without one the document's flag is kept as it was.
			d.putProperty("i18n", shaper != null ? Boolean.TRUE : d.getProperty("i18n"));
			// On an AbstractDocument a null shaper removes the property, so digits show as they
			// are.
			d.putProperty(TextAttribute.NUMERIC_SHAPING, shaper);
			c.repaint();
		}
		// Every descendant is visited, so text components nested in panels are shaped too.
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				apply(child, shaper);
	}
}
