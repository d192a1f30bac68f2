/*
 * Swing list renderer that keeps the default text and selection colours but picks one of two icons
 * per entry: a value whose string form contains '@' gets mailIcon, any other value gets userIcon.
 */
package so.provider.mailgroups.client;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

public class MailListCellRender extends DefaultListCellRenderer {
	private ImageIcon userIcon;
	private ImageIcon mailIcon;

	public MailListCellRender(ImageIcon userIcon, ImageIcon mailIcon) {
		this.userIcon = userIcon;
		this.mailIcon = mailIcon;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (isExternalMail(value))
			label.setIcon(mailIcon);
		else
			label.setIcon(userIcon);
		// Makes the renderer itself non-opaque, so the list's background shows through behind each
		// cell.
		setOpaque(false);
		return label;
	}

	private boolean isExternalMail(Object value) {
		// A null value throws NullPointerException here, because toString is called without a
		// check.
		return value.toString().contains("@");
	}

}
