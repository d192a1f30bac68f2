package so.kernel.client.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * One menu entry: creates the matching menu items and tool bar buttons and keeps their text and
 * enabled state in step. Every created item fires the entry's action command to its listeners.
 */
public class MenuItemsContainer {

	private String text;
	private final Icon icon;
	private final String actionCommand;
	private boolean enabled = true;
	private final List<ActionListener> listeners = new ArrayList<ActionListener>();
	private final List<MenuItemsContainer> subItems = new ArrayList<MenuItemsContainer>();
	private final List<AbstractButton> created = new ArrayList<AbstractButton>();
	/**
	 * One listener shared by every created item, so any item or button fires this entry's
	 * listeners.
	 */
	private final ActionListener forwarder = this::fire;

	public MenuItemsContainer(String text, Icon icon, String actionCommand) {
		this.text = text;
		this.icon = icon;
		this.actionCommand = actionCommand;
	}

	public void addActionListener(ActionListener l) {
		listeners.add(l);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		// A button made from an icon keeps showing only its icon, so only menu items and icon-less
		// buttons take the new text.
		for (AbstractButton b : created)
			if (b instanceof JMenuItem || b.getIcon() == null)
				b.setText(text);
	}

	public void addSubMenuItem(MenuItemsContainer item) {
		subItems.add(item);
	}

	/** A JMenu holding the sub-items' menus when there are sub-items, else a JMenuItem. */
	public JMenuItem createMenu() {
		JMenuItem item;
		if (subItems.isEmpty()) {
			item = new JMenuItem(text, icon);
			item.setActionCommand(actionCommand);
			// Only a leaf item forwards; a JMenu with sub-items fires nothing itself, and its
			// sub-items fire their own entries.
			item.addActionListener(forwarder);
		} else {
			JMenu menu = new JMenu(text);
			menu.setIcon(icon);
			for (MenuItemsContainer sub : subItems)
				menu.add(sub.createMenu());
			item = menu;
		}
		return remember(item);
	}

	/** A button showing the icon, or the text when there is no icon. */
	public AbstractButton createToolbarButton() {
		JButton button = icon == null ? new JButton(text) : new JButton(icon);
		button.setActionCommand(actionCommand);
		button.addActionListener(forwarder);
		button.setFocusable(false);
		return remember(button);
	}

	/** Enables or disables every item and button created from this entry, now and later. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		for (AbstractButton b : created)
			b.setEnabled(enabled);
	}

	private <T extends AbstractButton> T remember(T b) {
		// Applies the current state, so an item created after setEnabled(false) starts disabled.
		b.setEnabled(enabled);
		created.add(b);
		return b;
	}

	private void fire(ActionEvent e) {
		// Iterates over a copy, so a listener may add listeners while the event is fired.
		for (ActionListener l : new ArrayList<ActionListener>(listeners))
			l.actionPerformed(e);
	}
}
