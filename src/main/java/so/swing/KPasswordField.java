package so.swing;

import javax.swing.JPasswordField;

/**
 * The framework's password field.
 */
public class KPasswordField extends JPasswordField {

	/**
	 * Behaves as a plain JPasswordField; nothing is added or changed.
	 */
	public KPasswordField() {
		super();
	}
}
