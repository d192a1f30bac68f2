package so.swing;

import javax.swing.JPopupMenu;

/**
 * The framework's popup menu.
 */
public class KPopupMenu extends JPopupMenu {

	/**
	 * Behaves as a plain JPopupMenu; nothing is added or changed.
	 */
	public KPopupMenu() {
		super();
	}
}
