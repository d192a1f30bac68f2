package so.swing;

import javax.swing.JTextField;

/**
 * The framework's single-line text field.
 */
public class KTextField extends JTextField {

	/**
	 * Behaves as a plain JTextField; nothing is added or changed.
	 */
	public KTextField() {
		super();
	}
}
