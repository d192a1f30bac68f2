package so.swing;

import javax.swing.JComboBox;

/**
 * The framework's combo box.
 */
public class KComboBox<E> extends JComboBox<E> {

	/**
	 * Behaves as a plain JComboBox; nothing is added or changed.
	 */
	public KComboBox() {
		super();
	}
}
