package so.kernel.client;

import javax.swing.tree.DefaultMutableTreeNode;

import so.kernel.core.BinderShortcut;

/**
 * A library tree node showing a BinderShortcut by its description in the current language; only folders take children.
 */
public class VisualBinderShortcut extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	public VisualBinderShortcut(BinderShortcut shortcut) {
		// Only folders allow children. With a model that asks allowsChildren, shortcuts show as
		// leaves and folders as folders, even when empty.
		super(shortcut, shortcut.isFolder());
	}

	public BinderShortcut getBinderShortcut() {
		return (BinderShortcut) getUserObject();
	}

	@Override
	public String toString() {
		// The label is read in the current language each time the node is rendered.
		return getBinderShortcut().getDescription(DesktopMain.currentLocale());
	}
}
