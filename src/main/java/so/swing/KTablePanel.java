package so.swing;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * A panel holding a table in a scroll pane, so that {@code table.getParent().getParent()} is the
 * scroll pane.
 */
public class KTablePanel extends JPanel {

	private final JTable table;
	private final JScrollPane scrollPane;
	/** The header while it is hidden. */
	private JTableHeader hiddenHeader;

	public KTablePanel(JTable table) {
		super(new BorderLayout());
		this.table = table;
		scrollPane = new JScrollPane(table);
		add(scrollPane, BorderLayout.CENTER);
	}

	public JTable getTable() {
		return table;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	public void setShowTableHeader(boolean show) {
		// The very header object is kept while hidden, so showing it again restores it as it was.
		if (show && hiddenHeader != null) {
			table.setTableHeader(hiddenHeader);
			// setTableHeader does not touch the scroll pane, so its column header is set here too.
			scrollPane.setColumnHeaderView(hiddenHeader);
			hiddenHeader = null;
		} else if (!show && table.getTableHeader() != null) {
			hiddenHeader = table.getTableHeader();
			table.setTableHeader(null);
			scrollPane.setColumnHeader(null);
		}
		revalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		table.setEnabled(enabled);
	}

	/** The table covers the panel, so it gets the tooltip too. */
	@Override
	public void setToolTipText(String text) {
		super.setToolTipText(text);
		// The null check covers calls made before the constructor assigns table.
		if (table != null) {
			table.setToolTipText(text);
		}
	}
}
