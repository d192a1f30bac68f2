/*
 * Drives hierarchy-node pages end to end against a fresh in-process server, opening the node
 * binder under New, Retrieve or View, with ID keys when a stored node is wanted. Text is typed
 * into the page's fields on the EDT, and commits run while a Swing timer disposes each dialog they
 * raise and records its title. Created ids are read back from the committed document's keys, and
 * stored rows come straight from the server, so checks cover both the page's PATH and title and
 * what was persisted. The cases are a rename reaching the child's path, a parent at or below the
 * node being refused, and dispose waiting for a pending path update.
 */
package so.provider.lpolicy.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static so.kernel.client.Components.all;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Before;
import org.junit.Test;

import so.kernel.client.ClientBinder;
import so.kernel.client.KVisualDocument;
import so.kernel.client.VisualBinderManager;
import so.kernel.core.BinderShortcut;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.OperationClass;
import so.provider.lpolicy.D_HierarchyNode;
import so.server.InProcessServer;
import so.server.SignIn;

/**
 * Hierarchy nodes through their page, opened from the library's binder; the path follows the
 * node's name and parent through the CR_ rules.
 */
public class HierarchyNodeTest {

	/**
	 * Class name used both to look up the binder name and to query stored rows through
	 * server.find.
	 */
	private static final String CLS = D_HierarchyNode.class.getName();

	private InProcessServer server;
	/**
	 * Titles of dialogs closed during commits, collected across all commits of one test, so its
	 * size counts every dialog since the test began.
	 */
	private final List<String> dialogTitles = new ArrayList<String>();

	/**
	 * Runs before each test, so every test gets its own signed-in server, set as the client's
	 * server before any binder opens.
	 */
	@Before
	public void signIn() {
		server = SignIn.signIn(new InProcessServer());
		ClientBinder.setServer(server);
	}

	/** Opens the binder under the operation, on the stored node of the id when not null. */
	private KVisualDocument open(String op, Integer id) {
		// Without an id the keys stay null, as New loads no stored node; with an id they carry a
		// single ID field naming the node to load.
		DataSet keys = null;
		if (id != null) {
			keys = new DataSet("keys");
			keys.addData(new DataField("ID", id));
		}
		BinderShortcut sc = new BinderShortcut(0, 0, false, "Hierarchy nodes", server.getBinderName(CLS), op);
		return (KVisualDocument) VisualBinderManager.startUserTransactionVisualBinder(sc, new OperationClass(op, keys));
	}

	/** Types into the name and parent fields; null leaves a field as it is. */
	private static void type(KVisualDocument vd, String name, String parent) throws Exception {
		// Fields are gathered before switching to the EDT; the first text field is taken as the
		// name and the second as the parent, so this relies on the page's component order.
		List<JTextField> fields = all(vd.getContentPane(), JTextField.class);
		// invokeAndWait makes the typing, and any listeners it fires, finish before the caller
		// asserts.
		SwingUtilities.invokeAndWait(() -> {
			if (name != null)
				fields.get(0).setText(name);
			if (parent != null)
				fields.get(1).setText(parent);
		});
	}

	/** Presses OK, closing and noting each dialog the commit shows. */
	private boolean commit(KVisualDocument vd) throws Exception {
		// One-element array carries commit's result out of the lambda, which may only capture
		// effectively final variables.
		boolean[] ok = new boolean[1];
		// If commit opens a modal dialog, Swing keeps dispatching events while it waits, so this
		// 100 ms timer still fires and disposes the dialog, letting commit return.
		Timer closer = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					dialogTitles.add(((JDialog) w).getTitle());
					w.dispose();
				}
		});
		closer.start();
		SwingUtilities.invokeAndWait(() -> ok[0] = vd.commit());
		// Stopped right after commit so that later dialogs are neither closed nor counted.
		closer.stop();
		return ok[0];
	}

	/** Creates a node through the New page; returns its stored id. */
	private int create(String name, Integer parent) throws Exception {
		KVisualDocument vd = open("New", null);
		// A null parent is not typed at all, so the parent field keeps the value the New page
		// gives it.
		type(vd, name, parent == null ? null : parent.toString());
		assertTrue(commit(vd));
		// The new id comes from instanceId in the committed document's keys set, not from any
		// field typed on the page.
		return vd.getDocument().ds("keys").de("instanceId").getInt();
	}

	private static Object path(KVisualDocument vd) {
		return vd.getDocument().de("PATH").getContent();
	}

	/**
	 * Scans every stored row of the node class in turn and returns null when none has the id.
	 */
	private DataSet stored(int id) {
		for (DataSet row : server.find(CLS))
			if (row.de("ID").getInt() == id)
				return row;
		return null;
	}

	@Test
	public void aRenamedParentShowsItsNewPathAndTheChildFollows() throws Exception {
		int root = create("Root", null);
		int child = create("Child", root);
		KVisualDocument vd = open("Retrieve", root);
		assertEquals("Root", path(vd));
		assertEquals("Hierarchy node - Root", vd.getTitle());

		type(vd, "Top", null);
		assertTrue(commit(vd));
		// The empty task runs only after the events queued by the commit, so path and title are
		// read once any update they trigger has run.
		SwingUtilities.invokeAndWait(() -> {
		});
		assertEquals("Top", path(vd));
		assertEquals("Hierarchy node - Top", vd.getTitle());
		// A successful commit hides the page, yet its document still shows the new path and title.
		assertFalse(vd.isVisible());

		// Reopening the child in View shows its path rebuilt from the renamed parent, with names
		// joined by " / ": Top then Child gives "Top / Child".
		assertEquals("Top / Child", path(open("View", child)));
	}

	@Test
	public void aParentThatIsTheNodeOrBelowItIsRefused() throws Exception {
		int root = create("Root", null);
		int child = create("Child", root);
		KVisualDocument vd = open("Retrieve", root);
		// Keeps the PARENT field itself so its error message can be read after each typing.
		DataField parent = vd.getDocument().de("PARENT");

		// Making the child the root's parent would close a loop, so the field gets an error and
		// the commit fails with exactly one dialog.
		type(vd, null, Integer.toString(child));
		assertNotNull(parent.getErrorMessage());
		assertFalse(commit(vd));
		assertEquals(1, dialogTitles.size());
		// The node as its own parent is refused the same way, and the path stays at its stored
		// value.
		type(vd, null, Integer.toString(root));
		assertNotNull(parent.getErrorMessage());
		assertEquals("Root", path(vd));

		// Clearing the parent removes the error; the commit then stores a null parent on the root
		// while the child still points at the root.
		type(vd, null, "");
		assertNull(parent.getErrorMessage());
		assertTrue(commit(vd));
		assertNull(stored(root).de("PARENT").getContent());
		assertEquals(Integer.valueOf(root), stored(child).de("PARENT").getContentInteger());
	}

	@Test
	public void closingWaitsForAPendingPathUpdate() throws Exception {
		int root = create("Root", null);
		KVisualDocument vd = open("Retrieve", root);
		// Disposal is requested from a separate thread, so this thread stays free to hold the
		// server lock and watch.
		Thread closing = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(vd::dispose);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		// The server is held, so the path update started by the rename cannot end yet.
		synchronized (server) {
			type(vd, "Top", null);
			closing.start();
			// After 300 ms the closing thread is still blocked in dispose and the path still reads
			// Root, so dispose waits for the update instead of dropping it.
			closing.join(300);
			assertTrue(closing.isAlive());
			assertEquals("Root", path(vd));
		}
		// Leaving the synchronized block frees the server; the update then ends, dispose returns
		// within 5 s and the path reads Top.
		closing.join(5000);
		assertFalse(closing.isAlive());
		assertEquals("Top", path(vd));
	}
}
