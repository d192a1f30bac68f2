package so.kernel.client;

import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

import so.kernel.client.screensaver.ScreenSaverRegistryImpl;
import so.kernel.client.shortcuts.KeyShortcuts;
import so.kernel.core.Folder;
import so.server.InProcessServer;
import so.server.SignIn;

/**
 * The program: starts the server replacement, signs the user in and shows the desktop with the
 * document library.
 */
public class DesktopMain extends JFrame {

	private static final long serialVersionUID = 1L;

	/** The binder of the document library. */
	public static final String LIBRARY = "so.admin Library";

	private static DesktopMain instance;

	/** Minutes of inactivity before the screen saver starts; 0 for none. */
	public static int screenSaverTimeout;
	/** Does the screen saver ask for the password. */
	public static boolean isScreenSaverPassword;

	private final JDesktopPane desktop = new JDesktopPane();

	private DesktopMain() {
		super(getString("ApplicationName"));
		setContentPane(desktop);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(1024, 768);
	}

	public static void main(String[] args) throws Exception {
		// Sign-in comes before the desktop is built, because showDesktop puts the user in the
		// title and binds the library to the server.
		ClientBinder.setServer(SignIn.signIn(new InProcessServer()));
		// invokeAndWait builds the Swing components on the event dispatch thread, and main waits
		// until that is done.
		SwingUtilities.invokeAndWait(DesktopMain::showDesktop);
	}

	/** Shows the desktop and the library of the signed-in user, with the kept preferences. */
	static VisualTemplatesFolder showDesktop() {
		// Runs first so the kept look and feel applies to the library window created below. It
		// also creates the desktop window through sharedInstance.
		applyPreferences();
		DesktopMain main = sharedInstance();
		main.setTitle(getString("ApplicationName") + " - " + ClientBinder.getServer().getUser());
		VisualTemplatesFolder library = new VisualTemplatesFolder();
		library.setBinder(new Folder(LIBRARY, ClientBinder.getServer()), null);
		library.setSize(320, 480);
		main.desktop.add(library);
		library.setVisible(true);
		registerActions(main, library);
		if (DesktopProperties.isMaximizeOnLog())
			main.setExtendedState(MAXIMIZED_BOTH);
		main.setVisible(true);
		return library;
	}

	/** Applies the kept look and feel, language, numerical type, tooltips, dragging and screen saver. */
	static void applyPreferences() {
		LAFManager.applyStored();
		Resources.applyStored();
		String numericalType = so.kernel.core.client.nshaper.NumericalShapeHandler.getProfileNumericalType();
		if (numericalType != null)
			so.kernel.core.client.nshaper.NumericalShapeHandler.changeProfileNumericalTypeAndUpdateUI(numericalType);
		ToolTipManager.sharedInstance().setEnabled(DesktopProperties.isTooltipsEnabled());
		sharedInstance().desktop.setDragMode(ClientPreferences.dragMode());
		ScreenSaverRegistryImpl.instance.start();
	}

	/** The desktop's actions, with their key strokes. */
	private static void registerActions(final DesktopMain main, final VisualTemplatesFolder library) {
		KeyShortcuts.register("Document library", KeyStroke.getKeyStroke("ctrl L"), action(() -> {
			try {
				// De-iconifies the library before selecting it. A veto leaves the library as it
				// is.
				library.setIcon(false);
				library.setSelected(true);
			} catch (java.beans.PropertyVetoException e) {
				// stays as it is
			}
		}));
		KeyShortcuts.register("Next window", KeyStroke.getKeyStroke("ctrl F6"), action(() -> main.desktop.selectFrame(true)));
		KeyShortcuts.register("Close window", KeyStroke.getKeyStroke("ctrl W"), action(() -> {
			JInternalFrame f = main.desktop.getSelectedFrame();
			// ctrl W never closes the library window.
			if (f != null && f != library)
				f.doDefaultCloseAction();
		}));
		KeyShortcuts.register("Screen saver", KeyStroke.getKeyStroke("ctrl shift L"),
				action(ScreenSaverRegistryImpl.instance::showScreenSaver));
		KeyShortcuts.install(main.getRootPane());
	}

	private static Action action(final Runnable run) {
		return new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(java.awt.event.ActionEvent e) {
				run.run();
			}
		};
	}

	/** The desktop window. */
	public static synchronized DesktopMain sharedInstance() {
		if (instance == null)
			instance = new DesktopMain();
		return instance;
	}

	public JDesktopPane getDesktop() {
		return desktop;
	}

	/** A text of the desktop. */
	public static String getString(String key) {
		// The application name is fixed and is not looked up in the bundle.
		return "ApplicationName".equals(key) ? "Administration" : so.i18n.IntlObj.createMessage("Desktop", key);
	}

	/** A numeric setting, from the system property of that name. */
	public static int getPropertyInt(String key, int dflt) {
		// Reads a system property, not an environment variable. A missing or non-numeric value
		// gives dflt.
		return Integer.getInteger(key, dflt);
	}

	public static Locale currentLocale() {
		return Locale.getDefault();
	}
}
