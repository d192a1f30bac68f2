package so.swing;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button named by an icon key. The icon is "img/" + key + ".gif" next to this class; when it
 * is missing, the text is shown instead. The text is always the tooltip.
 */
public class KButton extends JButton {

	public KButton(String iconKey, String text) {
		// A null key skips the lookup; the path is resolved against KButton's package, not the
		// caller's.
		ImageIcon icon = iconKey == null ? null : IconResourcer.getIcon("img/" + iconKey + ".gif", KButton.class);
		if (icon != null) {
			setIcon(icon);
		} else {
			setText(text);
		}
		setToolTipText(text);
		// Every click calls actionPerformed(), which subclasses override.
		addActionListener(e -> actionPerformed());
	}

	/**
	 * Called each time the button is clicked; does nothing unless overridden.
	 */
	public void actionPerformed() {
	}
}
