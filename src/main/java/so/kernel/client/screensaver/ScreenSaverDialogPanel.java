/*
 * Shows the screen saver settings and starts them from the registry and the DesktopMain settings.
 * The panel only holds and shows the choices and saves nothing itself; its owner reads them back
 * through the getters. The getters for the chosen saver and the timeout fold in the enable box, so
 * a disabled screen saver reads as null and 0. Preview shows the chosen saver at once without
 * keeping it as the active one.
 */
package so.kernel.client.screensaver;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The screen saver settings: on or off, which one, after how many idle minutes, with the
 * password or not; they start from the desktop's current settings.
 */
public class ScreenSaverDialogPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JCheckBox enable = new JCheckBox(ScreenSaverRegistryImpl.lng("Enable screen saver"));
	private final JComboBox<ScreenSaverRegistryItem> savers = new JComboBox<ScreenSaverRegistryItem>();
	private final JSpinner timeout = new JSpinner(new SpinnerNumberModel(10, 1, 240, 1));
	private final JCheckBox password = new JCheckBox(ScreenSaverRegistryImpl.lng("Ask for the password on resume"));

	public ScreenSaverDialogPanel(java.awt.Component owner) {
		super(new GridBagLayout());
		setOpaque(false);
		ScreenSaverRegistryImpl registry = ScreenSaverRegistryImpl.instance;
		for (ScreenSaverRegistryItem s : registry.getScreenSavers())
			savers.addItem(s);
		ScreenSaverRegistryItem active = registry.getActiveScreenSaver();
		// The box starts ticked only when a saver is active and the timeout is positive, because a
		// timeout of 0 means the screen saver is off.
		enable.setSelected(active != null && so.kernel.client.DesktopMain.screenSaverTimeout > 0);
		if (active != null)
			savers.setSelectedItem(active);
		// With a stored timeout of 0, the spinner keeps its default of 10, so ticking the box
		// again offers a usable wait.
		if (so.kernel.client.DesktopMain.screenSaverTimeout > 0)
			timeout.setValue(so.kernel.client.DesktopMain.screenSaverTimeout);
		password.setSelected(so.kernel.client.DesktopMain.isScreenSaverPassword);
		enable.setOpaque(false);
		password.setOpaque(false);
		JButton preview = new JButton(ScreenSaverRegistryImpl.lng("Preview"));
		// setActive does not store the choice, and showScreenSaver builds its view from the active
		// saver straight away. The previous saver can therefore be put back right after, and later
		// idle shows use it again. With no item selected, the registry falls back to its first
		// saver. If a screen saver window is already up, nothing new is shown.
		preview.addActionListener(e -> {
			ScreenSaverRegistryItem was = registry.getActiveScreenSaver();
			registry.setActive((ScreenSaverRegistryItem) savers.getSelectedItem());
			registry.showScreenSaver();
			registry.setActive(was);
		});

		// REMAINDER ends a grid row. The rows are: enable box; combo box and preview; label and
		// spinner; password box.
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.insets = new Insets(6, 10, 6, 10);
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(enable, c);
		c.gridwidth = 1;
		add(savers, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(preview, c);
		c.gridwidth = 1;
		add(new JLabel(ScreenSaverRegistryImpl.lng("Wait (minutes)")), c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		add(timeout, c);
		add(password, c);
	}

	public JCheckBox getEnableScreenSaverCheckBox() {
		return enable;
	}

	public JComboBox<ScreenSaverRegistryItem> getScreenSaverComboBox() {
		return savers;
	}

	public JCheckBox getEnablePasswordCheckBox() {
		return password;
	}

	public JSpinner getTimeoutSpinner() {
		return timeout;
	}

	/** The chosen screen saver, or null when the screen saver is off. */
	public ScreenSaverRegistryItem getActiveSSRI() {
		return enable.isSelected() ? (ScreenSaverRegistryItem) savers.getSelectedItem() : null;
	}

	/** The idle minutes before the screen saver starts; 0 when it is off. */
	public int getScreenSaverTimeout() {
		// For example, ticked with 15 in the spinner gives 15; unticked gives 0 whatever the
		// spinner shows.
		return enable.isSelected() ? ((Number) timeout.getValue()).intValue() : 0;
	}

	public boolean getEnablePassword() {
		return password.isSelected();
	}
}
