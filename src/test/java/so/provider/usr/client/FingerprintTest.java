/*
 * Drives the fingerprint page of a retrieved user end to end. Before each test a fresh server is
 * signed in, the desktop is shown, and a timer records and closes each option-pane dialog along
 * with the four status colours at that moment. open retrieves the user, finds the VP_Fingerprint
 * page, selects every tab on its path and waits until scanning is enabled and a finger image is
 * shown; tests then place fingers on the device, click the page's buttons and listen to the device
 * for generalized records. close detaches those listeners and disposes the document so the next
 * test starts clean.
 */
package so.provider.usr.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static so.kernel.client.Components.first;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.naming.InitialContext;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import so.fingerprint.FingerprintDirector;
import so.fingerprint.FingerprintImage;
import so.fingerprint.FingerprintListener;
import so.fingerprint.FingerprintRecord;
import so.kernel.client.ClientBinder;
import so.kernel.client.DesktopMain;
import so.kernel.client.KVisualDocument;
import so.kernel.client.KVisualPage;
import so.kernel.client.VisualBinderManager;
import so.kernel.client.VisualForm;
import so.kernel.core.BinderShortcut;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.Document;
import so.kernel.core.OperationClass;
import so.provider.usr.D_Usr;
import so.provider.usr.client.ClientUserDecorator.FingerprintPage;
import so.server.InProcessServer;
import so.server.SignIn;
import so.util.crypto.SOSpi;

/**
 * Fingerprints through VP_Fingerprint in the SEC form of a retrieved user, scanned by the device
 * stand-in.
 */
public class FingerprintTest {

	private static final String USR = D_Usr.class.getName();

	private InProcessServer server;
	private FingerprintDirector device;
	private KVisualDocument vd;
	private VP_Fingerprint page;
	/**
	 * Messages of the option panes closed by the timer, in the order shown.
	 */
	private final List<Object> messages = new ArrayList<Object>();
	/** The statuses' colours while the success message was shown. */
	private final List<Color> statusesAtMessage = new ArrayList<Color>();
	/**
	 * Byte form of each generalized record the device reports, with null kept when it reports
	 * none, in arrival order.
	 */
	private final List<byte[]> records = new ArrayList<byte[]>();
	/**
	 * Listeners added to the device during a test, kept so close can detach them and later tests
	 * get no stray callbacks.
	 */
	private final List<FingerprintListener> added = new ArrayList<FingerprintListener>();
	private Timer closer;

	@Before
	public void signIn() throws Exception {
		server = SignIn.signIn(new InProcessServer());
		ClientBinder.setServer(server);
		device = FingerprintDirector.getFingerprintDirector();
		SwingUtilities.invokeAndWait(() -> DesktopMain.sharedInstance().setVisible(true));
		closer = new Timer(100, e -> {
			for (Window w : Window.getWindows()) {
				// Only showing dialogs that contain a JOptionPane are handled; other windows are
				// left alone.
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? first((Container) w, JOptionPane.class) : null;
				if (pane != null) {
					messages.add(pane.getMessage());
					// The status colours are sampled while the message is up, before disposal, so
					// a test can see what they were when it appeared.
					for (FingerprintPage s : new FingerprintPage[] { FingerprintPage.STATUS1, FingerprintPage.STATUS2,
							FingerprintPage.STATUS3, FingerprintPage.STATUS4 })
						statusesAtMessage.add(control(s).getBackground());
					w.dispose();
				}
			}
		});
		closer.start();
	}

	@After
	public void close() throws Exception {
		// The timer stops first, then listeners are detached and the document is disposed on the
		// EDT when one was opened.
		closer.stop();
		for (FingerprintListener l : added)
			device.removeFingerprintListener(l);
		if (vd != null)
			SwingUtilities.invokeAndWait(vd::dispose);
	}

	private Object userId() {
		// Takes the first stored user, so the signed-in server must hold at least one.
		return server.find(USR).get(0).ds("keys").de("instanceId").getContent();
	}

	private static DataSet keys(Object id) {
		DataSet keys = new DataSet("keys");
		keys.addData(new DataField("ID", id));
		return keys;
	}

	/** Retrieves the user and shows the fingerprint page, as a user picks its tabs; waits for the device. */
	private void open(Object id) throws Exception {
		BinderShortcut sc = new BinderShortcut(0, 0, false, "Users", server.getBinderName(USR), "Retrieve");
		vd = (KVisualDocument) VisualBinderManager.startUserTransactionVisualBinder(sc, new OperationClass("Retrieve", keys(id)));
		// Every page of every form is checked; the last fingerprint page found is kept.
		for (VisualForm f : vd.getForms())
			for (KVisualPage p : f.getPages())
				if (p instanceof VP_Fingerprint)
					page = (VP_Fingerprint) p;
		SwingUtilities.invokeAndWait(() -> {
			// Builds the chain from the top container down to the page, then in each tabbed pane
			// on it selects the child leading toward the page, as a user clicking nested tabs
			// would.
			List<Component> path = new ArrayList<Component>();
			for (Component c = page; c != null; c = c.getParent())
				path.add(0, c);
			for (int i = 0; i + 1 < path.size(); i++)
				if (path.get(i) instanceof JTabbedPane)
					((JTabbedPane) path.get(i)).setSelectedComponent(path.get(i + 1));
		});
		// Polls until the scan button is enabled and the finger image has an icon, which the tests
		// take as the page being ready.
		waitFor(() -> control(FingerprintPage.B_SCAN).isEnabled() && ((JLabel) control(FingerprintPage.PHOTO_FNG)).getIcon() != null);
	}

	private Component control(FingerprintPage type) {
		return page.getVisualComponent(type);
	}

	private void click(FingerprintPage button) throws Exception {
		// The button is looked up on the calling thread when the method reference is made; only
		// doClick runs on the EDT.
		SwingUtilities.invokeAndWait(((AbstractButton) control(button))::doClick);
	}

	private void selectFinger(int index) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((JComboBox<?>) control(FingerprintPage.FLD_FINGERS)).setSelectedIndex(index));
	}

	/** Whether the page shows the selected finger as scanned. */
	private boolean marked() throws Exception {
		final boolean[] rval = new boolean[1];
		// The icon's description is compared by its ending; scanned_finger.png means the selected
		// finger holds a record.
		SwingUtilities.invokeAndWait(() -> rval[0] = ((ImageIcon) ((JLabel) control(FingerprintPage.PHOTO_FNG)).getIcon())
				.getDescription().endsWith("scanned_finger.png"));
		return rval[0];
	}

	private Object storedFingers(Object id) throws Exception {
		// Reads through a separate View operation on the server, so it shows what was committed
		// rather than what the open page holds.
		Document doc = server.startOperation(USR, "View", keys(id));
		return doc.ds("BIO").de("FNG").getContent();
	}

	/** Listens to the device too: records the generalized records, and calls the action on each capture. */
	private void listen(final Runnable onCapture) {
		// fingerScanned runs on each capture, letting a test switch the placed finger mid-scan;
		// fingerGeneralized gets the combined record, or null.
		FingerprintListener l = new FingerprintListener() {
			public void fingerScanned(FingerprintImage image) {
				onCapture.run();
			}

			public void fingerGeneralized(FingerprintRecord record) {
				records.add(record == null ? null : record.getAsByte());
			}
		};
		added.add(l);
		device.addFingerprintListener(l);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 100 times at 100 ms, about 10 s, then asserts once more, so a timeout fails
		// on the condition's last value.
		for (int i = 0; i < 100 && !condition.call(); i++)
			Thread.sleep(100);
		assertTrue(condition.call());
	}

	@Test
	public void fourScansStoreTheEncryptedRecordOfTheSelectedFinger() throws Exception {
		Object id = userId();
		open(id);
		Color unscanned = control(FingerprintPage.STATUS1).getBackground();
		// Index 3 is the slot later checked as the only filled one in the stored array.
		selectFinger(3);
		device.placeFinger("Right Ring");
		// An empty capture action; the listener is added only to collect the generalized record.
		listen(() -> {
		});
		click(FingerprintPage.B_SCAN);
		// The scan button stays disabled until the capture sequence ends.
		assertFalse(control(FingerprintPage.B_SCAN).isEnabled());
		waitFor(() -> records.size() == 1 && control(FingerprintPage.B_SCAN).isEnabled());

		// Exactly one success message appears, with all four statuses red at that moment;
		// afterwards the fourth is back at its unscanned colour and the finger shows as scanned.
		assertEquals(1, messages.size());
		assertEquals(D_Usr.lng("The finger is scanned successfully."), messages.get(0));
		for (Color c : statusesAtMessage)
			assertEquals(Color.RED, c);
		assertEquals(unscanned, control(FingerprintPage.STATUS4).getBackground());
		assertTrue(marked());
		// The expected stored bytes come from encrypting the captured record with DES through the
		// SOSpi service found in JNDI.
		byte[] encrypted = ((SOSpi) new InitialContext().lookup("security/SOSpi")).encrypt(records.get(0), "DES");
		SwingUtilities.invokeAndWait(() -> assertTrue(vd.commit()));

		// One byte array per finger slot: slot 3 equals the encrypted record and differs from the
		// plain one, and every other slot is null.
		byte[][] stored = (byte[][]) storedFingers(id);
		assertArrayEquals(encrypted, stored[3]);
		assertFalse(java.util.Arrays.equals(records.get(0), stored[3]));
		for (int i = 0; i < stored.length; i++)
			if (i != 3)
				assertNull(stored[i]);

		SwingUtilities.invokeAndWait(vd::dispose);
		// After reopening, the finger shows as unscanned until index 3 is selected again, so the
		// mark follows the selected finger.
		open(id);
		assertFalse(marked());
		selectFinger(3);
		assertTrue(marked());
	}

	@Test
	public void resetDeletesTheSelectedFingersRecordAndTheLastLeavesNone() throws Exception {
		Object id = userId();
		// Seeds two fingers through the server directly: a ten-slot array with slots 1 and 2
		// filled, committed before the page opens.
		Document doc = server.startOperation(USR, "Retrieve", keys(id));
		byte[][] fingers = new byte[10][];
		fingers[1] = new byte[] { 1 };
		fingers[2] = new byte[] { 2 };
		doc.ds("BIO").de("FNG").tryToSetContent(fingers);
		server.commit(doc);
		open(id);

		selectFinger(1);
		assertTrue(marked());
		// Reset clears only the selected slot in the page's document; slot 2 keeps its bytes.
		click(FingerprintPage.B_RESET);
		assertFalse(marked());
		byte[][] shown = (byte[][]) page.getDocument().ds("BIO").de("FNG").getContent();
		assertNull(shown[1]);
		assertArrayEquals(new byte[] { 2 }, shown[2]);
		selectFinger(2);
		click(FingerprintPage.B_RESET);
		// Resetting the last filled finger leaves FNG null rather than an array of nulls, and null
		// is what the commit stores.
		assertNull(page.getDocument().ds("BIO").de("FNG").getContent());
		SwingUtilities.invokeAndWait(() -> assertTrue(vd.commit()));
		assertNull(storedFingers(id));
	}

	@Test
	public void capturesOfDifferentFingersAreNotMergedAndTheStatusesAreCleared() throws Exception {
		open(userId());
		Color unscanned = control(FingerprintPage.STATUS1).getBackground();
		device.placeFinger("Left Thumb");
		// On each capture the listener moves the device to another finger, so the captures differ
		// and the record reported is null.
		listen(() -> device.placeFinger("Left Little"));
		click(FingerprintPage.B_SCAN);
		waitFor(() -> records.size() == 1 && control(FingerprintPage.B_SCAN).isEnabled());
		assertNull(records.get(0));
		// The failure appears in the status text, not a dialog: no message was shown, the first
		// status stays unscanned and FNG stays null.
		assertEquals(D_Usr.lng("Can not generalize finger images. Probably they are different."),
				((JLabel) control(FingerprintPage.STATUS_TEXT)).getText());
		assertEquals(unscanned, control(FingerprintPage.STATUS1).getBackground());
		assertTrue(messages.isEmpty());
		assertNull(page.getDocument().ds("BIO").de("FNG").getContent());
	}
}
