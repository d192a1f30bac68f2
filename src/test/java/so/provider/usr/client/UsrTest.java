/*
 * Drives the user account pages VP_Usr and VP_Fct against a new signed-in in-process server per
 * test, opening New or Retrieve windows through the Users shortcut. Values are typed on the event
 * dispatch thread through onEdt. Modal dialogs raised by an action, such as the account finder or
 * commit's errors, are answered by a Swing timer started just before the blocking call and stopped
 * after it. Results are checked through the widgets, through the document read back by Retrieve,
 * and through the server's stored documents and user records.
 */
package so.provider.usr.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static so.kernel.client.Components.all;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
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
import so.kernel.client.VisualForm;
import so.kernel.core.BinderShortcut;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.SubDataSet;
import so.kernel.core.SubDocument;
import so.kernel.core.OperationClass;
import so.provider.usr.D_Usr;
import so.provider.usr.client.ClientUserDecorator.FctPage;
import so.provider.usr.client.ClientUserDecorator.UsrPage;
import so.server.InProcessServer;
import so.server.SignIn;
import so.swing.KTablePanel;
import so.swing.KTextAreaScroll;

/**
 * User accounts through VP_Usr and VP_Fct, opened from the "so.admin Users" shortcuts.
 */
public class UsrTest {

	private InProcessServer server;

	@Before
	public void signIn() {
		server = SignIn.signIn(new InProcessServer());
		ClientBinder.setServer(server);
	}

	/**
	 * Like Runnable, but may throw the checked exceptions of calls such as Document.insertString.
	 */
	private interface EdtTask {
		void run() throws Exception;
	}

	/**
	 * Runs the task in invokeAndWait and rethrows its checked exception on the calling thread; an
	 * Error such as a failed assertion comes out of invokeAndWait wrapped. The second, empty
	 * invokeAndWait returns only after events the task queued with invokeLater have run, so
	 * callers see their effects. Must not be called on the event dispatch thread.
	 */
	private static void onEdt(EdtTask task) throws Exception {
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				task.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/**
	 * A null id gives no key set, as for New; otherwise a key set of one ID field selects the user
	 * to Retrieve.
	 */
	private KVisualDocument open(String op, Object id) {
		DataSet keys = null;
		if (id != null) {
			keys = new DataSet("keys");
			keys.addData(new DataField("ID", id));
		}
		BinderShortcut sc = new BinderShortcut(0, 0, false, "Users", "so.admin Users", op);
		return (KVisualDocument) VisualBinderManager.startUserTransactionVisualBinder(sc, new OperationClass(op, keys));
	}

	/**
	 * First page of the type across all forms of the document; an AssertionError if none.
	 */
	private static <P extends KVisualPage> P page(KVisualDocument vd, Class<P> type) {
		for (VisualForm f : vd.getForms())
			for (KVisualPage p : f.getPages())
				if (type.isInstance(p))
					return type.cast(p);
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Opens the account finder (F4 on the field) and returns the codes it lists, picking the one given. */
	private static List<String> accountFinder(VP_Usr usr, String pick) throws Exception {
		List<String> listed = new ArrayList<String>();
		// Fires while the finder is shown modally, because the modal loop keeps dispatching timer
		// events.
		Timer picker = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof FinderDialog && w.isShowing()) {
					JList<?> list = all(w, JList.class).get(0);
					for (int i = 0; i < list.getModel().getSize(); i++) {
						// The code is the second part of the entry's text split at two spaces.
						listed.add(list.getModel().getElementAt(i).toString().split("  ")[1]);
						// A null pick matches nothing, so OK is clicked with nothing selected.
						if (listed.get(i).equals(pick))
							list.setSelectedIndex(i);
					}
					for (JButton b : all(w, JButton.class))
						if ("OK".equals(b.getText()))
							b.doClick();
					w.dispose();
				}
		});
		picker.start();
		JTextComponent field = (JTextComponent) usr.getVisualComponent(UsrPage.FLD_ACCOUNT);
		// Calls the field's "finder" action directly; onEdt blocks until the picker has closed the
		// dialog.
		onEdt(() -> field.getActionMap().get("finder").actionPerformed(null));
		// Stopped so it does not answer finders opened by later calls.
		picker.stop();
		return listed;
	}

	private static List<String> names(JList<?> list) throws Exception {
		// An empty pass on the event thread, so pending list updates are in the model before it is
		// read.
		onEdt(() -> {
		});
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getModel().getSize(); i++)
			out.add(((DataSet) list.getModel().getElementAt(i)).de("NAM").getContentString());
		return out;
	}

	/**
	 * Clicks every button with exactly this text, not only the first.
	 */
	private static void click(Container c, String text) {
		for (JButton b : all(c, JButton.class))
			if (text.equals(b.getText()))
				b.doClick();
	}

	/**
	 * Inserting one character at a time at the end goes through the field's document as typing
	 * would, so per-insert filters see each character.
	 */
	private static void type(JTextComponent c, String text) throws Exception {
		for (char ch : text.toCharArray())
			c.getDocument().insertString(c.getDocument().getLength(), String.valueOf(ch), null);
	}

	@Test
	public void aNewUserIsStoredWithEveryValueAndReadBack() throws Exception {
		KVisualDocument vd = open("New", null);
		VP_Usr usr = page(vd, VP_Usr.class);
		VP_Fct fct = page(vd, VP_Fct.class);
		JTextField login = (JTextField) usr.getVisualComponent(UsrPage.FLD_USER);
		onEdt(() -> {
			// The login field drops each "@": "@ad@@min@" becomes "admin", and typing "jo@hn"
			// gives "john".
			login.getDocument().insertString(0, "@ad@@min@", null);
			assertEquals("admin", login.getText());
			login.setText("");
			type(login, "jo@hn");
		});
		// The signed-in user, not restricted, is offered all four accounts; BRANCHA is picked.
		assertEquals(Arrays.asList("ROOT", "BRANCHA", "BRANCHB", "BRANCHA1"), accountFinder(usr, "BRANCHA"));
		onEdt(() -> {
			type((JTextComponent) usr.getVisualComponent(UsrPage.FLD_NAME), "John Smith");
			type(((KTextAreaScroll) usr.getVisualComponent(UsrPage.FTX_ADD)).getTextArea(), "1 Main Street");
			type((JTextComponent) usr.getVisualComponent(UsrPage.FLD_CITY), "Rome");
			((JComboBox<?>) usr.getVisualComponent(UsrPage.FCX_CTY_NAM)).setSelectedItem("Italy");
			type((JTextComponent) usr.getVisualComponent(UsrPage.FLD_EMAIL), "john@example.org");
			type((JTextComponent) fct.getVisualComponent(FctPage.FLD_JOB_TITLE), "Clerk");
			((JCheckBox) fct.getVisualComponent(FctPage.FLD_POWER_USER)).doClick();
		});
		KListSelector bus = (KListSelector) fct.getVisualComponent(FctPage.FLD_BUSINESS_UNIT);
		onEdt(() -> {
			// ">>" moves every offered unit, here Headquarters and North, into the selection.
			click(bus, ">>");
			// The access check boxes in order; the first and third are ticked.
			List<JCheckBox> flags = all((Container) fct.getVisualComponent(FctPage.ACCESS), JCheckBox.class);
			flags.get(0).doClick();
			flags.get(2).doClick();
			JTable table = ((KTablePanel) fct.getVisualComponent(FctPage.FLD_PROPERTIES)).getTable();
			// The first properties row becomes the pair printer, floor 2.
			table.setValueAt("printer", 0, 0);
			table.setValueAt("floor 2", 0, 1);
			assertTrue(vd.commit());
		});

		// The id the committed New document was given, used to Retrieve it.
		Object id = vd.getDocument().ds("keys").de("instanceId").getContent();
		KVisualDocument again = open("Retrieve", id);
		VP_Usr usrAgain = page(again, VP_Usr.class);
		assertEquals("john", ((JTextField) usrAgain.getVisualComponent(UsrPage.FLD_USER)).getText());
		// The holder field shows the name of the picked account.
		assertEquals("Branch A", ((JTextField) usrAgain.getVisualComponent(UsrPage.FLD_HOLDER)).getText());
		List<Boolean> ticked = new ArrayList<Boolean>();
		for (JCheckBox box : all((Container) page(again, VP_Fct.class).getVisualComponent(FctPage.ACCESS), JCheckBox.class))
			ticked.add(box.isSelected());
		assertEquals(Arrays.asList(true, false, true), ticked);
		D_Usr doc = (D_Usr) again.getDocument();
		assertEquals("john", value(doc, "IDE.NAM"));
		assertEquals("BRANCHA", value(doc, "IDE.CAC.COD"));
		assertEquals("Branch A", value(doc, "IDE.CAC.NAM"));
		assertEquals("John Smith", value(doc, "DAT.FUL"));
		assertEquals("1 Main Street", value(doc, "DAT.ADD"));
		assertEquals("Rome", value(doc, "DAT.CIT"));
		assertEquals("Italy", value(doc, "DAT.CTY.NAM"));
		assertEquals("john@example.org", value(doc, "DAT.EML"));
		assertEquals("Clerk", value(doc, "EMP.JOB"));
		// The ticked power user box is stored as 1.
		assertEquals(1, value(doc, "ATH.PUSR"));
		// Ticking boxes 0 and 2 sets bits 1 and 4, so AFL is 5.
		assertEquals(1 | 4, value(doc, "ATH.AFL"));
		// Property rows are stored as a map from the first column to the second.
		assertEquals(Map.of("printer", "floor 2"), value(doc, "USP.PRO"));
		List<Object> units = new ArrayList<Object>();
		for (Data row : doc.ds("EMP").ds("BUS").getChildren())
			units.add(((DataSet) row).de("NAM").getContent());
		assertEquals(Arrays.asList("Headquarters", "North"), units);
		// The login is also registered as a server user.
		assertEquals("john", server.findUser("john").login());
	}

	@Test
	public void aRestrictedUsersAccountFinderListsOnlyTheAccountsOfTheirTree() throws Exception {
		// Later documents are opened as the user branch; the finder is only read, with no pick.
		server.setUser("branch");
		VP_Usr usr = page(open("New", null), VP_Usr.class);
		assertEquals(Arrays.asList("BRANCHA", "BRANCHA1"), accountFinder(usr, null));
	}

	/** The power users of BRANCHA get South as well. */
	@Test
	public void theUnitsOfferedFollowTheAccountAndThePowerUserFlag() throws Exception {
		// South, unit 3, is added only to BRANCHA's power-user units and committed before the
		// window opens.
		String cac = "so.provider.cac.D_Cac";
		DataSet keys = new DataSet("keys");
		keys.addData(new DataField("ID", server.getAccountByCode("BRANCHA").id()));
		Document branchA = server.startOperation(cac, "Retrieve", keys);
		SubDocument south = new SubDocument();
		south.addData(new DataField("ID", 3));
		south.addData(new DataField("NAM", "South"));
		((SubDataSet) branchA.ds("AUTH").ds("PUSR")).add(south);
		server.commit(branchA);

		KVisualDocument vd = open("New", null);
		VP_Usr usr = page(vd, VP_Usr.class);
		VP_Fct fct = page(vd, VP_Fct.class);
		KListSelector selector = (KListSelector) fct.getVisualComponent(FctPage.FLD_BUSINESS_UNIT);
		JList<?> available = all(selector, JList.class).get(0);
		JCheckBox powerUser = (JCheckBox) fct.getVisualComponent(FctPage.FLD_POWER_USER);
		// No account is chosen yet, so no unit is offered.
		assertEquals(Arrays.asList(), names(available));
		accountFinder(usr, "BRANCHA");
		assertEquals(Arrays.asList("Headquarters", "North"), names(available));
		// Ticking power user adds the account's power-user units, here South.
		onEdt(powerUser::doClick);
		assertEquals(Arrays.asList("Headquarters", "North", "South"), names(available));
		onEdt(() -> {
			// South, the third entry, moves to the selection with ">", leaving two offered.
			available.setSelectedIndex(2);
			click(selector, ">");
		});
		assertEquals(Arrays.asList("Headquarters", "North"), names(available));
		// Changing account empties the chosen units and offers BRANCHB's instead, here only South.
		accountFinder(usr, "BRANCHB");
		assertEquals(0, vd.getDocument().ds("EMP").ds("BUS").size());
		assertEquals(Arrays.asList("South"), names(available));
	}

	@Test
	public void anUnknownAccountAndATakenLoginAreRefused() throws Exception {
		KVisualDocument vd = open("New", null);
		VP_Usr usr = page(vd, VP_Usr.class);
		onEdt(() -> {
			type((JTextComponent) usr.getVisualComponent(UsrPage.FLD_USER), "branch");
			// NOPE matches no account, so the code field gets an error at once.
			type((JTextComponent) usr.getVisualComponent(UsrPage.FLD_ACCOUNT), "NOPE");
		});
		assertEquals("Unknown customer account.", usr.ds("IDE").ds("CAC").de("COD").getErrorMessage());
		List<String> titles = new ArrayList<String>();
		// Refused on the client with an "Error" dialog; after ROOT is picked, the taken login
		// "branch" is refused by the server with "Server error".
		assertFalse(commit(vd, titles));
		accountFinder(usr, "ROOT");
		assertFalse(commit(vd, titles));
		assertEquals(Arrays.asList("Error", "Server error"), titles);
		// Neither commit stored a user, so the count stays at two.
		assertEquals(2, server.getStoredDocuments(D_Usr.class.getName()).size());
	}

	/** Commits, closing and noting each dialog the commit shows. */
	private static boolean commit(KVisualDocument vd, List<String> titles) throws Exception {
		// Closes every showing dialog each 100 ms and notes its title; it runs while commit waits
		// on a modal dialog.
		Timer closer = new Timer(100, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					titles.add(((JDialog) w).getTitle());
					w.dispose();
				}
		});
		closer.start();
		boolean[] ok = new boolean[1];
		onEdt(() -> ok[0] = vd.commit());
		closer.stop();
		return ok[0];
	}

	/**
	 * Content of the data at a dotted path such as "IDE.CAC.COD".
	 */
	private static Object value(DataSet doc, String path) {
		return doc.getData(path).getContent();
	}
}
