/*
 * Exercises the mail-groups page against a fresh in-process server, opening the first stored
 * mail-groups instance under the Open operation. Commits replace the tree list's groups and commit
 * on the EDT, while a timer disposes and records each dialog shown. Committed groups are checked
 * by opening the page again and reading the GROUPS field, and an unknown member leaves the page
 * open behind a refusal dialog. The remaining checks cover the address validator and the
 * group-name editor's length and character limits.
 */
package so.provider.mailgroups.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static so.kernel.client.Components.all;
import static so.kernel.client.Components.first;

import java.awt.Insets;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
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
import so.provider.mailgroups.D_MailGroups;
import so.server.InProcessServer;
import so.server.SignIn;
import so.swing.treelist.NodeInfo;
import so.swing.treelist.TreeList;

/**
 * Mail groups through their pages, opened from a library shortcut under "Open".
 */
public class MailGroupsTest {

	private InProcessServer server;
	/**
	 * Titles of dialogs closed by the commit timer, in the order shown, so tests can assert the
	 * exact sequence.
	 */
	private final List<String> dialogTitles = new ArrayList<String>();

	@Before
	public void signIn() {
		server = SignIn.signIn(new InProcessServer());
		ClientBinder.setServer(server);
	}

	private KVisualDocument open() {
		String cls = D_MailGroups.class.getName();
		DataSet keys = new DataSet("keys");
		// Keys on the instanceId of the first stored instance, so every open reaches the same
		// record and a second open reads what the first committed.
		keys.addData(new DataField("ID", server.find(cls).get(0).ds("keys").de("instanceId").getContent()));
		BinderShortcut sc = new BinderShortcut(0, 0, false, "Mail groups", server.getBinderName(cls), "Open");
		return (KVisualDocument) VisualBinderManager.startUserTransactionVisualBinder(sc, new OperationClass("Open", keys));
	}

	/** Commits with the given groups, closing and noting each dialog the commit shows. */
	private boolean commit(final KVisualDocument vd, NodeInfo... groups) throws Exception {
		// Copied into an ArrayList because Arrays.asList alone gives a fixed-size list backed by
		// the varargs array.
		final List<NodeInfo> nodes = new ArrayList<NodeInfo>(Arrays.asList(groups));
		final boolean[] ok = new boolean[1];
		// Fires every 100 ms on the EDT, which keeps dispatching while a modal dialog from commit
		// is open, so the dialog is recorded and closed and commit can return.
		Timer closer = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					dialogTitles.add(((JDialog) w).getTitle());
					w.dispose();
				}
		});
		closer.start();
		SwingUtilities.invokeAndWait(() -> {
			// Groups are set and committed in one EDT task, so no other event runs between
			// replacing the tree's nodes and committing them.
			first(vd, TreeList.class).setTreeNodes(nodes);
			ok[0] = vd.commit();
		});
		closer.stop();
		return ok[0];
	}

	private static NodeInfo group(String name, String... members) {
		NodeInfo n = new NodeInfo(name, false);
		// Members keep their argument order, which the read-back comparison depends on.
		n.getEntries().addAll(Arrays.asList(members));
		return n;
	}

	@Test
	public void aGroupWithTwoMembersIsCommittedAndReadBack() throws Exception {
		KVisualDocument vd = open();
		// A valid commit shows exactly one dialog, titled Information, and hides the page.
		assertTrue(commit(vd, group("sales", "admin", "ann@example.org")));
		assertEquals(Arrays.asList("Information"), dialogTitles);
		assertFalse(vd.isVisible());

		// A fresh open re-reads the same instance, so the committed group comes back as the first
		// GROUPS node with both entries in order.
		KVisualDocument again = open();
		@SuppressWarnings("unchecked")
		List<NodeInfo> groups = (List<NodeInfo>) again.getDocument().de("GROUPS").getContent();
		assertEquals("sales", groups.get(0).getName());
		assertEquals(Arrays.asList("admin", "ann@example.org"), groups.get(0).getEntries());
	}

	@Test
	public void anUnknownMemberIsRefusedWithTheNonValidUsersDialog() throws Exception {
		KVisualDocument vd = open();
		// A member who is not a known user fails the commit with only the Non valid users. dialog
		// and keeps the page visible for correction.
		assertFalse(commit(vd, group("sales", "nobody")));
		assertEquals(Arrays.asList("Non valid users."), dialogTitles);
		assertTrue(vd.isVisible());
	}

	@Test
	public void theValidatorTakesLoginsAndAddressesOnly() {
		// A bare login and a full address pass; empty text, an address ending at the @, and text
		// with a space are rejected.
		EmailFormatValidator v = new EmailFormatValidator();
		assertTrue(v.isValid("john"));
		assertTrue(v.isValid("ann@example.org"));
		assertFalse(v.isValid(""));
		assertFalse(v.isValid("a@"));
		assertFalse(v.isValid("two words"));
	}

	@Test
	public void aGroupNameTakesAtMostThirtyIdentifierCharactersAndShowsWhileTyped() throws Exception {
		KVisualDocument vd = open();
		TreeList treeList = first(vd, TreeList.class);
		// The tree's cell editor wraps a JTextField, which is the field edited when a node is
		// named.
		JTextField editor = (JTextField) ((DefaultCellEditor) treeList.getTree().getCellEditor()).getComponent();
		// "New node" opens the editor on the new node; the longest name fits in it as it is typed
		SwingUtilities.invokeAndWait(() -> {
			// Clicks each button in the tree list labelled New node, on the EDT.
			for (JButton b : all(treeList, JButton.class))
				if ("New node".equals(b.getText()))
					b.doClick();
		});
		assertTrue(treeList.isEditing());
		// Thirty characters are accepted, and the editor's width inside its insets is at least the
		// text's pixel width, so the whole name shows.
		editor.setText("abcdefghijklmnopqrstuvwxyz0123");
		assertEquals(30, editor.getText().length());
		Insets in = editor.getInsets();
		assertTrue(editor.getWidth() - in.left - in.right >= editor.getFontMetrics(editor.getFont()).stringWidth(editor.getText()));
		// Inserting a 31st character straight into the document still leaves 30, so the limit
		// holds for any edit, not only keystrokes.
		editor.getDocument().insertString(30, "x", null);
		assertEquals(30, editor.getText().length());
		// A name with a space is refused as a whole, leaving the editor empty rather than trimmed.
		editor.setText("bad name");
		assertEquals("", editor.getText());
	}
}
