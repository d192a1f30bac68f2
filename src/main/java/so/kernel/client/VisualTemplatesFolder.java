package so.kernel.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import so.i18n.IntlObj;
import so.kernel.client.components.MenuItemsContainer;
import so.kernel.core.AbstractOperation;
import so.kernel.core.ApplicationServer;
import so.kernel.core.Binder;
import so.kernel.core.BinderShortcut;
import so.kernel.core.ClientBinderInfo;
import so.kernel.core.Data;
import so.kernel.core.FindOperation;
import so.kernel.core.Folder;
import so.kernel.core.OperationClass;
import so.kernel.core.events.NotifyEvent;
import so.util.concurrent.Threads;

/**
 * The document library window: a tree of the folders and shortcuts of a Folder binder, with a
 * document menu, a tool bar and a tree popup. Menu items fire action commands that
 * {@link #addHook} routes to methods of this window.
 */
public class VisualTemplatesFolder extends VisualBinder {

	private static final long serialVersionUID = 1L;

	/** Access right ids checked when a shortcut is selected. */
	private static final int RIGHT_OPEN = 2, RIGHT_MODIFY = 3, RIGHT_DELETE = 258;

	protected transient MenuItemsContainer menuDocument;
	protected transient MenuItemsContainer menuItemNewDocument;
	protected transient MenuItemsContainer menuItemOpenDocument;
	protected transient MenuItemsContainer menuItemModifyDocument;
	protected transient MenuItemsContainer menuItemDeleteDocument;
	protected JToolBar theToolBar;
	/** The binder as a Folder, or null when it is not one. */
	protected transient Folder folder;

	private transient Binder binder;
	/**
	 * Maps action commands to methods. A later addHook for the same command replaces the earlier
	 * one.
	 */
	private final transient Map<String, Method> hooks = new HashMap<String, Method>();
	/**
	 * One listener instance is shared by every document item.
	 */
	private final transient ActionListener actionListener = this::dispatch;
	/** Shows a shortcut with its own icon, where it names one (a file, or a resource of the program). */
	private final DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer() {
		private static final long serialVersionUID = 1L;
		// Icons are cached by path. A path that yields no icon is not stored, so it is looked up
		// again on each paint.
		private final Map<String, ImageIcon> icons = new HashMap<String, ImageIcon>();

		@Override
		public java.awt.Component getTreeCellRendererComponent(JTree t, Object value, boolean selected,
				boolean expanded, boolean leaf, int row, boolean focus) {
			// The default leaf or folder icon is set first and is replaced only when the
			// shortcut's own icon loads.
			super.getTreeCellRendererComponent(t, value, selected, expanded, leaf, row, focus);
			String path = value instanceof VisualBinderShortcut ? ((VisualBinderShortcut) value).getBinderShortcut().getIcon() : null;
			if (path != null && !path.isEmpty()) {
				ImageIcon icon = icons.computeIfAbsent(path, p -> {
					java.net.URL resource = getClass().getClassLoader().getResource(p);
					// A file on disk takes precedence over a program resource of the same path.
					return new java.io.File(p).isFile() ? new ImageIcon(p) : resource == null ? null : new ImageIcon(resource);
				});
				if (icon != null)
					setIcon(icon);
			}
			return this;
		}
	};
	/**
	 * The true argument makes the model ask allowsChildren, so folders without shortcuts still
	 * look like folders.
	 */
	private final JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode(), true));
	private final JPanel treePanel = new JPanel(new BorderLayout());
	private final JPopupMenu popupMenu = new JPopupMenu();
	/**
	 * The count of popup entries added by installPopupMenu. Entries above this count belong to one
	 * popup only.
	 */
	private int popupFixedItems;
	private ImageIcon backgroundImage;

	public VisualTemplatesFolder() {
		setTitle(lng("Document Library"));
		// Overrides of these and of createMenuBar, createToolBar and installPopupMenu run inside
		// this constructor, before the subclass's own field initializers.
		initialLocalVariables();
		initializeHooks();

		// The transparent cell background and the non-opaque tree let the viewport's image show
		// through.
		renderer.setBackgroundNonSelectionColor(new Color(0, 0, 0, 0));
		tree.setCellRenderer(renderer);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// one shortcut at a time: a Ctrl press (the copy gesture) selects the pressed row alone
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setOpaque(false);
		JViewport viewport = new JViewport() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				if (backgroundImage != null)
					backgroundImage.paintIcon(this, g, getWidth() - backgroundImage.getIconWidth(),
							getHeight() - backgroundImage.getIconHeight());
			}
		};
		// Simple scroll mode repaints the whole view on each scroll; blitting would copy the
		// corner image along with the rows.
		viewport.setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		viewport.setBackground(tree.getBackground());
		viewport.setView(tree);
		JScrollPane scroll = new JScrollPane();
		scroll.setViewport(viewport);
		treePanel.add(scroll, BorderLayout.CENTER);
		getContentPane().add(treePanel, BorderLayout.CENTER);

		// popupFixedItems is counted after installPopupMenu, so entries from an overriding
		// installPopupMenu count as fixed.
		setJMenuBar(createMenuBar());
		JToolBar toolBar = createToolBar();
		if (toolBar != null) {
			theToolBar = toolBar;
			// createToolBar may return null, and then no tool bar is added.
			getContentPane().add(toolBar, BorderLayout.NORTH);
		}
		installPopupMenu(popupMenu);
		popupFixedItems = popupMenu.getComponentCount();

		tree.addTreeSelectionListener(e -> newPosition(selectedNode()));
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// The popup trigger is checked on both press and release, because platforms report
				// it on one or the other.
				if (e.isPopupTrigger())
					showPopup(e);
				else if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
					VisualBinderShortcut node = getVisualBinderShortcut(e.getPoint());
					if (node != null)
						action(node);
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					showPopup(e);
			}
		});
		tree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "library.action");
		tree.getActionMap().put("library.action", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				VisualBinderShortcut node = selectedNode();
				if (node != null)
					action(node);
			}
		});

		ApplicationServer server = ClientBinder.getServer();
		if (server != null)
			server.addNotifyListener(ev -> SwingUtilities.invokeLater(() -> notice(ev)));
		setSize(360, 480);
	}

	//
	// ---- hooks
	//

	/** Hooks called from the constructor; subclasses add theirs after calling super. */
	protected void initializeHooks() {
		addHook("Open", "openDoc_actionPerformed");
		addHook("Modify", "changeDoc_actionPerformed");
		addHook("Delete", "delete_actionPerformed");
	}

	/** Called first from the constructor. */
	protected void initialLocalVariables() {
	}

	/**
	 * Routes the action command to the method of that name taking an ActionEvent, declared in
	 * this window's class or a superclass, whatever its visibility.
	 */
	protected void addHook(String actionCommand, String methodName) {
		// getDeclaredMethod also finds private methods. The walk goes from this window's class up
		// to Object, and the first match wins.
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(methodName, ActionEvent.class);
				m.setAccessible(true);
				hooks.put(actionCommand, m);
				return;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		// A missing method throws, from the constructor when called by initializeHooks.
		throw new IllegalArgumentException("No method " + methodName + "(ActionEvent) in " + getClass().getName());
	}

	/** The listener dispatching action commands to the hooked methods. */
	protected ActionListener getActionListener() {
		return actionListener;
	}

	private void dispatch(ActionEvent e) {
		Method m = hooks.get(e.getActionCommand());
		// Commands without a hook are ignored.
		if (m == null)
			return;
		try {
			m.invoke(this, e);
		} catch (InvocationTargetException ex) {
			// A hook's unchecked exception or error propagates unchanged; checked ones are
			// wrapped.
			Throwable cause = ex.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new IllegalStateException(cause);
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException(ex);
		}
	}

	//
	// ---- menus, tool bar, popup
	//

	/** Creates menuDocument and the New, Open, Modify and Delete items, disabled until a selection. */
	protected synchronized void checkDocumentMenuItemsContainer() {
		// The items are created once and shared by the menu bar, tool bar and popup.
		if (menuDocument != null)
			return;
		menuDocument = new MenuItemsContainer(lng("Document"), null, "Document");
		menuItemNewDocument = documentItem(lng("New"), "New");
		menuItemOpenDocument = documentItem(lng("Open"), "Open");
		menuItemModifyDocument = documentItem(lng("Modify"), "Modify");
		menuItemDeleteDocument = documentItem(lng("Delete"), "Delete");
	}

	private MenuItemsContainer documentItem(String text, String actionCommand) {
		MenuItemsContainer item = new MenuItemsContainer(text, null, actionCommand);
		item.addActionListener(getActionListener());
		// Items stay disabled until newPosition enables them for a selected shortcut.
		item.setEnabled(false);
		return item;
	}

	/**
	 * Adds the document items chosen by the bits of what (1 New, 4 Open, 8 Modify, 16 Delete) to
	 * a JMenu, JMenuBar or JPopupMenu.
	 */
	public void addDocumentMenu(MenuElement menu, int what) {
		// Other kinds of MenuElement are ignored.
		if (!(menu instanceof JMenu || menu instanceof JMenuBar || menu instanceof JPopupMenu))
			return;
		checkDocumentMenuItemsContainer();
		JComponent comp = (JComponent) menu;
		// Bit 2 selects nothing. 29 = 1 + 4 + 8 + 16 adds all four items; 28 adds all but New.
		if ((what & 1) != 0)
			comp.add(menuItemNewDocument.createMenu());
		if ((what & 4) != 0)
			comp.add(menuItemOpenDocument.createMenu());
		if ((what & 8) != 0)
			comp.add(menuItemModifyDocument.createMenu());
		if ((what & 16) != 0)
			comp.add(menuItemDeleteDocument.createMenu());
	}

	/** The document menu holding the items chosen by what, as in addDocumentMenu. */
	public JMenu createDocumentMenu(int what) {
		checkDocumentMenuItemsContainer();
		JMenu menu = new JMenu(menuDocument.getText());
		addDocumentMenu(menu, what);
		return menu;
	}

	protected JMenu createViewMenu() {
		JMenu menu = new JMenu(lng("View"));
		JMenuItem expand = new JMenuItem(lng("Expand All"));
		expand.addActionListener(e -> {
			// Expanding adds rows below, which this loop then reaches, because getRowCount grows;
			// so every level opens.
			for (int row = 0; row < tree.getRowCount(); row++)
				tree.expandRow(row);
		});
		menu.add(expand);
		JMenuItem collapse = new JMenuItem(lng("Collapse All"));
		collapse.addActionListener(e -> {
			// Collapsing from the bottom up keeps the indices of rows not yet visited unchanged.
			for (int row = tree.getRowCount() - 1; row >= 0; row--)
				tree.collapseRow(row);
		});
		menu.add(collapse);
		return menu;
	}

	protected JMenu createHelpMenu() {
		JMenu menu = new JMenu(lng("Help"));
		JMenuItem about = new JMenuItem(lng("About"));
		about.addActionListener(e -> JOptionPane.showMessageDialog(this, getTitle(), lng("About"),
				JOptionPane.INFORMATION_MESSAGE));
		menu.add(about);
		return menu;
	}

	/** The window's menu bar, installed by the constructor. */
	protected JMenuBar createMenuBar() {
		JMenuBar bar = new JMenuBar();
		// 29 gives New, Open, Modify and Delete.
		bar.add(createDocumentMenu(29));
		bar.add(createViewMenu());
		bar.add(createHelpMenu());
		return bar;
	}

	/** The tool bar shown above the tree, or null for none. */
	protected JToolBar createToolBar() {
		checkDocumentMenuItemsContainer();
		theToolBar = new JToolBar();
		theToolBar.setFloatable(false);
		theToolBar.add(menuItemOpenDocument.createToolbarButton());
		theToolBar.add(menuItemModifyDocument.createToolbarButton());
		theToolBar.add(menuItemDeleteDocument.createToolbarButton());
		return theToolBar;
	}

	/** Fills the tree popup once, from the constructor. */
	protected void installPopupMenu(JPopupMenu popupMenu) {
		// 28 gives Open, Modify and Delete, without New.
		addDocumentMenu(popupMenu, 28);
	}

	/**
	 * Called on a popup trigger before the popup shows: selects the row under the mouse, and
	 * adds the operations of the shortcut there when canAddToMenu allows it.
	 */
	public void composePopupMenu(MouseEvent pEvent, JPopupMenu popupMenu) {
		Point p = pEvent.getPoint();
		TreePath path = tree.getPathForLocation(p.x, p.y);
		// The right click moves the selection to the row under the mouse, or clears it, so the
		// fixed items act on that row.
		if (path == null)
			tree.clearSelection();
		else
			tree.setSelectionPath(path);
		// Removes entries added by the previous popup, keeping the fixed ones.
		while (popupMenu.getComponentCount() > popupFixedItems)
			popupMenu.remove(popupFixedItems);
		BinderShortcut bs = getBinderShortcut(p);
		if (bs == null || bs.isFolder())
			return;
		List<AbstractOperation> ops = operations(bs);
		List<FindOperation> templates = new ArrayList<FindOperation>();
		if (!canAddToMenu(bs, ops, templates))
			return;
		ops.addAll(templates);
		// A separator appears only between fixed and added entries.
		if (popupFixedItems > 0 && !ops.isEmpty())
			popupMenu.addSeparator();
		for (AbstractOperation op : ops) {
			JMenuItem item = new JMenuItem(lng(op.getName()));
			item.addActionListener(e -> open(bs, op));
			popupMenu.add(item);
		}
	}

	private void showPopup(MouseEvent e) {
		composePopupMenu(e, popupMenu);
		// An empty popup is not shown.
		if (popupMenu.getComponentCount() > 0)
			popupMenu.show(tree, e.getX(), e.getY());
	}

	//
	// ---- tree
	//

	public JComponent getTreePanel() {
		return treePanel;
	}

	public JTree getTree() {
		return tree;
	}

	/** Hides the default leaf and folder icons of the tree. */
	public void hidenIconInTree() {
		renderer.setLeafIcon(null);
		renderer.setOpenIcon(null);
		renderer.setClosedIcon(null);
		tree.repaint();
	}

	/** An image painted in the lower right corner behind the tree. */
	public void setBackgroundImage(ImageIcon image) {
		backgroundImage = image;
		repaint();
	}

	/** The selected shortcut, or null. */
	public BinderShortcut getSelectedShortcut() {
		VisualBinderShortcut node = selectedNode();
		return node == null ? null : node.getBinderShortcut();
	}

	/** The shortcut at the tree location, or null. */
	public BinderShortcut getBinderShortcut(Point p) {
		VisualBinderShortcut node = getVisualBinderShortcut(p);
		return node == null ? null : node.getBinderShortcut();
	}

	/** The node at the tree location, or null. */
	public VisualBinderShortcut getVisualBinderShortcut(Point p) {
		TreePath path = tree.getPathForLocation(p.x, p.y);
		return path != null && path.getLastPathComponent() instanceof VisualBinderShortcut
				? (VisualBinderShortcut) path.getLastPathComponent()
				: null;
	}

	private VisualBinderShortcut selectedNode() {
		TreePath path = tree.getSelectionPath();
		return path != null && path.getLastPathComponent() instanceof VisualBinderShortcut
				? (VisualBinderShortcut) path.getLastPathComponent()
				: null;
	}

	/**
	 * Rebuilds the tree from the binder's shortcuts (parent folder id 0 or unknown: the root),
	 * keeping the expanded folders and the selection.
	 */
	private void reloadTree() {
		// Expanded folders and the selection are kept as shortcut ids, since every node is
		// replaced.
		Set<Integer> expanded = new HashSet<Integer>(), selected = new HashSet<Integer>();
		Enumeration<TreePath> open = tree.getExpandedDescendants(new TreePath(tree.getModel().getRoot()));
		while (open != null && open.hasMoreElements())
			addId(expanded, open.nextElement());
		TreePath[] sel = tree.getSelectionPaths();
		if (sel != null)
			for (TreePath path : sel)
				addId(selected, path);

		List<VisualBinderShortcut> nodes = new ArrayList<VisualBinderShortcut>();
		Map<Integer, VisualBinderShortcut> folders = new HashMap<Integer, VisualBinderShortcut>();
		for (Data d : binder.getNormal().getChildren()) {
			if (!(d instanceof BinderShortcut))
				continue;
			BinderShortcut bs = (BinderShortcut) d;
			// canAdd is always asked for shortcuts. For folders it is asked only when
			// canAddToAllElements is true.
			if ((!bs.isFolder() || canAddToAllElements())
					&& !canAdd(bs, operations(bs), new ArrayList<FindOperation>()))
				continue;
			VisualBinderShortcut node = new VisualBinderShortcut(bs);
			nodes.add(node);
			if (bs.isFolder())
				folders.put(bs.getShortcutId(), node);
		}
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(binder.getName());
		for (VisualBinderShortcut node : nodes) {
			// A node goes to the root when its parent folder is 0, unknown, filtered out, or would
			// make a cycle, since adding a node under its own descendant throws
			// IllegalArgumentException.
			VisualBinderShortcut parent = folders.get(node.getBinderShortcut().getParentFolderId());
			(parent == null || node.isNodeDescendant(parent) ? root : parent).add(node);
		}

		// A new model, so previous expansion and selection are restored by id below.
		tree.setModel(new DefaultTreeModel(root, true));
		for (Enumeration<?> e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (!(o instanceof VisualBinderShortcut))
				continue;
			Integer id = ((VisualBinderShortcut) o).getBinderShortcut().getShortcutId();
			TreePath path = new TreePath(((VisualBinderShortcut) o).getPath());
			if (expanded.contains(id))
				tree.expandPath(path);
			if (selected.contains(id))
				tree.addSelectionPath(path);
		}
	}

	private static void addId(Set<Integer> ids, TreePath path) {
		if (path.getLastPathComponent() instanceof VisualBinderShortcut)
			ids.add(((VisualBinderShortcut) path.getLastPathComponent()).getBinderShortcut().getShortcutId());
	}

	/** The shortcut's own operation; none for a folder. */
	private static List<AbstractOperation> operations(BinderShortcut bs) {
		List<AbstractOperation> ops = new ArrayList<AbstractOperation>();
		if (!bs.isFolder())
			ops.add(new OperationClass(bs.getOperation()));
		return ops;
	}

	//
	// ---- template methods
	//

	/** Called when the tree selection changes; enables Open, Modify and Delete for a shortcut. */
	protected void newPosition(VisualBinderShortcut selOrNull) {
		BinderShortcut bs = selOrNull == null ? null : selOrNull.getBinderShortcut();
		boolean document = bs != null && !bs.isFolder();
		// Each selection change asks the server three times, once per right.
		menuItemOpenDocument.setEnabled(document && checkAccessRight(bs, RIGHT_OPEN));
		menuItemModifyDocument.setEnabled(document && checkAccessRight(bs, RIGHT_MODIFY));
		menuItemDeleteDocument.setEnabled(document && checkAccessRight(bs, RIGHT_DELETE));
	}

	/** May the user run the operation id on the shortcut; asks the server. */
	protected boolean checkAccessRight(BinderShortcut node, int accessRight) {
		// Without a server every right is granted.
		return ClientBinder.getServer() == null || ClientBinderInfo.checkAccessRight(node.getShortcutId(), accessRight);
	}

	/** Is the shortcut shown in the tree; ops holds its own operation. */
	protected boolean canAdd(BinderShortcut node, List<AbstractOperation> ops, List<FindOperation> templates) {
		return true;
	}

	/** Is canAdd asked for folders too; when false, every folder is shown. */
	protected boolean canAddToAllElements() {
		return true;
	}

	/** Are the shortcut's operations (and templates) added to the tree popup. */
	protected boolean canAddToMenu(BinderShortcut binderShortcut, List<AbstractOperation> ops,
			List<FindOperation> templates) {
		return false;
	}

	/** Shows the binder, a Folder, in the tree. Subclasses call super first. */
	protected void setBinder(Binder data, ClientBinder clBinder) {
		binder = data;
		folder = data instanceof Folder ? (Folder) data : null;
		reloadTree();
	}

	@Override
	public Binder getBinder() {
		return binder;
	}

	/** For subclasses to call once the binder is set. */
	protected void justOpened() {
	}

	/** Called on a double-click or Enter on a node: opens a shortcut with its own operation. */
	protected void action(VisualBinderShortcut icon) {
		BinderShortcut bs = icon.getBinderShortcut();
		if (!bs.isFolder())
			open(bs, new OperationClass(bs.getOperation()));
	}

	/**
	 * Receives server notices on the EDT; the tree is rebuilt from the binder afterwards. A
	 * change of the library's shortcuts or of a binder's accesses makes the folder read them again.
	 */
	protected void notificationFromServer(NotifyEvent ev) {
		// Only these notice sources make the folder read its shortcuts again.
		if (folder != null && Arrays.asList("insBS", "delBS", "moveBS", "updBS", "update_binder_accesses").contains(ev.getSource()))
			folder.refresh();
	}

	private void notice(NotifyEvent ev) {
		// Notices before a binder is set or after the window closes are ignored.
		if (binder == null || isClosed())
			return;
		notificationFromServer(ev);
		// The tree is rebuilt on every notice, including those that did not refresh the folder.
		reloadTree();
	}

	//
	// ---- document actions
	//

	public void openDoc_actionPerformed(ActionEvent event) {
		BinderShortcut bs = getSelectedShortcut();
		if (bs != null && !bs.isFolder())
			open(bs, new OperationClass(bs.getOperation()));
	}

	public void changeDoc_actionPerformed(ActionEvent event) {
		BinderShortcut bs = getSelectedShortcut();
		if (bs != null && !bs.isFolder())
			open(bs, new OperationClass("Retrieve"));
	}

	public void delete_actionPerformed(ActionEvent event) {
		BinderShortcut bs = getSelectedShortcut();
		// "Uninstall" makes VisualBinderManager confirm and then commit the deletion.
		if (bs != null && !bs.isFolder())
			open(bs, new OperationClass("Uninstall"));
	}

	/** Opens the shortcut's binder under the operation on a worker thread. */
	private static void open(BinderShortcut bs, AbstractOperation op) {
		// The server calls run on the worker; VisualBinderManager moves its dialogs and windows to
		// the EDT.
		Threads.getInstance("SOClass").execute(() -> VisualBinderManager.startUserTransactionVisualBinder(bs, op));
	}

	private static String lng(String key) {
		return IntlObj.createMessage("Kernel", key);
	}
}
