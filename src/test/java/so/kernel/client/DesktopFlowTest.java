/*
 * Runs the client against an InProcessServer that is signed in before each test, and checks three
 * flows. Showing the desktop signs in as admin, and the library tree lists each stored shortcut's
 * description. A commit that a server rule refuses returns false, fires no done event, stores
 * nothing and hands the exception to the window's error messenger. An attached finder lists only
 * the rows its row rule leaves visible and copies the picked row's code into the field. Swing work
 * runs on the EDT through invokeAndWait.
 */
package so.kernel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static so.kernel.client.Components.all;
import static so.kernel.client.Components.first;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreeModel;

import org.junit.Before;
import org.junit.Test;

import so.kernel.core.AttachedFinderInfo;
import so.kernel.core.BinderShortcut;
import so.kernel.core.Data;
import so.kernel.core.DataField;
import so.kernel.core.KDocument;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.OperationClass;
import so.kernel.core.events.FinderEvent;
import so.kernel.core.events.PrepareAttachedFinderEvent;
import so.kernel.core.exceptions.ServerRuleException;
import so.server.InProcessServer;
import so.server.SignIn;

/**
 * The start, a commit the server replacement refuses, and the attached finder.
 */
public class DesktopFlowTest {

	/** A document the tests store. */
	public static class D_Probe extends KDocument {
		private static final long serialVersionUID = 1L;

		public D_Probe() {
			// Each probe document has one field, COD, which the finder test fills and reads.
			add("COD");
		}
	}

	/** Its window, with an error messenger that records what reaches it. */
	public static class ProbeVD extends KVisualDocument {
		private static final long serialVersionUID = 1L;
		/**
		 * Static, so it collects the exceptions of every ProbeVD; the refusal test expects exactly
		 * one.
		 */
		static final List<ServerRuleException> shown = new ArrayList<ServerRuleException>();

		/**
		 * The messenger simply appends each exception it gets to shown.
		 */
		public static ErrorMessenger getErrorMessenger() {
			return shown::add;
		}
	}

	private InProcessServer server;

	@Before
	public void signIn() {
		server = SignIn.signIn(new InProcessServer());
		// Client binders made afterwards talk to this server.
		ClientBinder.setServer(server);
	}

	@Test
	public void startSignsInTheSeededUserAndListsTheSeededShortcuts() throws Exception {
		final VisualTemplatesFolder[] library = new VisualTemplatesFolder[1];
		// A one-element array lets the EDT lambda hand back the desktop's library folder.
		SwingUtilities.invokeAndWait(() -> library[0] = DesktopMain.showDesktop());
		assertEquals("admin", server.getUser());
		List<String> expected = new ArrayList<String>();
		for (Data d : server.getLibrary().getChildren())
			expected.add(((BinderShortcut) d).getDescription());
		List<String> shown = new ArrayList<String>();
		TreeModel model = library[0].getTree().getModel();
		collect(model, model.getRoot(), shown);
		// The size check catches duplicates that the set comparison on the next line would hide.
		assertEquals(expected.size(), shown.size());
		assertEquals(new HashSet<String>(expected), new HashSet<String>(shown));
	}

	/**
	 * Walks depth-first and records every node below the root, but not the root itself, by its
	 * toString label.
	 */
	private static void collect(TreeModel model, Object node, List<String> out) {
		for (int i = 0; i < model.getChildCount(node); i++) {
			Object child = model.getChild(node, i);
			out.add(child.toString());
			collect(model, child, out);
		}
	}

	@Test
	public void aCommitTheServerRefusesReachesTheErrorMessenger() throws Exception {
		// A rule that throws on every commit, so any store is refused.
		server.register((doc, s) -> {
			throw InProcessServer.error("Mail nobody is unknown");
		});
		final D_Probe doc = new D_Probe();
		doc.setStartedOperation(new OperationClass("New"));
		final boolean[] accepted = new boolean[1];
		final int[] done = new int[1];
		// Counts OPERATION_DONE events; a refused commit must leave this at 0.
		doc.addRule(e -> done[0]++, KernelEventConstants.OPERATION_DONE);
		SwingUtilities.invokeAndWait(() -> {
			ProbeVD vd = new ProbeVD();
			vd.open(doc, new ClientBinder("probe", D_Probe.class.getName()));
			accepted[0] = vd.commit();
		});
		assertFalse(accepted[0]);
		assertEquals(0, done[0]);
		assertEquals(1, ProbeVD.shown.size());
		assertEquals("Mail nobody is unknown", ProbeVD.shown.get(0).getErrors().get(0).getErrorMsg());
		// Nothing of the probe type was stored.
		assertEquals(0, server.find(D_Probe.class.getName()).size());
	}

	@Test
	public void theAttachedFinderListsOnlyTheRowsItsRulesLeave() throws Exception {
		// Stores two probes, one the row rule keeps and one it hides.
		for (String code : new String[] { "KEEP", "HIDE" }) {
			D_Probe stored = new D_Probe();
			stored.de("COD").tryToSetContent(code);
			server.commit(stored);
		}
		D_Probe doc = new D_Probe();
		final DataField target = doc.add("PAR");
		AttachedFinderInfo afi = new AttachedFinderInfo(D_Probe.class.getName(), "COD");
		target.setAttachedFinder(afi);
		// When the finder is prepared, this adds a row rule that hides each row whose COD is
		// "HIDE".
		afi.addRule(e -> ((PrepareAttachedFinderEvent) e).getFinderInfo().addRule(row -> {
			FinderEvent fe = (FinderEvent) row;
			fe.show(!"HIDE".equals(fe.getDocument().de("COD").getContent()));
		}), KernelEventConstants.PREPARE_ATTACHED_FINDER);
		final int[] listed = { -1 };
		// Polls every 200 ms on the EDT. pick is stopped as soon as invokeAndWait returns, so the
		// dialog has to be answered while openAttachedFinder is still running.
		Timer pick = new Timer(200, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof FinderDialog && w.isShowing()) {
					JList<?> list = first(w, JList.class);
					// The list's size after the rule ran, i.e. the rows the finder shows.
					listed[0] = list.getModel().getSize();
					list.setSelectedIndex(0);
					for (JButton b : all(w, JButton.class))
						if ("OK".equals(b.getText()))
							b.doClick();
					// Disposed after the clicks, so later ticks no longer find it showing.
					w.dispose();
				}
		});
		pick.start();
		SwingUtilities.invokeAndWait(() -> VisualBinderManager.openAttachedFinder(null, target));
		pick.stop();
		assertEquals(1, listed[0]);
		// Row 0 was the only row left, so its code lands in the field.
		assertEquals("KEEP", target.getContent());
	}
}
