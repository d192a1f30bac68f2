package so.provider.cac.client;

import java.awt.Dimension;

import javax.swing.JComponent;

import so.kernel.services.client.util.AbstractAdminVisualPage;

/**
 * A customer-account page laid out at fixed positions: initVisualControlsI18n lets
 * initVisualControls place each control by coordinates with add and addTitleStripe.
 */
abstract class AbstractCacVisualPage extends AbstractAdminVisualPage {

	private static final long serialVersionUID = 1L;

	/** Lays the controls out at their coordinates; the page is as large as they need. */
	protected void initVisualControlsI18n() {
		// No layout manager: controls keep the bounds given to add. The size is reset before the
		// controls are placed.
		setLayout(null);
		setPreferredSize(new Dimension(0, 0));
		initVisualControls();
	}

	@Override
	public abstract void initVisualControls();

	protected void addTitleStripe(int x, int y, int w, int h, String title) {
		add(x, y, w, h, createTitleStripe(title), null);
	}

	/** A label. */
	protected void add(int x, int y, int w, int h, String labelText) {
		add(x, y, w, h, createLabel(labelText), null);
	}

	/** A control, described by its tooltip. */
	protected void add(int x, int y, int w, int h, JComponent comp, String description) {
		init(comp, description);
		comp.setBounds(x, y, w, h);
		add(comp);
		Dimension d = getPreferredSize();
		// Grows to the farthest right and bottom edge plus an 8-pixel margin: a control at x=10,
		// w=100 makes the page at least 118 wide.
		setPreferredSize(new Dimension(Math.max(d.width, x + w + 8), Math.max(d.height, y + h + 8)));
	}
}
