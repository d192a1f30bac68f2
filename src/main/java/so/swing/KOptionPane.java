package so.swing;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * The framework's modal dialogs; each method delegates to {@link JOptionPane}, on the event thread. Pages call them
 * from worker threads too (the library editor's moves, the fingerprint device's thread); such a caller waits for the
 * answer. A modal dialog shown from another thread can hang it for good: {@code Dialog.show} makes the dialog visible
 * before it stores the loop it then waits in, so an answer given in between finds no loop to end.
 */
public class KOptionPane extends JOptionPane {

	public static void showMessageDialog(Component parent, Object message) {
		onEventThread(() -> {
			JOptionPane.showMessageDialog(parent, message);
			return null;
		});
	}

	public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
		onEventThread(() -> {
			JOptionPane.showMessageDialog(parent, message, title, messageType);
			return null;
		});
	}

	public static void showMessageDialog(Component parent, Object message, String title, int messageType, Icon icon) {
		onEventThread(() -> {
			JOptionPane.showMessageDialog(parent, message, title, messageType, icon);
			return null;
		});
	}

	public static int showConfirmDialog(Component parent, Object message, String title, int optionType, int messageType) {
		// Returns the chosen option as JOptionPane does; a caller off the event thread blocks
		// until the dialog is closed.
		return onEventThread(() -> JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType));
	}

	public static int showConfirmDialog(Component parent, Object message, String title, int optionType, int messageType,
			Icon icon) {
		return onEventThread(() -> JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType, icon));
	}

	public static int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType,
			Icon icon, Object[] options, Object initialValue) {
		return onEventThread(() -> JOptionPane.showOptionDialog(parent, message, title, optionType, messageType, icon,
				options, initialValue));
	}

	/**
	 * The localized labels of the Yes and No buttons, Yes first, in the language of new components (as the option
	 * pane's own buttons; the look's defaults alone keep the language they were made in).
	 */
	public static Object[] getYesNo() {
		// The default locale of new components decides the language; a look without these keys
		// gets the English "Yes" and "No".
		Locale locale = JComponent.getDefaultLocale();
		String yes = UIManager.getString("OptionPane.yesButtonText", locale);
		String no = UIManager.getString("OptionPane.noButtonText", locale);
		return new Object[] { yes != null ? yes : "Yes", no != null ? no : "No" };
	}

	/** Shows the dialog on the event thread; another thread waits for the answer (an interrupt is kept for after). */
	private static <T> T onEventThread(Supplier<T> dialog) {
		// On the event thread the dialog runs at once; queuing it there and waiting would block
		// the thread that must show it.
		if (EventQueue.isDispatchThread())
			return dialog.get();
		FutureTask<T> task = new FutureTask<T>(dialog::get);
		// Waiting on the task, not invokeAndWait, lets an interrupt be noted while the wait goes
		// on.
		EventQueue.invokeLater(task);
		boolean interrupted = false;
		try {
			// An interrupt does not end the wait: the dialog is already queued and its answer is
			// still returned; the flag is set again in finally.
			while (true)
				try {
					return task.get();
				} catch (InterruptedException e) {
					interrupted = true;
				}
		} catch (ExecutionException e) {
			// A Supplier cannot throw a checked exception, so the cause is rethrown unwrapped, as
			// an Error or as a RuntimeException.
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw (RuntimeException) e.getCause();
		} finally {
			if (interrupted)
				Thread.currentThread().interrupt();
		}
	}
}
