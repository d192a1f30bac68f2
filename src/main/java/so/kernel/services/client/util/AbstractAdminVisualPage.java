package so.kernel.services.client.util;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import so.kernel.client.KVisualPage;
import so.swing.KComboBox;
import so.swing.KTextField;

/**
 * The base of the administration pages, laid out with a GridBagLayout. Its constructor calls no
 * template method: each page calls its own initVisualControls.
 */
public abstract class AbstractAdminVisualPage extends KVisualPage {

	private static final long serialVersionUID = 1L;

	/** Lays out the page's controls. */
	protected void initVisualControls() {
	}

	/** Sets every field of the constraints. */
	public void set(GridBagConstraints gbc, int gridx, int gridy, int gridwidth, int gridheight, double weightx,
			double weighty, int anchor, int fill, Insets insets) {
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.gridwidth = gridwidth;
		gbc.gridheight = gridheight;
		gbc.weightx = weightx;
		gbc.weighty = weighty;
		gbc.anchor = anchor;
		gbc.fill = fill;
		gbc.insets = insets;
	}

	/**
	 * Describes the control: the caption of a toggle button or of a button without text,
	 * otherwise its tooltip.
	 */
	public void init(JComponent c, String description) {
		if (description == null)
			return;
		if (c instanceof JToggleButton
				|| (c instanceof AbstractButton && ((AbstractButton) c).getText().isEmpty() && ((AbstractButton) c).getIcon() == null))
			((AbstractButton) c).setText(description);
		else
			c.setToolTipText(description);
	}

	public JLabel createLabel(String text) {
		return new JLabel(text);
	}

	public JComponent createTitleStripe(String title) {
		// 3 pixels above and below, none at the sides.
		return createTitleStripe(title, new Insets(3, 0, 3, 0));
	}

	/** A section header: the title in bold over a line. */
	public JComponent createTitleStripe(String title, Insets insets) {
		JLabel stripe = new JLabel(title);
		stripe.setFont(stripe.getFont().deriveFont(Font.BOLD));
		stripe.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 0, UIManager.getColor("Label.foreground")),
				BorderFactory.createEmptyBorder(insets.top, insets.left + 4, insets.bottom, insets.right)));
		return stripe;
	}

	/**
	 * Each call returns a new field; nothing is cached.
	 */
	protected KTextField getKTextField() {
		return new KTextField();
	}

	protected KComboBox getKComboBox() {
		return new KComboBox();
	}
}
