package so.swing;

import javax.swing.JTable;

/**
 * The framework's table.
 */
public class KTable extends JTable {

	/**
	 * Behaves as a plain JTable; nothing is added or changed.
	 */
	public KTable() {
		super();
	}
}
