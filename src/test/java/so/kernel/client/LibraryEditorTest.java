/*
 * Drives the document library editor through its menus, popups, drop actions and dialogs against
 * an InProcessServer, then checks both the server's stored shortcuts and the trees that show them.
 * Before each test the desktop is shown and a 100 ms Swing timer starts answering dialogs by
 * title. The tests run Swing calls through invokeAndWait and then poll with await, because the
 * trees change only after the server's notices arrive. Shortcuts are found by description or by
 * fixed ids the server already holds.
 */
package so.kernel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static so.kernel.client.Components.all;
import static so.kernel.client.Components.first;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import so.kernel.core.BinderShortcut;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.OperationClass;
import so.kernel.services.binders.client.VisualBindersFolder;
import so.kernel.services.shortcut.D_Shortcut;
import so.kernel.services.shortcut.client.VD_Shortcut;
import so.server.InProcessServer;
import so.server.SignIn;
import so.swing.KButton;
import so.swing.KComboBox;
import so.swing.KTable;
import so.swing.KTextField;
import so.swing.LocaleItem;

/**
 * The document library editor: shortcuts made, moved, copied and translated through its pages.
 */
public class LibraryEditorTest {

	private static final String SHORTCUTS = D_Shortcut.class.getName();
	private InProcessServer server;
	private VisualTemplatesFolder library;
	/** What to do with a dialog of that title; other dialogs get Yes, else OK, pressed. */
	private final Map<String, Consumer<JDialog>> answers = new HashMap<String, Consumer<JDialog>>();
	/**
	 * Runs on the EDT. It fires again while a dialog is still showing, so an answer is repeated
	 * until the dialog closes.
	 */
	private final Timer answerer = new Timer(100, e -> {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing())
				answers.getOrDefault(((JDialog) w).getTitle(), d -> press(d, "Yes", "OK")).accept((JDialog) w);
	});

	@Before
	public void start() throws Exception {
		server = SignIn.signIn(new InProcessServer());
		ClientBinder.setServer(server);
		// The desktop must be built on the EDT; its library folder is kept for checking the
		// library tree.
		SwingUtilities.invokeAndWait(() -> library = DesktopMain.showDesktop());
		answerer.start();
	}

	@After
	public void stop() {
		answerer.stop();
		// The translation test switches the default locale to French; this resets it even when
		// that test fails.
		Locale.setDefault(Locale.ENGLISH);
	}

	@Test
	public void aNewFolderAndAShortcutInItAppearAfterTheServersNotice() throws Exception {
		VisualBindersFolder editor = openEditor();
		click(editor, "Folder");
		VD_Shortcut vd = awaitShortcutWindow();
		// Waits for the new window's first combo box to be disabled before typing into it.
		await(() -> !first(vd, KComboBox.class).isEnabled());
		edit(vd, "Docs", null);
		// The folder appears in the editor only after the server's notice, so the test polls for
		// it.
		await(() -> node(editor.getTree(), "Docs") != null);
		int docs = shortcut("Docs").getShortcutId();

		select(editor.getTree(), "Docs");
		click(editor, "Binder");
		VD_Shortcut vd2 = awaitShortcutWindow();
		await(() -> vd2.getDocument().ds("SYS").de("PFOLDER").getInt(0) == docs);
		SwingUtilities.invokeAndWait(() -> first(vd2, KComboBox.class).setSelectedItem("so.admin Customer account"));
		// The second text field takes the icon path.
		edit(vd2, "Accounts", "so/kernel/client/img/Icon_System.gif");
		await(() -> node(editor.getTree(), "Accounts") != null);
		assertEquals("Docs", node(editor.getTree(), "Accounts").getParent().toString());
		BinderShortcut bs = shortcut("Accounts");
		assertEquals(docs, bs.getParentFolderId());
		assertEquals("so.admin Customer account", bs.getBinderName());
		assertEquals("New", bs.getOperation());
		assertEquals("so/kernel/client/img/Icon_System.gif", bs.getIcon());
		// The library tree on the desktop is updated as well, not only the editor's tree.
		await(() -> node(library.getTree(), "Accounts") != null);
		// the library shows the shortcut with its own icon
		JTree lt = library.getTree();
		// The label's icon is the shortcut's own. The check relies on the icon's toString ending
		// with the file name.
		SwingUtilities.invokeAndWait(() -> assertTrue(((javax.swing.JLabel) lt.getCellRenderer().getTreeCellRendererComponent(lt,
				node(lt, "Accounts"), false, false, true, 0, false)).getIcon().toString().endsWith("Icon_System.gif")));
	}

	@Test
	public void aMoveUnderItselfIsRefusedAndAMoveAndACopyAreCarriedOut() throws Exception {
		// Outer sits at the top level (parent 0) and Inner sits inside Outer.
		int outer = storeFolder("Outer", 0), inner = storeFolder("Inner", outer);
		VisualBindersFolder editor = openEditor();
		JTree tree = editor.getTree();
		SwingUtilities.invokeAndWait(() -> {
			// The loop re-reads getRowCount, so rows revealed by an expansion are expanded too and
			// Inner gets a row with bounds.
			for (int row = 0; row < tree.getRowCount(); row++)
				tree.expandRow(row);
		});
		// a press with Ctrl held (the copy gesture) makes the pressed row the dragged shortcut
		select(tree, "Outer");
		Point p = at(tree, "Inner");
		SwingUtilities.invokeAndWait(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), MouseEvent.CTRL_DOWN_MASK | MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false,
				MouseEvent.BUTTON1)));
		// The press selected the Inner row, even though Outer was selected before it.
		assertEquals(inner, editor.getSelectedShortcut().getShortcutId());
		// Moving Outer into its own child Inner is refused by the editor.
		assertFalse(action(editor, server.getShortcut(outer), at(tree, "Inner"), 1047));
		DataSet request = new DataSet();
		request.addData(new DataField("PRN_ID", inner));
		request.addData(new DataField("BS", server.getShortcut(outer).clone()));
		// The same move sent straight to the server also fails, and Outer stays at the top level.
		assertNotNull(server.applyMiddleEvent(DesktopMain.LIBRARY, 1047, request).getException());
		assertEquals(0, server.getShortcut(outer).getParentFolderId());

		// A legal move of shortcut 12 into Inner, which shows up on the server and then in the
		// tree.
		assertTrue(action(editor, server.getShortcut(12), at(tree, "Inner"), 1047));
		await(() -> server.getShortcut(12).getParentFolderId() == inner);
		await(() -> "Inner".equals(String.valueOf(node(tree, "View customer accounts").getParent())));

		// A copy of shortcut 11 dropped at a point below every row; the copy is expected at the
		// top level (parent 0).
		assertTrue(action(editor, server.getShortcut(11), new Point(2, 5000), 1046));
		await(() -> server.getShortcuts().stream().filter(s -> "Customer accounts".equals(s.getDescription())).count() == 2);
		// The copy is taken to be the last shortcut the server lists.
		BinderShortcut copy = server.getShortcuts().get(server.getShortcuts().size() - 1);
		assertEquals(Arrays.asList(0, "so.admin Customer account", "Retrieve"),
				Arrays.asList(copy.getParentFolderId(), copy.getBinderName(), copy.getOperation()));
		// The original stays in folder 1.
		assertEquals(1, server.getShortcut(11).getParentFolderId());
		await(() -> nodes(tree, "Customer accounts").size() == 2);
	}

	@Test
	public void aTranslationIsAddedAndRemovedOnTheTranslationPage() throws Exception {
		// Picks French in the locale chooser and confirms it.
		answers.put("Choose Locale", d -> {
			JComboBox<?> locales = first(d, JComboBox.class);
			for (int i = 0; i < locales.getItemCount(); i++)
				if (Locale.FRENCH.equals(((LocaleItem) locales.getItemAt(i)).getLocale()))
					locales.setSelectedIndex(i);
			press(d, "Yes");
		});
		VisualBindersFolder editor = openEditor();
		KTable table = translations(editor);
		popup(table, "Add new locale");
		await(() -> table.getRowCount() == 1);
		// Column 3 of the new row holds the translated description.
		SwingUtilities.invokeAndWait(() -> table.getModel().setValueAt("Comptes clients", 0, 3));
		commit((KVisualDocument) SwingUtilities.getAncestorOfClass(KVisualDocument.class, table));
		await(() -> "Comptes clients".equals(server.getShortcut(11).getTranslations().get(Locale.FRENCH)));
		// Under the French default locale the library shows the French description.
		Locale.setDefault(Locale.FRENCH);
		await(() -> node(library.getTree(), "Comptes clients") != null);
		Locale.setDefault(Locale.ENGLISH);
		assertNotNull(node(library.getTree(), "Customer accounts"));

		KTable again = translations(editor);
		SwingUtilities.invokeAndWait(() -> again.setRowSelectionInterval(0, 0));
		// Deleting the only row and committing clears the stored translations.
		popup(again, "Delete locale");
		await(() -> again.getRowCount() == 0);
		commit((KVisualDocument) SwingUtilities.getAncestorOfClass(KVisualDocument.class, again));
		await(() -> server.getShortcut(11).getTranslations().isEmpty());
	}

	@Test
	public void aShortcutRetrievedFromTheFinderKeepsItsBinderButTakesAChosenSkin() throws Exception {
		// Picks the row whose text starts with the id 11 followed by a space.
		answers.put("Find", d -> {
			JList<?> rows = first(d, JList.class);
			for (int i = 0; i < rows.getModel().getSize(); i++)
				if (rows.getModel().getElementAt(i).toString().startsWith("11 "))
					rows.setSelectedIndex(i);
			press(d, "OK");
		});
		answers.put("Select a Document Skin class", d -> {
			first(d, JComboBox.class).setSelectedItem(VisualTemplatesFolder.class.getName());
			press(d, "OK");
		});
		// Starts from shortcut 32 under Retrieve; the Find answer then picks shortcut 11, whose
		// description the window shows.
		BinderShortcut retrieve = (BinderShortcut) server.getShortcut(32).clone();
		KVisualDocument vd = (KVisualDocument) VisualBinderManager.startUserTransactionVisualBinder(retrieve,
				new OperationClass("Retrieve"));
		assertEquals("Customer accounts", vd.getDocument().ds("VS").de("DESC").getContent());
		assertTrue(vd.getTitle().endsWith("Customer accounts"));
		// The binder can't be changed here, but the skin button and the description field stay
		// enabled.
		assertFalse(first(vd, KComboBox.class).isEnabled());
		List<KButton> buttons = all(vd, KButton.class);
		// The skin button is taken as the last KButton in the window.
		KButton skin = buttons.get(buttons.size() - 1);
		assertTrue(skin.isEnabled());
		assertTrue(all(vd, KTextField.class).get(0).isEnabled());
		SwingUtilities.invokeAndWait(skin::doClick);
		assertEquals(VisualTemplatesFolder.class.getName(), vd.getDocument().ds("VS").de("SKIN").getContent());
		commit(vd);
		// The chosen skin is stored and the binder is kept.
		assertEquals(VisualTemplatesFolder.class.getName(), server.getShortcut(11).getSkin());
		assertEquals("so.admin Customer account", server.getShortcut(11).getBinderName());
	}

	// ---- helpers

	private VisualBindersFolder openEditor() {
		// Opens the editor from a clone of shortcut 30 rather than from the server's own object.
		BinderShortcut sc = (BinderShortcut) server.getShortcut(30).clone();
		return (VisualBindersFolder) VisualBinderManager.startUserTransactionVisualBinder(sc, new OperationClass("Open"));
	}

	/** Opens shortcut 11 under Modify and shows its translation table. */
	private KTable translations(VisualBindersFolder editor) throws Exception {
		select(editor.getTree(), "Customer accounts");
		click(editor, "Modify Shortcut");
		VD_Shortcut vd = awaitShortcutWindow();
		SwingUtilities.invokeAndWait(() -> first(vd, JTabbedPane.class).setSelectedIndex(1));
		return first(vd, KTable.class);
	}

	private int storeFolder(String desc, int parent) throws Exception {
		// Stores a folder straight through the server. The commit result's instanceId becomes the
		// folder's id, which callers use as a parent.
		D_Shortcut d = (D_Shortcut) server.startOperation(SHORTCUTS, "New", null);
		d.setFolderMode();
		d.ds("VS").de("DESC").tryToSetContent(desc);
		d.ds("SYS").de("PFOLDER").tryToSetContent(parent);
		return (Integer) server.commit(d).ds("keys").de("instanceId").getContent();
	}

	/**
	 * The first shortcut with that description, or null.
	 */
	private BinderShortcut shortcut(String desc) {
		for (BinderShortcut bs : server.getShortcuts())
			if (desc.equals(bs.getDescription()))
				return bs;
		return null;
	}

	/** The editor's drop of the shortcut at the point: 1047 moves, 1046 copies. */
	private static boolean action(VisualBindersFolder editor, BinderShortcut bs, Point p, int event) throws Exception {
		// action is private, so it is reached by reflection and run on the EDT.
		Method m = VisualBindersFolder.class.getDeclaredMethod("action", BinderShortcut.class, Point.class, int.class);
		m.setAccessible(true);
		Object[] ok = new Object[1];
		SwingUtilities.invokeAndWait(() -> ok[0] = invoke(m, editor, bs, p, event));
		return (Boolean) ok[0];
	}

	/**
	 * Turns reflection's checked exceptions into an unchecked one, so invoke can be called inside
	 * a Runnable.
	 */
	private static Object invoke(Method m, Object target, Object... args) {
		try {
			return m.invoke(target, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void edit(KVisualDocument vd, String desc, String icon) throws Exception {
		// The first text field is the description and the second the icon path, in the order all
		// finds them.
		List<KTextField> fields = all(vd, KTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			fields.get(0).setText(desc);
			if (icon != null)
				fields.get(1).setText(icon);
		});
		commit(vd);
	}

	private static void commit(KVisualDocument vd) throws Exception {
		boolean[] ok = new boolean[1];
		SwingUtilities.invokeAndWait(() -> ok[0] = vd.commit());
		assertTrue(ok[0]);
		// A commit that is accepted also hides the window.
		assertFalse(vd.isVisible());
	}

	private static void click(VisualBindersFolder editor, String text) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (JMenuItem item : menuItems(editor.getJMenuBar()))
				if (text.equals(item.getText())) {
					item.doClick();
					return;
				}
			// Thrown inside invokeAndWait, so it reaches the test wrapped in an
			// InvocationTargetException.
			throw new AssertionError("No menu item " + text);
		});
	}

	/** Opens the table's popup and clicks its item. */
	private static void popup(KTable table, String item) throws Exception {
		// A press flagged as popup trigger at (5, 5) opens the table's popup; the item shows up
		// later, so the test waits for it.
		SwingUtilities.invokeAndWait(() -> table.dispatchEvent(
				new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true)));
		await(() -> item(item) != null);
		SwingUtilities.invokeAndWait(() -> item(item).doClick());
	}

	private static JMenuItem item(String text) {
		// Searches every window, since the popup menu may live in its own window; only showing
		// items count.
		for (Window w : Window.getWindows())
			for (JMenuItem i : menuItems(w))
				if (i.isShowing() && text.equals(i.getText()))
					return i;
		return null;
	}

	private static VD_Shortcut awaitShortcutWindow() throws Exception {
		// Frames already open are recorded so only a newly shown shortcut window is taken; if
		// several are new, the last one found wins.
		List<JInternalFrame> before = Arrays.asList(DesktopMain.sharedInstance().getDesktop().getAllFrames());
		VD_Shortcut[] vd = new VD_Shortcut[1];
		await(() -> {
			for (JInternalFrame f : DesktopMain.sharedInstance().getDesktop().getAllFrames())
				if (f instanceof VD_Shortcut && f.isVisible() && !before.contains(f))
					vd[0] = (VD_Shortcut) f;
			return vd[0] != null;
		});
		return vd[0];
	}

	private static DefaultMutableTreeNode node(JTree tree, String label) {
		List<DefaultMutableTreeNode> found = nodes(tree, label);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<DefaultMutableTreeNode> nodes(JTree tree, String label) {
		List<DefaultMutableTreeNode> out = new ArrayList<DefaultMutableTreeNode>();
		// Breadth-first from the root, root included, matching labels by toString; nodes returns
		// every match and node returns the first.
		for (Object o : Collections.list(((DefaultMutableTreeNode) tree.getModel().getRoot()).breadthFirstEnumeration()))
			if (label.equals(o.toString()))
				out.add((DefaultMutableTreeNode) o);
		return out;
	}

	private static void select(JTree tree, String label) throws Exception {
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new javax.swing.tree.TreePath(node(tree, label).getPath())));
	}

	private static Point at(JTree tree, String label) {
		// The centre of the node's row, used as a press point and as a drop target.
		Rectangle r = tree.getPathBounds(new javax.swing.tree.TreePath(node(tree, label).getPath()));
		return new Point((int) r.getCenterX(), (int) r.getCenterY());
	}

	private static void press(Container c, String... texts) {
		// Texts are tried in order of preference; the first match is clicked and nothing else is.
		for (String t : texts)
			for (AbstractButton b : all(c, AbstractButton.class))
				if (t.equals(b.getText())) {
					b.doClick();
					return;
				}
	}

	/** Waits up to ten seconds, letting the EDT run. */
	private static void await(BooleanSupplier condition) throws Exception {
		// Fails with "timed out" once ten seconds have passed without the condition holding. The
		// empty invokeAndWait returns only after the events queued before it have run.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			SwingUtilities.invokeAndWait(() -> {
			});
		}
	}

	/** The menu items below c, each menu followed by its own items (which are not among its components). */
	private static List<JMenuItem> menuItems(Container c) {
		List<JMenuItem> out = new ArrayList<JMenuItem>();
		for (JMenuItem i : all(c, JMenuItem.class)) {
			out.add(i);
			// A menu's items sit in its popup menu, not among its components, so they are
			// collected by recursing into it.
			if (i instanceof JMenu && ((JMenu) i).getMenuComponentCount() > 0)
				out.addAll(menuItems(((JMenu) i).getPopupMenu()));
		}
		return out;
	}
}
