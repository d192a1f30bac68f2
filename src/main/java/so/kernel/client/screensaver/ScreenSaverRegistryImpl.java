package so.kernel.client.screensaver;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import so.i18n.IntlObj;
import so.kernel.client.ClientBinder;
import so.kernel.client.DesktopMain;
import so.kernel.client.DesktopProperties;

/**
 * The screen savers: the ones available, the active one, and the idle watch that shows it over
 * the desktop once no key or mouse input came for DesktopMain.screenSaverTimeout minutes. Input
 * dismisses it, after the signed-in user's password when DesktopMain.isScreenSaverPassword.
 */
public class ScreenSaverRegistryImpl {

	/**
	 * The only instance; the constructor is private.
	 */
	public static final ScreenSaverRegistryImpl instance = new ScreenSaverRegistryImpl();

	static final String KEY = "ScreenSaver", TIMEOUT_KEY = "ScreenSaverTimeout", PASSWORD_KEY = "ScreenSaverPassword";

	/**
	 * Fixed order: the first entry, the blank screen, is the fallback when none is active.
	 */
	private final List<ScreenSaverRegistryItem> savers = Arrays.asList(
			new ScreenSaverRegistryItem("Blank screen", () -> view(null)),
			new ScreenSaverRegistryItem("Clock", () -> view(DateFormat.getTimeInstance(DateFormat.SHORT))));
	private ScreenSaverRegistryItem active;
	private volatile long lastInput = System.currentTimeMillis();
	private JWindow window;
	private Timer watch;
	private boolean asking;

	private ScreenSaverRegistryImpl() {
	}

	public List<ScreenSaverRegistryItem> getScreenSavers() {
		return new ArrayList<ScreenSaverRegistryItem>(savers);
	}

	/** The active screen saver, or null when none. */
	public ScreenSaverRegistryItem getActiveScreenSaver() {
		return active;
	}

	/** Makes the screen saver (null: none) the active one and keeps the choice. */
	public void changeActiveScreenSaver(ScreenSaverRegistryItem item) {
		active = item;
		// Only the name is kept; start finds the saver again by that name.
		DesktopProperties.getInstance().putValue(KEY, item == null ? null : item.getName());
	}

	/** Sets the active screen saver without keeping the choice, for a preview. */
	void setActive(ScreenSaverRegistryItem item) {
		active = item;
	}

	/** Keeps the desktop's screen saver timeout and password choice. */
	public void saveSettings() {
		DesktopProperties.getInstance().putValue(TIMEOUT_KEY, DesktopMain.screenSaverTimeout);
		DesktopProperties.getInstance().putValue(PASSWORD_KEY, DesktopMain.isScreenSaverPassword);
	}

	/** Reads the kept settings and starts watching the input, at the start of the desktop. */
	public void start() {
		DesktopProperties p = DesktopProperties.getInstance();
		Object name = p.getValue(KEY);
		// A kept name that matches no saver leaves none active.
		active = null;
		for (ScreenSaverRegistryItem s : savers)
			if (s.getName().equals(name))
				active = s;
		Object timeout = p.getValue(TIMEOUT_KEY);
		try {
			// A missing or non-numeric kept timeout means 0, the screen saver off.
			DesktopMain.screenSaverTimeout = timeout == null ? 0 : Integer.parseInt(timeout.toString());
		} catch (NumberFormatException e) {
			DesktopMain.screenSaverTimeout = 0;
		}
		// Only a kept Boolean.TRUE turns the password on; any other value, the text "true"
		// included, leaves it off.
		DesktopMain.isScreenSaverPassword = Boolean.TRUE.equals(p.getValue(PASSWORD_KEY));
		// start may run again to reload the settings, but the input listener and timer are added
		// once.
		if (watch != null)
			return;
		AWTEventListener input = e -> input(e);
		// Every key, mouse and mouse-motion event anywhere in the application counts as input.
		Toolkit.getDefaultToolkit().addAWTEventListener(input, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK);
		// Checked once a second, so the saver appears up to about a second after the timeout is
		// reached.
		watch = new Timer(1000, e -> checkIdle(System.currentTimeMillis()));
		watch.start();
	}

	private void input(AWTEvent e) {
		lastInput = System.currentTimeMillis();
		// While the password dialog is up, input goes to it and does not open a second one.
		// Releases and drags only reset the clock.
		if (window != null && !asking && (e.getID() == KeyEvent.KEY_PRESSED || e.getID() == MouseEvent.MOUSE_PRESSED
				|| e.getID() == MouseEvent.MOUSE_MOVED))
			dismiss();
	}

	/** Shows the active screen saver when the input has been idle for the timeout at the time now. */
	void checkIdle(long now) {
		// With a timeout of 5, the idle time must reach 5 * 60000 = 300000 ms. The long factor
		// keeps the product from overflowing int.
		if (window == null && active != null && DesktopMain.screenSaverTimeout > 0
				&& now - lastInput >= DesktopMain.screenSaverTimeout * 60000L)
			showScreenSaver();
	}

	public boolean isShowing() {
		return window != null;
	}

	/** Shows the active screen saver (else a blank one) over the desktop. */
	public void showScreenSaver() {
		// A call while the saver is showing does nothing.
		if (window != null)
			return;
		DesktopMain main = DesktopMain.sharedInstance();
		window = new JWindow(main);
		window.getContentPane().add((active != null ? active : savers.get(0)).createView());
		// Covers the desktop window's bounds, not the whole screen.
		window.setBounds(main.getBounds());
		window.setAlwaysOnTop(true);
		window.setVisible(true);
	}

	/** Hides the screen saver, once the password is given when one is asked. */
	void dismiss() {
		if (DesktopMain.isScreenSaverPassword) {
			asking = true;
			try {
				final JPasswordField field = new JPasswordField(16);
				// the password field, not the OK button, takes the keys typed first (on the event thread, as input is)
				JOptionPane pane = new JOptionPane(new Object[] { lng("Password:"), field }, JOptionPane.QUESTION_MESSAGE,
						JOptionPane.OK_CANCEL_OPTION) {
					private static final long serialVersionUID = 1L;

					@Override
					public void selectInitialValue() {
						super.selectInitialValue();
						field.requestFocusInWindow();
					}
				};
				javax.swing.JDialog dialog = pane.createDialog(window, lng("Screen saver"));
				// The dialog is modal, so this blocks until it is closed.
				dialog.setVisible(true);
				dialog.dispose();
				// Cancel, closing the dialog or a wrong password leave the saver showing. The next
				// press or move asks again.
				if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(pane.getValue())
						|| !ClientBinder.getServer().checkPassword(new String(field.getPassword())))
					return;
			} finally {
				asking = false;
				// The idle time restarts from the moment the dialog closes.
				lastInput = System.currentTimeMillis();
			}
		}
		window.dispose();
		window = null;
	}

	/** A black view, showing the time in the format when there is one. */
	private static JComponent view(final DateFormat time) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBackground(Color.BLACK);
		if (time != null) {
			final JLabel label = new JLabel(time.format(new Date()), SwingConstants.CENTER);
			label.setForeground(Color.LIGHT_GRAY);
			label.setFont(label.getFont().deriveFont(Font.BOLD, 72f));
			panel.add(label);
			// Each clock view runs its own timer. It stops once the label is no longer
			// displayable, as when the window is disposed.
			Timer t = new Timer(1000, e -> label.setText(time.format(new Date())));
			t.start();
			label.addHierarchyListener(e -> {
				if (!label.isDisplayable())
					t.stop();
			});
		}
		return panel;
	}

	static String lng(String key) {
		// Messages come from the "Desktop" bundle, keyed by their English text.
		return IntlObj.createMessage("Desktop", key);
	}
}
