/*
 * Tests the customer account binder end to end against an in-process server, opening it with a New
 * or Retrieve shortcut as the library does. Pages are filled by finding text components of a type
 * and setting them in position order, and commits run on the EDT under withDialogs. Results are
 * checked on the stored document, on the parent code field's error messages and on the business
 * units the selectors offer. The shown list is filled by withDialogs and read by parentFinder and
 * the asserts, so tests clear it before each recorded step. Each test starts as admin, and one
 * signs in again as "branch".
 */
package so.provider.cac.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static so.kernel.client.Components.all;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

import so.kernel.client.ClientBinder;
import so.kernel.client.FinderDialog;
import so.kernel.client.KListSelector;
import so.kernel.client.KVisualDocument;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualBinderManager;
import so.kernel.core.BinderShortcut;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.OperationClass;
import so.provider.cac.CacInfo;
import so.provider.cac.D_Cac;
import so.server.InProcessServer;
import so.swing.KSpinBox;
import so.swing.KTextField;

/**
 * Customer accounts through their pages, opened as the library opens them.
 */
public class CacTest {

	/**
	 * These are the expected error texts, compared verbatim against field messages and dialog
	 * contents.
	 */
	private static final String SELF = "Cannot set the same customer account or its children CACs as parent.";
	private static final String BRANCH = "You cannot use this customer account because it belongs to another branch of customer accounts.";
	private static final String ROOT = "You cannot create/move the customer account to root level.";

	private InProcessServer server;
	/** The texts of the dialogs closed, and of the finder rows listed. */
	private final List<String> shown = new ArrayList<String>();

	@Before
	public void signIn() {
		signIn("admin");
	}

	private void signIn(String login) {
		// Creates a fresh server on each sign-in, so signing in again within a test discards the
		// admin server from setup.
		server = new InProcessServer();
		server.setUser(login);
		ClientBinder.setServer(server);
	}

	private KVisualDocument open(String op, Integer id) {
		// A null id opens without keys, as New does; otherwise the keys carry the ID.
		DataSet keys = null;
		if (id != null) {
			keys = new DataSet("keys");
			keys.addData(new DataField("ID", id));
		}
		// The shortcut is built here, naming the binder that the server registers for D_Cac.
		BinderShortcut sc = new BinderShortcut(0, 0, false, "Customer account", server.getBinderName(D_Cac.class.getName()), op);
		return (KVisualDocument) VisualBinderManager.startUserTransactionVisualBinder(sc, new OperationClass(op, keys));
	}

	private static KVisualPage page(KVisualDocument vd, int form, int page) {
		return vd.getForms().get(form).getPages().get(page);
	}

	private static void type(Container page, Class<? extends JTextComponent> type, String... texts) throws Exception {
		List<? extends JTextComponent> fields = all(page, type);
		// Texts go to the matching fields in position order, each set on the EDT; a null skips its
		// field, so a later field can be reached on its own.
		for (int i = 0; i < texts.length; i++) {
			final JTextComponent f = fields.get(i);
			final String t = texts[i];
			if (t != null)
				SwingUtilities.invokeAndWait(() -> f.setText(t));
		}
	}

	private static void set(final DataField df, final Object value) throws Exception {
		SwingUtilities.invokeAndWait(() -> df.tryToSetContent(value));
	}

	/** Runs the job on the EDT, closing each dialog it shows and noting its message or rows. */
	private void withDialogs(Runnable job) throws Exception {
		// The timer fires on the EDT every 100 ms. Because the job also runs on the EDT, the timer
		// can only act while a dialog the job shows runs its own event loop, as modal Swing
		// dialogs do. Option pane messages are taken as Object arrays, so deepToString yields
		// "[text]"; each list row contributes the second piece of its text split on double spaces.
		Timer closer = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					for (JOptionPane p : all(w, JOptionPane.class))
						shown.add(Arrays.deepToString((Object[]) p.getMessage()));
					for (JList<?> l : all(w, JList.class))
						for (int i = 0; i < l.getModel().getSize(); i++)
							shown.add(String.valueOf(l.getModel().getElementAt(i)).split("  ")[1]);
					w.dispose();
				}
		});
		closer.start();
		SwingUtilities.invokeAndWait(job);
		// Dialogs opened after the job returns are not closed.
		closer.stop();
	}

	/** The codes the parent field's finder lists, opened as the page's F4 opens it. */
	private List<String> parentFinder(KVisualDocument vd) throws Exception {
		// The fourth text field of the first page is the parent code field.
		final KTextField parent = all(page(vd, 0, 0), KTextField.class).get(3);
		shown.clear();
		// The action is called with a null event; withDialogs closes the finder dialog it opens
		// and records its rows.
		withDialogs(() -> parent.getActionMap().get("finder").actionPerformed(null));
		return new ArrayList<String>(shown);
	}

	private static List<Object> names(DataSet ds) {
		List<Object> rval = new ArrayList<Object>();
		for (Data row : ds.getChildren())
			rval.add(((DataSet) row).de("NAM").getContent());
		return rval;
	}

	/** The users' (0) or power users' (1) selector: its available rows' names, after clicking its button. */
	private static List<String> units(KVisualDocument vd, int which, final String button) throws Exception {
		// Selectors live on the first page of form 2. With a button given, the first available row
		// is selected and every button with that text is clicked, so ">" moves one row and, as the
		// first test shows, ">>" moves all of them.
		final KListSelector sel = all(page(vd, 2, 0), KListSelector.class).get(which);
		final List<String> rval = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			if (button != null) {
				all(sel, JList.class).get(0).setSelectedIndex(0);
				for (JButton b : all(sel, JButton.class))
					if (b.getText().equals(button))
						b.doClick();
			}
			JList<?> available = all(sel, JList.class).get(0);
			for (int i = 0; i < available.getModel().getSize(); i++)
				rval.add(((DataSet) available.getModel().getElementAt(i)).de("NAM").getContentString());
		});
		return rval;
	}

	@Test
	public void anAccountIsCreatedWithEveryPageAndRetrievedWithEveryValue() throws Exception {
		final KVisualDocument vd = open("New", null);
		KVisualPage cac = page(vd, 0, 0);
		// Positions matter here: the fourth field takes the parent code ROOT, which the stored
		// document resolves to IDE.PAR 1.
		type(cac, KTextField.class, "SHOP1", "Shop One", "01-02-2024", "ROOT", "Ann Smith", "75001", "Paris", "+33 1", "06 11",
				"01 22", "ann@shop.example");
		type(cac, JTextArea.class, "1 rue Haute");
		SwingUtilities.invokeAndWait(() -> all(cac, JComboBox.class).get(0).setSelectedItem("France"));
		type(page(vd, 0, 1), JTextArea.class, "Good customer");
		type(page(vd, 1, 0), KTextField.class, "BIL7", "PAY30");
		type(page(vd, 1, 0), JTextArea.class, "Monthly", "30 days");
		KVisualPage inv = page(vd, 1, 1);
		type(inv, KTextField.class, "Accounts", "10115", "Berlin", "+49 30", "0170", "030 1", "inv@shop.example");
		type(inv, JTextArea.class, "2 Hauptstrasse");
		SwingUtilities.invokeAndWait(() -> all(inv, JComboBox.class).get(0).setSelectedItem("Germany"));
		assertEquals(Arrays.asList("North", "South"), units(vd, 0, ">"));
		assertEquals(Arrays.asList(), units(vd, 1, ">>"));
		KVisualPage sec = page(vd, 3, 0);
		// The four fields fill PMIN, PMAX, EDAY and EWAR in order, and the third check box is CDT,
		// stored as true.
		type(sec, KTextField.class, "8", "20", "90", "10");
		SwingUtilities.invokeAndWait(() -> all(sec, JCheckBox.class).get(2).doClick());
		// the old passwords spin box, empty on a new account, steps by its arrow's action to 0, then 1
		final KSpinBox opc = all(sec, KSpinBox.class).get(0);
		for (int i = 0; i < 2; i++)
			SwingUtilities.invokeAndWait(() -> opc.getActionMap().get("increment").actionPerformed(new java.awt.event.ActionEvent(opc, 0, "")));
		final boolean[] ok = new boolean[1];
		// The commit runs under withDialogs so that any dialog it raises closes; shown then serves
		// as the failure message.
		withDialogs(() -> ok[0] = vd.commit());
		assertTrue(shown.toString(), ok[0]);
		// The new account's id, taken from the committed keys, is used to reopen it through
		// Retrieve.
		Integer id = (Integer) vd.getDocument().ds("keys").de("instanceId").getContent();

		KVisualDocument again = open("Retrieve", id);
		Document doc = again.getDocument();
		assertEquals("SHOP1", all(page(again, 0, 0), KTextField.class).get(0).getText());
		String[][] expected = { { "IDE.COD", "SHOP1" }, { "IDE.NAM", "Shop One" }, { "IDE.DTE", "01-02-2024" }, { "IDE.PAR", "1" },
				{ "TMP.PAR.COD", "ROOT" }, { "CTT.NAM", "Ann Smith" }, { "CTT.ADD", "1 rue Haute" }, { "CTT.ZIP", "75001" },
				{ "CTT.CIT", "Paris" }, { "CTT.CTY.NAM", "France" }, { "CTT.TEL", "+33 1" }, { "CTT.GSM", "06 11" },
				{ "CTT.FAX", "01 22" }, { "CTT.NET", "ann@shop.example" }, { "FRE", "Good customer" }, { "BIL.COD", "BIL7" },
				{ "BIL.DSC", "Monthly" }, { "PAY.COD", "PAY30" }, { "PAY.DSC", "30 days" }, { "INV.NAM", "Accounts" },
				{ "INV.ADD", "2 Hauptstrasse" }, { "INV.ZIP", "10115" }, { "INV.CIT", "Berlin" }, { "INV.CTY.NAM", "Germany" },
				{ "INV.TEL", "+49 30" }, { "INV.GSM", "0170" }, { "INV.FAX", "030 1" }, { "INV.NET", "inv@shop.example" },
				{ "SEC.PMIN", "8" }, { "SEC.PMAX", "20" }, { "SEC.EDAY", "90" }, { "SEC.EWAR", "10" }, { "SEC.CDT", "true" },
				{ "SEC.OPC", "1" } };
		// Values are compared as String.valueOf of each path's content, so numbers and booleans
		// are matched as text.
		for (String[] e : expected)
			assertEquals(e[0], e[1], String.valueOf(doc.getData(e[0]).getContent()));
		// Users hold only Headquarters, the first row that ">" moved; power users hold all three,
		// since ">>" emptied their available list.
		assertEquals(Arrays.asList("Headquarters"), names(doc.ds("AUTH").ds("USR")));
		assertEquals(Arrays.asList("Headquarters", "North", "South"), names(doc.ds("AUTH").ds("PUSR")));
		// the stored account joined the tree the directory answers with
		assertTrue(CacInfo.getInstance(1).getTreeCacsCode().contains("SHOP1"));
	}

	@Test
	public void theParentCheckRefusesTheAccountAndItsTreeAndItsFinderHidesThem() throws Exception {
		final KVisualDocument vd = open("Retrieve", 2);
		// Account 2, opened by admin, is not a restricted operation.
		assertFalse(VP_CacBUs.isRestrictedOp(vd.getDocument().getStartedOperation()));
		DataField par = vd.getDocument().ds("TMP").ds("PAR").de("COD");
		// The finder leaves out BRANCHA and BRANCHA1, which the SELF message shows are this
		// account and the accounts below it.
		assertEquals(Arrays.asList("ROOT", "BRANCHB"), parentFinder(vd));
		for (String code : new String[] { "BRANCHA", "BRANCHA1" }) {
			set(par, code);
			assertEquals(SELF, par.getErrorMessage());
		}
		final boolean[] ok = { true };
		shown.clear();
		// The standing parent error blocks the commit, and its message is the only dialog text
		// recorded.
		withDialogs(() -> ok[0] = vd.commit());
		assertFalse(ok[0]);
		assertEquals(Arrays.asList("[" + SELF + "]"), shown);
		set(par, "NOSUCH");
		assertEquals("Unknown customer account.", par.getErrorMessage());
		set(par, "BRANCHB");
		assertNull(par.getErrorMessage());
		assertEquals(3, vd.getDocument().ds("IDE").de("PAR").getContent());
		// the units offered follow the parent: BRANCHB has South only
		assertEquals(Arrays.asList("South"), units(vd, 0, null));
		set(par, null);
		// Clearing the parent code leaves no message for admin.
		assertNull(par.getErrorMessage());
	}

	@Test
	public void aBranchUserStaysInsideTheTree() throws Exception {
		signIn("branch");
		final KVisualDocument vd = open("New", null);
		// For branch, New is a restricted operation, and the finder offers only the branch's own
		// tree.
		assertTrue(VP_CacBUs.isRestrictedOp(vd.getDocument().getStartedOperation()));
		assertEquals(Arrays.asList("BRANCHA", "BRANCHA1"), parentFinder(vd));
		type(page(vd, 0, 0), KTextField.class, "SHOP2");
		final boolean[] ok = { true };
		shown.clear();
		// Committing with no parent would place the account at root level, which branch is
		// refused.
		withDialogs(() -> ok[0] = vd.commit());
		assertFalse(ok[0]);
		assertEquals(Arrays.asList("[" + ROOT + "]"), shown);
		DataField par = vd.getDocument().ds("TMP").ds("PAR").de("COD");
		// Codes outside branch's tree are refused with the BRANCH message.
		for (String code : new String[] { "ROOT", "BRANCHB" }) {
			set(par, code);
			assertEquals(BRANCH, par.getErrorMessage());
		}
		// a seeded code is typed into the parent field, whose format takes it whole
		type(page(vd, 0, 0), KTextField.class, null, null, null, "BRANCHA1");
		assertEquals("BRANCHA1", par.getContent());
		assertNull(par.getErrorMessage());
		// With BRANCHA1 as parent, the power users' selector offers North only.
		assertEquals(Arrays.asList("North"), units(vd, 1, null));
		withDialogs(() -> ok[0] = vd.commit());
		assertTrue(ok[0]);
	}
}
