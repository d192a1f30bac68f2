/*
 * A modal dialog showing one summary line per row, where the selected index maps straight back
 * into the same rows list. The display texts and rows must therefore stay in the same order. The
 * static choose blocks in setVisible until the dialog is hidden or disposed. OK or a double click
 * with a selection sets the result; Cancel or closing leaves it null.
 */
package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import so.i18n.IntlObj;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;

/**
 * The modal finder: lists the rows of a search, returns the one the user picks.
 */
public class FinderDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final transient List<DataSet> rows;
	private final JList<String> list;
	private transient DataSet chosen;

	private FinderDialog(Component parent, List<DataSet> rows) {
		// The owner is the parent itself when it is a Window or null, otherwise the window that
		// contains the parent.
		super(parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent), IntlObj.createMessage("Kernel", "Find"), ModalityType.APPLICATION_MODAL);
		this.rows = rows;
		List<String> texts = new ArrayList<String>();
		for (DataSet row : rows)
			texts.add(describe(row));
		list = new JList<String>(texts.toArray(new String[0]));
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					choose();
			}
		});
		JButton ok = new JButton(IntlObj.createMessage("Kernel", "OK")), cancel = new JButton(IntlObj.createMessage("Kernel", "Cancel"));
		ok.addActionListener(e -> choose());
		cancel.addActionListener(e -> dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(420, 320);
		setLocationRelativeTo(parent);
	}

	/**
	 * Does nothing without a selection, so OK with nothing selected leaves the dialog open.
	 */
	private void choose() {
		int i = list.getSelectedIndex();
		if (i >= 0) {
			chosen = rows.get(i);
			dispose();
		}
	}

	/** Shows the rows and waits for the user's pick; null when cancelled. Call on the EDT. */
	public static DataSet choose(Component parent, List<DataSet> rows) {
		FinderDialog d = new FinderDialog(parent, rows);
		d.setVisible(true);
		// Still null when the dialog closed without a pick.
		return d.chosen;
	}

	/** The row's id and its first few texts. */
	static String describe(DataSet row) {
		StringBuilder sb = new StringBuilder();
		collect(row, sb);
		return sb.toString();
	}

	/**
	 * Walks nested DataSets depth first and adds field contents that are non-null, non-binary and
	 * non-empty, separated by two spaces. The length is checked only before each child, so the
	 * text can pass 80 by one field: at 78 characters, a 10-character value gives 90, and the walk
	 * then stops.
	 */
	private static void collect(DataSet ds, StringBuilder sb) {
		for (Data d : ds.getChildren()) {
			if (sb.length() > 80)
				return;
			if (d instanceof DataSet)
				collect((DataSet) d, sb);
			else if (d instanceof DataField && d.getContent() != null && !(d.getContent() instanceof byte[])
					&& !d.getContent().toString().isEmpty())
				sb.append(sb.length() == 0 ? "" : "  ").append(d.getContent());
		}
	}
}
