package so.kernel.client;

import java.util.Locale;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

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
		ClientBinder.setServer(SignIn.signIn(new InProcessServer()));
		SwingUtilities.invokeAndWait(DesktopMain::showDesktop);
	}

	/** Shows the desktop and the library of the signed-in user. */
	static VisualTemplatesFolder showDesktop() {
		DesktopMain main = sharedInstance();
		main.setTitle(getString("ApplicationName") + " - " + ClientBinder.getServer().getUser());
		VisualTemplatesFolder library = new VisualTemplatesFolder();
		library.setBinder(new Folder(LIBRARY, ClientBinder.getServer()), null);
		library.setSize(320, 480);
		main.desktop.add(library);
		library.setVisible(true);
		main.setVisible(true);
		return library;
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
		return "ApplicationName".equals(key) ? "Administration" : so.i18n.IntlObj.createMessage("Desktop", key);
	}

	/** A numeric setting, from the system property of that name. */
	public static int getPropertyInt(String key, int dflt) {
		return Integer.getInteger(key, dflt);
	}

	public static Locale currentLocale() {
		return Locale.getDefault();
	}
}
