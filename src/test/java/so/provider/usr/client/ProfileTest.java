/*
 * Tests the My Profile binder of the admin user against a desktop started through
 * DesktopMain.main, with its properties directory moved to a new temporary folder. Each test opens
 * the profile under Update, changes controls on its pages through edt, which also drains the
 * events they queue, and commits. Results are read back from the stored user document,
 * DesktopProperties, ClientPreferences and the running desktop. After each test the default
 * locale, look and feel, tooltips, screen-saver settings and properties directory are restored, so
 * later tests start from the same state.
 */
package so.provider.usr.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static so.kernel.client.Components.all;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import so.kernel.client.ClientBinder;
import so.kernel.client.ClientPreferences;
import so.kernel.client.DesktopMain;
import so.kernel.client.DesktopProperties;
import so.kernel.client.KVisualDocument;
import so.kernel.client.LAFManager;
import so.kernel.client.VisualBinderManager;
import so.kernel.client.screensaver.ScreenSaverRegistryImpl;
import so.kernel.client.shortcuts.KeyShortcuts;
import so.kernel.client.shortcuts.KeyShortcutsPanel;
import so.kernel.core.BinderShortcut;
import so.kernel.core.Document;
import so.kernel.core.LAFItem;
import so.kernel.core.OperationClass;
import so.provider.usr.D_Usr;
import so.server.InProcessServer;
import so.swing.LocaleItem;

/**
 * My Profile: the signed-in user's preferences through the five pages, applied on OK and kept in
 * the preferences file (in a temporary directory).
 */
public class ProfileTest {

	private InProcessServer server;
	/**
	 * Captured when the test instance is built, before any test changes them, so restore can put
	 * them back.
	 */
	private final Locale locale = Locale.getDefault();
	private final LookAndFeel laf = UIManager.getLookAndFeel();

	@Before
	public void start() throws Exception {
		// The directory is redirected before reload and main, so preferences are written to an
		// empty folder and the next start can be simulated from it.
		System.setProperty(DesktopProperties.DIR_PROPERTY, Files.createTempDirectory("prefs").toString());
		DesktopProperties.reload();
		DesktopMain.main(new String[0]);
		// Uses whatever server main left in ClientBinder; the cast requires an in-process one so
		// stored documents can be read.
		server = (InProcessServer) ClientBinder.getServer();
	}

	@After
	public void restore() throws Exception {
		// Both the JVM default and Swing's default component locale are reset, since choosing
		// French changes them.
		Locale.setDefault(locale);
		JComponent.setDefaultLocale(locale);
		// Restored on the EDT; a failure is rethrown unchecked because a Runnable cannot throw
		// checked exceptions.
		SwingUtilities.invokeAndWait(() -> {
			try {
				UIManager.setLookAndFeel(laf);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		ToolTipManager.sharedInstance().setEnabled(true);
		DesktopMain.screenSaverTimeout = 0;
		DesktopMain.isScreenSaverPassword = false;
		System.clearProperty(DesktopProperties.DIR_PROPERTY);
		DesktopProperties.reload();
	}

	private KVisualDocument open() {
		BinderShortcut sc = new BinderShortcut(16, 1, false, "My Profile", "so.admin My Profile", "Update");
		KVisualDocument vd = (KVisualDocument) VisualBinderManager.startUserTransactionVisualBinder(sc,
				new OperationClass("Update"));
		// Checks the profile opened for the admin user before any test relies on its fields.
		assertEquals("admin", vd.getDocument().getData("IDE.NAM").getContent());
		return vd;
	}

	/** Runs the action on the EDT, then lets the events it queued run. */
	private static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
		// The empty second task runs after everything the first queued, so listeners fired by the
		// action have finished when edt returns.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	private static <T extends javax.swing.AbstractButton> T button(Container c, Class<T> cls, String text) {
		for (T b : all(c, cls))
			if (text.equals(b.getText()))
				return b;
		// Fails with the missing label instead of returning null.
		throw new AssertionError("no " + text);
	}

	private static Object field(KVisualDocument vd, String name) {
		return vd.getDocument().de(name).getContent();
	}

	@Test
	public void userInterfacePageSplitsTheCacheTimeoutKeepsTheLanguageCodeAndAppliesTheLookOnOk() throws Exception {
		// 95,400,000 ms splits into 86,400,000 (1 day), 7,200,000 (2 hours) and 1,800,000 (30
		// minutes), which the page shows in THCD, THCH and THCM.
		DesktopProperties.setHTCacheIdleTimeout(95_400_000L); // 1 d 2 h 30 min
		KVisualDocument vd = open();
		VP_Prf prf = (VP_Prf) vd.getForms().get(0).getPages().get(0);
		assertEquals(1, field(vd, "THCD"));
		assertEquals(2, field(vd, "THCH"));
		assertEquals(30, field(vd, "THCM"));
		List<JSpinner> spinners = all(prf, JSpinner.class);
		assertEquals(1, spinners.get(0).getValue());
		List<JComboBox> combos = all(prf, JComboBox.class);
		LAFItem other = null;
		// Picks a supported look and feel other than the current one, keeping the last such item
		// in the list.
		for (LAFItem item : LAFManager.getSupportedLAF())
			if (!item.equals(LAFManager.getCurrentLAF()))
				other = item;
		final LAFItem chosen = other;
		edt(() -> {
			spinners.get(0).setValue(730); // the spinner's maximum
			button(prf, JCheckBox.class, "Show tooltips").doClick();
			// The look combo is set through the item's string form; the language combo through the
			// index whose LocaleItem holds the French locale.
			combos.get(0).setSelectedItem(chosen.toString());
			JComboBox<?> languages = combos.get(1);
			for (int i = 0; i < languages.getItemCount(); i++)
				if (Locale.FRENCH.equals(((LocaleItem) languages.getItemAt(i)).getLocale()))
					languages.setSelectedIndex(i);
		});
		// The spinner writes THCD as soon as it changes, before any commit.
		assertEquals(730, field(vd, "THCD"));
		edt(() -> assertTrue(vd.commit()));
		Document stored = server.getStoredDocuments(D_Usr.class.getName()).get(0);
		assertEquals("fr", stored.getData("UI.LNG.COD").getContent());
		// The timeout is rebuilt from the fields: (730·24+2)·60+30 = 1,051,350 minutes, times
		// 60,000 gives 63,081,000,000 ms; the long factor keeps that product from overflowing int.
		assertEquals(Long.valueOf(((730 * 24 + 2) * 60 + 30) * 60_000L), DesktopProperties.getHTCacheIdleTimeout());
		assertFalse(DesktopProperties.isTooltipsEnabled());
		assertFalse(ToolTipManager.sharedInstance().isEnabled());
		assertEquals(Locale.FRENCH, Locale.getDefault());
		assertEquals(chosen, LAFManager.getCurrentLAF());

		// an unchecked timeout is kept as 0 and disables the spinners
		KVisualDocument again = open();
		VP_Prf prf2 = (VP_Prf) again.getForms().get(0).getPages().get(0);
		assertEquals(730, field(again, "THCD"));
		// Clicking the box unchecks the idle timeout; its spinners are disabled, the commit stores
		// 0, and THCU then reads false.
		edt(() -> button(prf2, JCheckBox.class, "Snapshot idle timeout").doClick());
		assertFalse(all(prf2, JSpinner.class).get(0).isEnabled());
		edt(() -> assertTrue(again.commit()));
		assertEquals(Long.valueOf(0), DesktopProperties.getHTCacheIdleTimeout());
		assertEquals(Boolean.FALSE, open().getDocument().de("THCU").getContent());
	}

	@Test
	public void localPageSlidersApplyTheirPreset() throws Exception {
		KVisualDocument vd = open();
		// Second page; its two sliders pick a row and column of the C_PrfTable presets.
		VP_Lcl lcl = (VP_Lcl) vd.getForms().get(0).getPages().get(1);
		List<JSlider> sliders = all(lcl, JSlider.class);
		edt(() -> {
			// Slider 0 is processor speed and slider 1 installed memory, as the ClientPreferences
			// checks confirm, so preset [2][0] applies.
			sliders.get(0).setValue(2);
			sliders.get(1).setValue(0);
		});
		// Each pair links a document field to a boolean table found by reflection under its name
		// plus _TBL, so TEAI must equal EAI_TBL[2][0].
		for (String[] f : new String[][] { { "TEAI", "EAI" }, { "TECG", "ECG" }, { "TEDZ", "EDZ" }, { "TEUD", "EUD" },
				{ "TEDP", "EDP" }, { "TECP", "ECP" }, { "TRTP", "RTP" }, { "TRTC", "RTC" } })
			assertEquals(f[0], tableValue(f[1], 2, 0), field(vd, f[0]));
		// DMX and ESW values are checked directly, as tableValue reads only boolean tables.
		assertEquals(C_PrfTable.DMX_TBL[2][0], field(vd, "TDMX"));
		assertEquals(C_PrfTable.ESW_TBL[2][0], field(vd, "TESW"));
		assertEquals(C_PrfTable.EAI_TBL[2][0], button(lcl, JCheckBox.class, "Enable animated icons").isSelected());
		assertEquals(C_PrfTable.DMX_TBL[2][0], all(lcl, JSpinner.class).get(0).getValue());
		edt(() -> assertTrue(vd.commit()));
		assertEquals(2, ClientPreferences.getProcessorSpeedSlide());
		assertEquals(0, ClientPreferences.getInstalledMemorySlide());
		assertEquals(C_PrfTable.DMX_TBL[2][0], ClientPreferences.getMaxDocumentsOpened());
		assertEquals(JDesktopPane.LIVE_DRAG_MODE, DesktopMain.sharedInstance().getDesktop().getDragMode());
	}

	private static Object tableValue(String table, int ps, int im) throws Exception {
		// The field is static, hence get(null); the cast only suits boolean[][] tables.
		return ((boolean[][]) C_PrfTable.class.getDeclaredField(table + "_TBL").get(null))[ps][im];
	}

	@Test
	public void notaryScreenSaverAndKeyStrokeChoicesAreKeptOnOkAndReadAtTheNextStart() throws Exception {
		KVisualDocument vd = open();
		List<so.kernel.client.KVisualPage> pages = vd.getForms().get(0).getPages();
		VP_Nss nss = (VP_Nss) pages.get(2);
		VP_Svr svr = (VP_Svr) pages.get(3);
		// The key-shortcut panel is searched for in the whole content pane.
		KeyShortcutsPanel keys = all(vd.getContentPane(), KeyShortcutsPanel.class).get(0);
		// The first action name matches the first table row, which receives the new keystroke.
		final String action = KeyShortcuts.getNames().get(0);
		edt(() -> {
			button(nss, JRadioButton.class, "Remember keystore file").doClick();
			button(nss, JCheckBox.class, "Remember private key alias").doClick();
			svr.content.getEnableScreenSaverCheckBox().setSelected(true);
			svr.content.getScreenSaverComboBox().setSelectedIndex(1);
			svr.content.getTimeoutSpinner().setValue(1);
			svr.content.getEnablePasswordCheckBox().setSelected(true);
			JTable table = keys.getTable();
			table.setRowSelectionInterval(0, 0);
			// A Ctrl+Shift+D press is handed to each of the table's key listeners directly, so no
			// focused window is needed.
			KeyEvent press = new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
					InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_D, KeyEvent.CHAR_UNDEFINED);
			for (java.awt.event.KeyListener l : table.getKeyListeners())
				l.keyPressed(press);
		});
		assertEquals(Boolean.FALSE, field(vd, "DLI"));
		// The shortcut stays unsaved in the panel until commit saves it and binds it in the
		// desktop root pane for focused-window input.
		assertFalse(keys.isSaved());
		edt(() -> assertTrue(vd.commit()));
		assertTrue(keys.isSaved());
		KeyStroke ctrlShiftD = KeyStroke.getKeyStroke("ctrl shift D");
		assertEquals(action, DesktopMain.sharedInstance().getRootPane()
				.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ctrlShiftD));
		assertEquals(1, DesktopMain.screenSaverTimeout);
		assertTrue(DesktopMain.isScreenSaverPassword);

		// the next start reads them from the file
		DesktopProperties.reload();
		// The in-memory screen-saver values are cleared after reload, so the values asserted below
		// can only come from the saved file.
		DesktopMain.screenSaverTimeout = 0;
		DesktopMain.isScreenSaverPassword = false;
		// Starting the registry applies the saved timeout and password flag and activates the
		// saver chosen at index 1.
		ScreenSaverRegistryImpl.instance.start();
		assertTrue(ClientPreferences.isRememberKeystoreFile());
		assertFalse(ClientPreferences.isDontRememberLocalSettings());
		assertTrue(DesktopProperties.isRememberAlias());
		assertEquals("Clock", ScreenSaverRegistryImpl.instance.getActiveScreenSaver().getName());
		assertEquals(1, DesktopMain.screenSaverTimeout);
		assertTrue(DesktopMain.isScreenSaverPassword);
		assertEquals(ctrlShiftD, KeyShortcuts.getKeyStroke(action));
		assertNotNull(open());
	}

	@Test
	public void screenSaverGoesAwayOnlyOnceThePasswordIsTypedInItsPrompt() throws Exception {
		// Set directly, so showing the saver demands the password before it closes.
		DesktopMain.isScreenSaverPassword = true;
		ScreenSaverRegistryImpl saver = ScreenSaverRegistryImpl.instance;
		edt(saver::showScreenSaver);
		assertTrue(saver.isShowing());
		// at the prompt, the user types the password at once and presses Enter, into the focused field
		final long until = System.currentTimeMillis() + 5000;
		Timer typist = new Timer(100, null);
		typist.addActionListener(e -> {
			// Each tick checks the focus owner; once it is a password field, or time is up, the
			// timer stops and types into it.
			Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (owner instanceof JPasswordField || System.currentTimeMillis() > until) {
				typist.stop();
				// If nothing has focus at the deadline, dialogs are disposed so the mouse move
				// below can return and the saver check decides the outcome.
				if (owner == null) {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog)
							w.dispose();
					return;
				}
				// Characters go as KEY_TYPED events and Enter as a KEY_PRESSED event, the kinds a
				// text field and its action react to.
				for (char c : "admin".toCharArray())
					owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
				owner.dispatchEvent(new KeyEvent(owner, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			}
		});
		typist.start();
		// A mouse move on the showing saver window brings up the prompt, and the typist timer
		// fills it in while this call waits.
		edt(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JWindow && w.isShowing())
					w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_MOVED, 0, 0, 10, 10, 0, false));
		});
		typist.stop();
		// The saver is gone only once the password was accepted.
		assertFalse(saver.isShowing());
	}
}
