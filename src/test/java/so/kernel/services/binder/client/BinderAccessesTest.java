/*
 * Drives the binder accesses editor against an in-process server that is signed in before each
 * test. It opens a binder's editor through library shortcut 35, works its unit combo, operation
 * lists and role table on the EDT, and commits. It then reads the stored binder and checks what
 * the library and access rights offer a "branch" user. Components are found by type and position,
 * so the helpers depend on the order of the page's layout.
 */
package so.kernel.services.binder.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static so.kernel.client.Components.all;
import static so.kernel.client.Components.first;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import so.kernel.client.ClientBinder;
import so.kernel.client.KVisualDocument;
import so.kernel.client.VisualBinderManager;
import so.kernel.core.BinderShortcut;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.OperationClass;
import so.kernel.core.exceptions.ServerRuleException;
import so.kernel.services.binder.D_Binder;
import so.server.InProcessServer;
import so.server.SignIn;
import so.swing.KComboBox;
import so.swing.KTable;

/**
 * Binder accesses per business unit through VP_Accesses, opened from the library's "Binder
 * accesses" shortcut, and their effect on a user of the unit.
 */
public class BinderAccessesTest {

	private static final String CAC = "so.admin Customer account";

	private InProcessServer server;

	@Before
	public void signIn() {
		server = SignIn.signIn(new InProcessServer());
		// Client-side calls such as ClientBinder.getServer().checkAccessRight then reach this same
		// server.
		ClientBinder.setServer(server);
	}

	/**
	 * Scans the server's binder rows for the NAM and returns the keys' instanceId; an unknown name
	 * fails the test, carrying that name.
	 */
	private Object binderId(String binderName) {
		for (DataSet row : server.find(D_Binder.class.getName()))
			if (binderName.equals(row.de("NAM").getContent()))
				return row.ds("keys").de("instanceId").getContent();
		throw new AssertionError(binderName);
	}

	private KVisualDocument open(String binderName) {
		DataSet keys = new DataSet("keys");
		keys.addData(new DataField("ID", binderId(binderName)));
		BinderShortcut sc = server.getShortcut(35);
		// The editor opens on the chosen binder through the shortcut's own operation.
		return (KVisualDocument) VisualBinderManager.startUserTransactionVisualBinder(sc,
				new OperationClass(sc.getOperation(), keys));
	}

	/** The texts of the operations selector's list: 0 available, 1 allowed. */
	private static List<String> ops(KVisualDocument vd, int list) {
		@SuppressWarnings("rawtypes")
		ListModel m = all(vd, JList.class).get(list).getModel();
		List<String> rval = new ArrayList<String>();
		for (int i = 0; i < m.getSize(); i++)
			rval.add(((DataSet) m.getElementAt(i)).de("NAM").getContentString());
		return rval;
	}

	/** The ids of the ticked roles. */
	private static List<Integer> roles(KVisualDocument vd) {
		KTable t = first(vd, KTable.class);
		List<Integer> rval = new ArrayList<Integer>();
		// Column 0 holds the tick and column 1 the role id.
		for (int r = 0; r < t.getRowCount(); r++)
			if (Boolean.TRUE.equals(t.getValueAt(r, 0)))
				rval.add((Integer) t.getValueAt(r, 1));
		return rval;
	}

	private static void chooseUnit(KVisualDocument vd, String name) {
		KComboBox combo = first(vd, KComboBox.class);
		// Matches on the label text; no match leaves the selection as it is, and with several
		// matches the last one wins.
		for (int i = 0; i < combo.getItemCount(); i++)
			if (name.equals(combo.getItemAt(i)))
				combo.setSelectedIndex(i);
	}

	private static void allow(KVisualDocument vd, String op) {
		@SuppressWarnings("rawtypes")
		JList available = all(vd, JList.class).get(0);
		// Selects the operation in the available list, then clicks every ">" button, which the
		// test expects to move it into the allowed list.
		available.setSelectedIndex(ops(vd, 0).indexOf(op));
		for (AbstractButton b : all(vd, AbstractButton.class))
			if (">".equals(b.getText()))
				b.doClick();
	}

	private static void tickRole(KVisualDocument vd, int roleId) {
		KTable t = first(vd, KTable.class);
		for (int r = 0; r < t.getRowCount(); r++)
			if (Integer.valueOf(roleId).equals(t.getValueAt(r, 1)))
				t.setValueAt(Boolean.TRUE, r, 0);
	}

	/** The stored unit's rows of the set: OPS names or ROL ids. */
	private List<Object> stored(String binderName, int unit, String set) {
		// Walks the stored binder's BUS rows to the unit whose ID matches and returns the first
		// value of each row in the set; it returns null when the binder or unit is not found.
		for (Document d : server.getStoredDocuments(D_Binder.class.getName()))
			if (binderName.equals(d.de("NAM").getContent()))
				for (Data bu : d.ds("BUS").getChildren())
					if (Integer.valueOf(unit).equals(((DataSet) bu).de("ID").getContent())) {
						List<Object> rval = new ArrayList<Object>();
						for (Data row : ((DataSet) bu).ds(set).getChildren())
							rval.add(((DataSet) row).getDataAt(0).getContent());
						return rval;
					}
		return null;
	}

	private boolean libraryOffers(int shortcutId) {
		// Reads the library of the server's current user, which setUser changes.
		for (Data d : server.getLibrary().getChildren())
			if (((BinderShortcut) d).getShortcutId() == shortcutId)
				return true;
		return false;
	}

	@Test
	public void eachUnitShowsAndStoresItsOwnAccessesAndAUserOfTheUnitLosesTheRemovedOperations() throws Exception {
		final KVisualDocument vd = open(CAC);
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(List.of("New", "Retrieve", "View"), ops(vd, 1));
			assertEquals(List.of(1, 2), roles(vd));

			// A unit chosen for the first time starts with nothing allowed and no roles ticked,
			// separate from the default unit's accesses.
			chooseUnit(vd, "North");
			assertEquals(List.of(), ops(vd, 1));
			assertEquals(List.of(), roles(vd));
			allow(vd, "View");
			tickRole(vd, 2);
			assertEquals(List.of("New", "Retrieve"), ops(vd, 0));

			// Switching units and back shows that North keeps its uncommitted edits while the
			// default unit keeps its own.
			chooseUnit(vd, "--- DEFAULT ---");
			assertEquals(List.of("New", "Retrieve", "View"), ops(vd, 1));
			chooseUnit(vd, "North");
			assertEquals(List.of("View"), ops(vd, 1));
			assertEquals(List.of(2), roles(vd));
			assertTrue(vd.commit());
		});
		// North's choices are stored under unit 2, and the default unit, 0, is left unchanged.
		assertEquals(List.of("View"), stored(CAC, 2, "OPS"));
		assertEquals(List.of(2), stored(CAC, 2, "ROL"));
		assertEquals(List.of("New", "Retrieve", "View"), stored(CAC, 0, "OPS"));
		assertEquals(List.of(1, 2), stored(CAC, 0, "ROL"));

		// the administrator's unit follows the default unit
		assertTrue(libraryOffers(10));
		// As "branch", the library, checkAccessRight and startOperation are expected to follow
		// North's committed accesses, so New, which is no longer allowed, is refused with a
		// ServerRuleException.
		server.setUser("branch");
		assertFalse(libraryOffers(10));
		assertFalse(libraryOffers(11));
		assertTrue(libraryOffers(12));
		assertTrue(libraryOffers(13));
		assertFalse(ClientBinder.getServer().checkAccessRight(11, 2));
		assertTrue(ClientBinder.getServer().checkAccessRight(12, 2));
		try {
			server.startOperation(server.getDocumentClass(CAC), "New", null);
			fail("New is refused to the unit");
		} catch (ServerRuleException e) {
			assertTrue(e.getMessage().contains("do not allow the operation New"));
		}
	}

	@Test
	public void anOperationIsRefusedToARoleTheUnitDoesNotEnable() throws Exception {
		// North allows View here, but only role 1 is ticked; the branch user then loses shortcut
		// 12 while the admin keeps it.
		final KVisualDocument vd = open(CAC);
		SwingUtilities.invokeAndWait(() -> {
			chooseUnit(vd, "North");
			allow(vd, "View");
			tickRole(vd, 1);
			assertTrue(vd.commit());
		});
		server.setUser("branch");
		assertFalse(libraryOffers(12));
		server.setUser("admin");
		assertTrue(libraryOffers(12));
	}

	@Test
	public void withoutUnitsTheBinderOperationsAreLoadedAfterTheStart() throws Exception {
		DataSet keys = new DataSet("keys");
		keys.addData(new DataField("ID", binderId(CAC)));
		final Document doc = server.startOperation(D_Binder.class.getName(), "Retrieve", keys);
		// With both references cleared, the view opens without units and loads the binder
		// operations itself after it starts.
		doc.setRef("BUS_TAB", null);
		doc.setRef(D_Binder.OPS_TAB, null);
		final CountDownLatch loaded = new CountDownLatch(1);
		// The latch opens on event 2031 from the document; waiting on the test thread, outside
		// invokeAndWait, leaves the EDT free meanwhile, and the test fails after 10 seconds.
		doc.addRule(e -> loaded.countDown(), 2031);
		final KVisualDocument[] vd = new KVisualDocument[1];
		SwingUtilities.invokeAndWait(() -> {
			vd[0] = new VD_Binder();
			vd[0].open(doc, new ClientBinder("so.admin Binders", D_Binder.class.getName()));
		});
		assertTrue(loaded.await(10, TimeUnit.SECONDS));
		SwingUtilities.invokeAndWait(() -> {
			@SuppressWarnings("rawtypes")
			JList allowed = all(vd[0], JList.class).get(1);
			allowed.setSelectedIndex(ops(vd[0], 1).indexOf("View"));
			// Clicking "<" moves the selected View back, so it becomes the only available
			// operation.
			for (AbstractButton b : all(vd[0], AbstractButton.class))
				if ("<".equals(b.getText()))
					b.doClick();
			assertEquals(List.of("View"), ops(vd[0], 0));
		});
	}
}
