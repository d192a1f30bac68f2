package so.swing;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * The framework's modal dialogs; each method delegates to {@link JOptionPane}.
 */
public class KOptionPane extends JOptionPane {

	public static void showMessageDialog(Component parent, Object message) {
		JOptionPane.showMessageDialog(parent, message);
	}

	public static void showMessageDialog(Component parent, Object message, String title, int messageType) {
		JOptionPane.showMessageDialog(parent, message, title, messageType);
	}

	public static void showMessageDialog(Component parent, Object message, String title, int messageType, Icon icon) {
		JOptionPane.showMessageDialog(parent, message, title, messageType, icon);
	}

	public static int showConfirmDialog(Component parent, Object message, String title, int optionType, int messageType) {
		return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType);
	}

	public static int showConfirmDialog(Component parent, Object message, String title, int optionType, int messageType,
			Icon icon) {
		return JOptionPane.showConfirmDialog(parent, message, title, optionType, messageType, icon);
	}

	public static int showOptionDialog(Component parent, Object message, String title, int optionType, int messageType,
			Icon icon, Object[] options, Object initialValue) {
		return JOptionPane.showOptionDialog(parent, message, title, optionType, messageType, icon, options, initialValue);
	}

	/**
	 * The localized labels of the Yes and No buttons, Yes first.
	 */
	public static Object[] getYesNo() {
		String yes = UIManager.getString("OptionPane.yesButtonText");
		String no = UIManager.getString("OptionPane.noButtonText");
		return new Object[] { yes != null ? yes : "Yes", no != null ? no : "No" };
	}
}
