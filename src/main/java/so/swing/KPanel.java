package so.swing;

import javax.swing.JPanel;

/**
 * The framework's panel. It adds no methods of its own, so inner classes of a page that extend it
 * still reach the page's methods unqualified.
 */
public class KPanel extends JPanel {

	/**
	 * Adding members here would shadow a page's own methods for inner classes that extend this
	 * panel.
	 */
	public KPanel() {
		super();
	}
}
