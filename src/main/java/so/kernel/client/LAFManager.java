package so.kernel.client;

import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import so.kernel.core.LAFItem;
import so.util.DebugOutput;

/**
 * The looks and feels installed in Swing, and the desktop's current one, kept in the
 * DesktopProperties.
 */
public class LAFManager {

	/**
	 * The key under which the chosen name is kept in the DesktopProperties.
	 */
	static final String KEY = "LookAndFeel";

	private LAFManager() {
	}

	public static LAFItem[] getSupportedLAF() {
		UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
		LAFItem[] items = new LAFItem[infos.length];
		for (int i = 0; i < infos.length; i++)
			items[i] = new LAFItem(infos[i].getName(), infos[i].getClassName());
		return items;
	}

	/** The look and feel the desktop shows, or null when it is none of the installed ones. */
	public static LAFItem getCurrentLAF() {
		// The current look and feel is matched by its class name.
		String cls = UIManager.getLookAndFeel().getClass().getName();
		for (LAFItem item : getSupportedLAF())
			if (item.getClassName().equals(cls))
				return item;
		return null;
	}

	/**
	 * Switches every open window to the installed look and feel of that name, and keeps the
	 * choice. An unknown name changes nothing.
	 */
	public static void setCurrentLafTheme(String name) {
		for (LAFItem item : getSupportedLAF()) {
			// The name is compared with the item's toString, not with its class name.
			if (!item.toString().equals(name))
				continue;
			try {
				// Setting the current look and feel again is skipped, but the name is still kept.
				if (!item.equals(getCurrentLAF())) {
					UIManager.setLookAndFeel(item.getClassName());
					// Each open window is updated so that it picks up the new UI delegates;
					// windows opened later get them directly.
					for (Window w : Window.getWindows())
						SwingUtilities.updateComponentTreeUI(w);
				}
				DesktopProperties.getInstance().putValue(KEY, name);
			} catch (ReflectiveOperationException | javax.swing.UnsupportedLookAndFeelException e) {
				// On a failure the choice is not kept.
				DebugOutput.error("Cannot set the look and feel " + name + ": " + e);
			}
			return;
		}
	}

	/** Applies the kept look and feel, at the start. */
	static void applyStored() {
		String name = DesktopProperties.getInstance().getString(KEY, null);
		if (name != null)
			setCurrentLafTheme(name);
	}
}
