/*
 * Lists the registered actions in a table with their key strokes, and records the keys pressed on
 * a row as pending changes. Rows show the pending stroke when there is one, and otherwise the
 * stroke KeyShortcuts holds. saveChanges hands every pending change to KeyShortcuts.setKeyStroke,
 * which stores it and rebinds it, and then empties the pending map.
 */
package so.kernel.client.shortcuts;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import so.i18n.IntlObj;
import so.swing.KOptionPane;

/**
 * The desktop's actions with their key strokes. A key pressed on a selected row becomes its
 * key stroke (Delete clears it); the changes are pending until saveChanges.
 */
public class KeyShortcutsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The names are read once at construction. Actions registered later do not appear, and each
	 * row index points into this list.
	 */
	private final List<String> names = KeyShortcuts.getNames();
	/**
	 * A null value means the stroke was cleared, which is different from having no entry. The
	 * insertion order is the order in which saveChanges applies the changes.
	 */
	private final Map<String, KeyStroke> pending = new LinkedHashMap<String, KeyStroke>();
	private final JTable table;

	public KeyShortcutsPanel(java.awt.Component owner) {
		super(new BorderLayout());
		setOpaque(false);
		table = new JTable(new Model());
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Turning off focus traversal keys lets Tab reach the key listener as a stroke instead of
		// moving the focus.
		table.setFocusTraversalKeysEnabled(false);
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				int row = table.getSelectedRow();
				int code = e.getKeyCode();
				// Pressing a modifier alone is ignored, so Ctrl+L is caught when L is pressed. Up
				// and Down still move the selection.
				if (row < 0 || code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT
						|| code == KeyEvent.VK_META || code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN)
					return;
				// Consuming the event stops the table's own key bindings from acting on the same
				// key.
				table.setValueAt(code == KeyEvent.VK_DELETE ? null : KeyStroke.getKeyStrokeForEvent(e), row, 1);
				e.consume();
			}
		});
		add(new JLabel(lng("Select an action and press its new key")), BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public JTable getTable() {
		return table;
	}

	/** Has every change been saved. */
	public boolean isSaved() {
		return pending.isEmpty();
	}

	/**
	 * Gives the actions their changed key strokes, after a confirmation when showConfirm.
	 * Returns whether they were saved.
	 */
	public boolean saveChanges(boolean showConfirm) {
		// If the user declines, the pending changes are kept for a later save.
		if (showConfirm && KOptionPane.showConfirmDialog(this, lng("Save the changed key strokes?"), lng("Keyboard shortcuts"),
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
			return false;
		// If two actions were given the same stroke, the one applied later holds it in the
		// desktop's input map.
		for (Map.Entry<String, KeyStroke> e : pending.entrySet())
			KeyShortcuts.setKeyStroke(e.getKey(), e.getValue());
		pending.clear();
		return true;
	}

	private KeyStroke strokeOf(String name) {
		// containsKey is used so that a pending null shows as empty instead of falling back to the
		// stored stroke.
		return pending.containsKey(name) ? pending.get(name) : KeyShortcuts.getKeyStroke(name);
	}

	/** A key stroke as it reads, such as "Ctrl+L". */
	static String text(KeyStroke ks) {
		if (ks == null)
			return "";
		String mods = KeyEvent.getModifiersExText(ks.getModifiers());
		return (mods.isEmpty() ? "" : mods + "+") + KeyEvent.getKeyText(ks.getKeyCode());
	}

	private static String lng(String key) {
		return IntlObj.createMessage("Desktop", key);
	}

	/**
	 * Cells are not editable by typing; changes come only from the key listener and setValueAt.
	 */
	private class Model extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			return names.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? lng("Action") : lng("Key stroke");
		}

		@Override
		public Object getValueAt(int row, int column) {
			String name = names.get(row);
			return column == 0 ? lng(name) : text(strokeOf(name));
		}

		/** Takes a KeyStroke, or its text in KeyStroke.getKeyStroke form; null clears it. */
		@Override
		public void setValueAt(Object value, int row, int column) {
			KeyStroke ks = value instanceof KeyStroke ? (KeyStroke) value
					: value == null ? null : KeyStroke.getKeyStroke(value.toString());
			// Text that does not parse, such as "ctrl", is ignored instead of clearing the stroke.
			if (value != null && ks == null)
				return;
			pending.put(names.get(row), ks);
			fireTableRowsUpdated(row, row);
		}
	}
}
