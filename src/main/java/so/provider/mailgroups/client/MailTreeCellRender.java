/*
 * Renders mail tree cells. The default renderer first draws the text and selection, then NodeInfo
 * values get one of the two icons fixed at construction: the folder icon for folders, the node
 * icon for the rest.
 */
package so.provider.mailgroups.client;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import so.swing.treelist.NodeInfo;

/**
 * Shows group (or list) nodes and folders with their own icons.
 */
public class MailTreeCellRender extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private final ImageIcon nodeIcon;
	private final ImageIcon folderIcon;

	public MailTreeCellRender(ImageIcon nodeIcon, ImageIcon folderIcon) {
		this.nodeIcon = nodeIcon;
		this.folderIcon = folderIcon;
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// A DefaultMutableTreeNode is unwrapped to its user object, and any other value is checked
		// as it is. So a NodeInfo used directly as a node also gets its icon, while anything else
		// keeps the default icon.
		Object node = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
		if (node instanceof NodeInfo)
			setIcon(((NodeInfo) node).isFolder() ? folderIcon : nodeIcon);
		return this;
	}
}
