/*
 * Shows a two-pane editor: a JTree of NodeInfo folders and named nodes on the left, and on the
 * right the entries of the selected named node, with a field for adding more. Each tree node holds
 * a NodeInfo as its user object. Every change is made twice, once to the NodeInfo lists (roots, a
 * folder's children, a node's entries) and once to the Swing models, so the two stay in step. Each
 * tree selection change reloads the entry list from the selected named node. Callers load roots
 * with setTreeNodes and read them back with getAllNodes, calling stopEditing first so a pending
 * rename is committed.
 */
package so.swing.treelist;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree of {@link NodeInfo} folders and named nodes (left) with the entries of the selected named node (right).
 * The NodeInfo objects are the tree nodes' user objects, so every edit lands in them directly.
 */
public class TreeList extends JPanel {
	private static final long serialVersionUID = 1L;
	/** The width, in columns, of the in-place name editor. */
	private static final int NAME_COLUMNS = 20;

	/**
	 * Invisible root; its children mirror roots, in the same order.
	 */
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final DefaultTreeModel model;
	private final JTree tree;
	private final DefaultListModel<String> entryModel = new DefaultListModel<>();
	private final JList<String> entryList = new JList<>(entryModel);
	private final JTextField entryField = new JTextField(15);
	private final JButton newFolderButton = new JButton("New folder");
	private final JButton newNodeButton = new JButton("New node");
	private final JButton renameButton = new JButton("Rename");
	private final JButton removeNodeButton = new JButton("Remove");
	private final JButton addButton = new JButton("Add");
	private final JButton removeEntryButton = new JButton("Remove");
	private final EntryValidator validator;
	/**
	 * A copy of the list given to setTreeNodes, so adding or removing a top-level node changes
	 * this list and not the caller's.
	 */
	private List<NodeInfo> roots = new ArrayList<>();

	/** @param unused always null; kept for the callers' signature */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public TreeList(Object unused, String treeTitle, String entryLabel, ListCellRenderer listRenderer,
			EntryValidator validator, TreeCellRenderer treeRenderer) {
		// One row of two equal columns with a 10 px gap: the tree on the left, the entries on the
		// right.
		super(new GridLayout(1, 2, 10, 0));
		this.validator = validator;

		// asksAllowsChildren is true, so a node counts as a leaf only when it does not allow
		// children. An empty folder still shows as a folder, and a named node shows as a leaf.
		model = new DefaultTreeModel(root, true) {
			private static final long serialVersionUID = 1L;

			@Override
			public void valueForPathChanged(TreePath path, Object newValue) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				String name = newValue == null ? "" : newValue.toString().trim();
				// A blank name keeps the old one.
				if (node.getUserObject() instanceof NodeInfo && !name.isEmpty())
					((NodeInfo) node.getUserObject()).setName(name);
				// Fired even when a blank name keeps the old one, so the view re-reads the label
				// and shows the current name again.
				nodeChanged(node);
			}
		};
		tree = new JTree(model);
		// The root is hidden and root handles are shown, so top-level folders can still be
		// expanded and collapsed.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// A selection change or other interruption commits the typed name instead of discarding
		// it.
		tree.setInvokesStopCellEditing(true);
		if (treeRenderer != null)
			tree.setCellRenderer(treeRenderer);
		tree.addTreeSelectionListener(e -> refreshEntries());

		JPanel treeButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		treeButtons.add(newFolderButton);
		treeButtons.add(newNodeButton);
		treeButtons.add(renameButton);
		treeButtons.add(removeNodeButton);
		JScrollPane treeScroll = new JScrollPane(tree);
		treeScroll.setPreferredSize(new Dimension(250, 200));
		JPanel left = new JPanel(new BorderLayout());
		left.setBorder(BorderFactory.createTitledBorder(treeTitle));
		left.add(treeScroll, BorderLayout.CENTER);
		left.add(treeButtons, BorderLayout.SOUTH);

		if (listRenderer != null)
			entryList.setCellRenderer(listRenderer);
		entryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane listScroll = new JScrollPane(entryList);
		listScroll.setPreferredSize(new Dimension(250, 200));
		JPanel entryButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		entryButtons.add(addButton);
		entryButtons.add(removeEntryButton);
		JPanel entryRow = new JPanel(new BorderLayout(4, 0));
		entryRow.add(new JLabel(entryLabel), BorderLayout.WEST);
		entryRow.add(entryField, BorderLayout.CENTER);
		entryRow.add(entryButtons, BorderLayout.EAST);
		JPanel right = new JPanel(new BorderLayout(0, 4));
		right.add(listScroll, BorderLayout.CENTER);
		right.add(entryRow, BorderLayout.SOUTH);

		add(left);
		add(right);

		newFolderButton.addActionListener(e -> addNode(true));
		newNodeButton.addActionListener(e -> addNode(false));
		renameButton.addActionListener(e -> {
			TreePath path = tree.getSelectionPath();
			if (path != null)
				tree.startEditingAtPath(path);
		});
		removeNodeButton.addActionListener(e -> removeNode());
		addButton.addActionListener(e -> addEntry());
		// Enter in the field adds the entry, just as the Add button does.
		entryField.addActionListener(e -> addEntry());
		removeEntryButton.addActionListener(e -> removeEntry());
	}

	/**
	 * Installs the editor used to edit node names in place. A text field editor gets room for a name: the tree sizes
	 * the editor once, when editing starts, so an empty field would stay a few pixels wide while a name is typed.
	 */
	public void setTreeCellEditor(TreeCellEditor editor) {
		// Only a DefaultCellEditor built on a JTextField is widened; any other editor is installed
		// unchanged.
		if (editor instanceof DefaultCellEditor cellEditor && cellEditor.getComponent() instanceof JTextField field)
			field.setColumns(NAME_COLUMNS);
		tree.setCellEditor(editor);
	}

	/** Enables or disables every editing control, in-place tree editing included. */
	public void setEditable(boolean editable) {
		// Commits a pending rename before editing is turned off, so the typed name is kept.
		if (!editable && tree.isEditing())
			tree.stopEditing();
		tree.setEditable(editable);
		for (java.awt.Component c : new java.awt.Component[] { newFolderButton, newNodeButton, renameButton,
				removeNodeButton, entryField, addButton, removeEntryButton })
			c.setEnabled(editable);
	}

	/** Shows the given roots (null = empty). The NodeInfo objects are edited in place. */
	public void setTreeNodes(List<NodeInfo> nodes) {
		// The nodes being edited are about to be dropped, so the edit is discarded rather than
		// written back.
		if (tree.isEditing())
			tree.cancelEditing();
		roots = nodes == null ? new ArrayList<>() : new ArrayList<>(nodes);
		root.removeAllChildren();
		for (NodeInfo info : roots)
			root.add(build(info));
		model.reload();
		// The loop re-reads getRowCount, so rows revealed by an expansion are reached later and
		// every folder ends up expanded. With folder A holding folder B, expanding row 0 (A) makes
		// B row 1, which is expanded next.
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		// After the reload nothing is selected, so this empties the entry list.
		refreshEntries();
	}

	/** The current roots, with their children and entries as edited. */
	public List<NodeInfo> getAllNodes() {
		// A new list that holds the same NodeInfo objects, so edits made later still show in what
		// the caller got.
		return new ArrayList<>(roots);
	}

	public boolean isEditing() {
		return tree.isEditing();
	}

	/** Commits any open cell edit, so the typed text is in the nodes read next. */
	public void stopEditing() {
		tree.stopEditing();
	}

	public JTree getTree() {
		return tree;
	}

	public JTextField getEntryField() {
		return entryField;
	}

	public JButton getAddButton() {
		return addButton;
	}

	private static DefaultMutableTreeNode build(NodeInfo info) {
		// allowsChildren follows folder, and only a folder's children are built; children of a
		// named node are not shown.
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(info, info.isFolder());
		if (info.isFolder())
			for (NodeInfo child : info.getChildren())
				node.add(build(child));
		return node;
	}

	private DefaultMutableTreeNode selectedNode() {
		TreePath path = tree.getSelectionPath();
		return path == null ? null : (DefaultMutableTreeNode) path.getLastPathComponent();
	}

	/** The selected named (non-folder) node, or null. */
	private NodeInfo selectedNamedNode() {
		DefaultMutableTreeNode node = selectedNode();
		// Returns null for a selected folder as well as for no selection.
		if (node != null && node.getUserObject() instanceof NodeInfo info && !info.isFolder())
			return info;
		return null;
	}

	private void refreshEntries() {
		// Cleared first, so a selected folder or an empty selection leaves the list empty.
		entryModel.clear();
		NodeInfo info = selectedNamedNode();
		if (info != null)
			for (String entry : info.getEntries())
				entryModel.addElement(entry);
	}

	private void addNode(boolean folder) {
		// Commits a rename in progress before the selection moves to the new node.
		if (tree.isEditing())
			tree.stopEditing();
		NodeInfo info = new NodeInfo(folder ? "New folder" : "New node", folder);
		// The new node goes inside the selected folder. With a named node or nothing selected, it
		// goes to the top level and is appended to roots.
		DefaultMutableTreeNode parent = selectedNode();
		if (parent != null && parent.getUserObject() instanceof NodeInfo p && p.isFolder())
			p.getChildren().add(info);
		else {
			parent = root;
			roots.add(info);
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(info, folder);
		// Inserting at the end matches the append to the NodeInfo list and fires the model's
		// insertion event.
		model.insertNodeInto(node, parent, parent.getChildCount());
		TreePath path = new TreePath(node.getPath());
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
		// Opens the name editor at once. A blank name keeps the default "New folder" or "New node"
		// (see valueForPathChanged).
		tree.startEditingAtPath(path);
	}

	private void removeNode() {
		DefaultMutableTreeNode node = selectedNode();
		if (node == null)
			return;
		if (tree.isEditing())
			tree.cancelEditing();
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
		// NodeInfo keeps Object's equals, so the same object is removed. A non-root parent holds a
		// folder, because build and addNode give children only to folders.
		if (parent == root)
			roots.remove(node.getUserObject());
		else
			((NodeInfo) parent.getUserObject()).getChildren().remove(node.getUserObject());
		// Removes the whole subtree from the view; the removed NodeInfo still holds its own
		// children.
		model.removeNodeFromParent(node);
		// The removed node was the selection, so the entry list empties.
		refreshEntries();
	}

	/** Adds the field's text to the selected named node if valid and not yet present; beeps otherwise. */
	private void addEntry() {
		NodeInfo info = selectedNamedNode();
		// Surrounding blanks are dropped, so "  ann  " is checked and stored as "ann".
		String text = entryField.getText() == null ? "" : entryField.getText().trim();
		// Checked in order: a named node is selected, the text is not empty, the validator (when
		// one is set) accepts it, and it is not already an entry.
		if (info == null || text.isEmpty() || (validator != null && !validator.isValid(text))
				|| info.getEntries().contains(text)) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		info.getEntries().add(text);
		entryModel.addElement(text);
		// Selects the new last row so the added entry is visible as current.
		entryList.setSelectedIndex(entryModel.size() - 1);
		entryField.setText("");
	}

	private void removeEntry() {
		NodeInfo info = selectedNamedNode();
		int index = entryList.getSelectedIndex();
		if (info == null || index < 0)
			return;
		// Removed by value. addEntry never adds a duplicate, so the first equal string is the one
		// this row shows.
		info.getEntries().remove(entryModel.get(index));
		entryModel.remove(index);
	}
}
