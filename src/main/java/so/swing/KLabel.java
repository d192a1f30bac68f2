package so.swing;

import javax.swing.JLabel;

/**
 * The framework's label.
 */
public class KLabel extends JLabel {

	/**
	 * Behaves as a plain JLabel; nothing is added or changed.
	 */
	public KLabel() {
		super();
	}
}
